/*
 * Shows a three-page swipeable guide and moves on to LoginActivity when the user drags past the
 * last page. initData inflates the three page views once, and a PagerAdapter hands them to the
 * ViewPager by position, using each view as its own page key. MyOnPageChangeListener uses
 * misScrolled to tell whether a drag on the last page ended without the pager settling, and treats
 * that as a swipe past the end. The RemoteLogin reply handling uses the same code table as
 * WelcomeActivity: code 1000 stores the token and type and opens the personal or company home, and
 * other codes go to LoginActivity.
 */
package com.android.bdjy.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.bdjy.R;
import com.android.bdjy.activity.login.LoginActivity;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.JSONUtil;

/*新手引导页*/
public class WhatsNewActivity extends BaseActivity {
    private ViewPager mViewPager;
    /**
     * Starts true. It is false only between a DRAGGING state and the next SETTLING or IDLE state.
     */
    boolean misScrolled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void findViewById() {
        mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
    }

    @Override
    protected void initData() {
        // data for viewpager
        LayoutInflater mLi = LayoutInflater.from(mContext);
        // Each page is inflated with no parent. The adapter attaches it to the pager when its
        // position is instantiated.
        View view1 = mLi.inflate(R.layout.guide1, null);
        ImageView view1img = (ImageView) view1.findViewById(R.id.iv_guide1);
        view1img.setImageResource(R.drawable.welcome);
        View view2 = mLi.inflate(R.layout.guide2, null);
        ImageView view2img = (ImageView) view2.findViewById(R.id.iv_guide2);
        view2img.setImageResource(R.drawable.home_bg);
        View view3 = mLi.inflate(R.layout.guide3, null);
        ImageView view3img = (ImageView) view3.findViewById(R.id.iv_guide3);
        view3img.setImageResource(R.drawable.welcome);

        // The list order is the page order. It is final so the anonymous adapter can capture it.
        final List<View> list = new ArrayList<View>();
        list.add(view1);
        list.add(view2);
        list.add(view3);

        // new a adapter
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key, so the key matches only
                // that same instance.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public void destroyItem(View container, int position,
                                    Object object) {
                ViewPager pViewPager = ((ViewPager) container);
                // Only detaches the view. It stays in the list and is added again when the page
                // comes back into range.
                pViewPager.removeView(list.get(position));
            }


            @Override
            public Object instantiateItem(View container, int position) {
                ViewPager pViewPager = ((ViewPager) container);
                // Adds the stored view for this position and returns it as the page key checked by
                // isViewFromObject.
                pViewPager.addView(list.get(position));
                return list.get(position);
            }
        };

        mViewPager.setAdapter(adapter);

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // if scrolled past the last view, start to next activity
                    if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 && !misScrolled) {
                        enterHome();
                    }
                    // Reset on every idle, so one overscroll triggers enterHome only once.
                    misScrolled = true;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    misScrolled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    misScrolled = true;
                    break;
            }
        }
    }


    @Override
    protected void setListener() {
        // Without this listener, swiping past the last page would never leave the guide.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        //异步加载监听
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            public void onGetString(String wsid, String data, HttpParams param) throws Exception {
                if ("api/identityuser/RemoteLogin".equals(param.method)) {
                    setLogin(data);
                }
            }
        });

        //数据加载失败监听
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            // Failures only show a toast. The guide stays open.
            public void onOtherMessage(String wsid, String data, HttpParams param) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    /**
     * With auto login set, LoginActivity opens on top and the guide remains on the back stack.
     * Otherwise the guide is closed as LoginActivity opens.
     */
    public void enterHome() {
        //到登录界面
        if (sp.isAutoLogin()) {
            //自动登录时打开登录界面，不关闭当前页
            ActivityUtil.toActivity(mContext, LoginActivity.class);
        } else {
            //非自动登陆,直接进入登录界面
            ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 登录程序
     */
    private void login() {
        // Sends "Uid", "Pwd" and a fixed "isios" of "1" as a GET. These are different fields and a
        // different method from WelcomeActivity's RemoteLogin POST.
        Map<String, String> param = new HashMap<String, String>();
        param.put("Uid", sp.getUsername());
        param.put("Pwd", sp.getPassword());
        param.put("isios", "1");
        dataRequest.submit(mContext, null, null, "GET",
                "api/identityuser/RemoteLogin",
                HttpConfig.getBaseUrlPrefix(mContext, "api/identityuser/RemoteLogin")
                , "", HttpStringFactory.onBuildParam(mContext, param));
    }

    /**
     * 登录数据解析
     */
    protected void setLogin(String json) {
        // Only code 1000 leads to loginSucc. Every other code shows "msg" if present and replaces
        // this screen with LoginActivity. A missing code only shows the toast.
        Map<String, String> data = JSONUtil.toSimpleMap(json);
        if (data.get("code") != null) {
            switch (Integer.valueOf(data.get("code"))) {
                case 1000:
                    //登录成功
                    loginSucc(data);
                    break;
                case -999:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg"));
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                    break;
                case -2:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg"));
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                    break;
                case -1:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg"));
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                    break;
                default:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg"));
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                    break;
            }
        } else Toast.shot(mContext, R.string.toast_data_err);
    }

    /**
     * 登录成功，分别处理人才或企业的主界面
     */
    private void loginSucc(Map<String, String> data) {
        // Stores the login state, token and type. Type "0" opens the personal home, and any other
        // value, including null, opens the company home.
        sp.setLoginStatus(true);
        sp.setToken(data.get("token"));
        sp.setCheckUsertype(data.get("type"));
        if ("0".equals(sp.getCheckUsertype())) {
            //进入人才首页
            ActivityUtil.toActivityWithClose(mContext, HomeActivityForPersonal.class);
        } else {
            //进入企业首页
            ActivityUtil.toActivityWithClose(mContext, HomeActivityForCompany.class);
        }
    }

}
