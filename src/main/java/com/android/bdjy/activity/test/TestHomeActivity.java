/*
 * Shows two paged lists, one on each page of a two-page ViewPager, with a sliding cursor under two
 * tab labels; each list fetches pages of mPagesize rows from its own endpoint. Both requests go
 * through the shared dataRequest, whose single string listener routes each response to setNewsData
 * or setNewsData2 by the request's method name, and those feed getNewsDataSucc or
 * getNewsDataSucc2, which replace or extend the list and set the adapter's footer state.
 * Pull-to-refresh resets a list to page 0, scrolling to the end asks for the next page, and
 * tapping a row's button opens a web view activity for result. onCreate must run findViewById,
 * initData and setListener in that order, because each step uses views the one before it creates.
 */
package com.android.bdjy.activity.test;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.adapter.TestHomeMyTestAdapter;
import com.android.bdjy.adapter.TestHomePracticeTestAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.listener.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.JSONUtil;

/** 
 * 考试首页：我的考试与模拟练习
 */
public class TestHomeActivity extends BaseActivity {
    
    /**
     * Request code passed to both detail activities opened from the two lists.
     */
    private static final int M_VIEW_PAPER = 5001;
    private LinearLayout btn_back;
    private TextView tv_contents, tv_course_introduce;
    private ViewPager viewPager;  //对应的viewPager
    private List<View> viewList;//view数组
    private View view1, view2, cursor;//各个页卡
 
    private int bmpW;//横线图片宽度
    /**
     * Page index the cursor last animated to; onPageSelected uses it as the start of the next
     * slide, and it starts at 0 to match the first page.
     */
    private int prePosition;

    private LinearLayout llyt_tab;

    private SwipeRefreshLayout swipeRefreshLayout, swipeRefreshLayout2;
    private RecyclerView mRvNews, mRvNews2;
    private TestHomeMyTestAdapter courseHomeAdapter;
    private TestHomePracticeTestAdapter courseHomeAdapter2;
    private RecyclerView.LayoutManager mLayoutManager, mLayoutManager2;
    /**
     * Rows asked for per request; a reply of exactly this many rows is taken to mean another page
     * may follow.
     */
    private int mPagesize = 15;
    /**
     * Zero-based page of the first list to ask for next; reset to 0 on refresh and increased by
     * one on each load-more.
     */
    private int mPagenumber = 0;
    private int mPagenumber2 = 0;
    private List<Map<String, Object>> mNewsList = new ArrayList<>();
    private List<Map<String, Object>> mNewsList2 = new ArrayList<>();
    /**
     * Set by pull-to-refresh so the next successful reply replaces the list and stops the spinner;
     * cleared by the success handler or by stopRefresh.
     */
    private boolean mIsRefresh = false;
    private boolean mIsRefresh2 = false;
    /**
     * Set once a short page arrives; while true, scrolling to the end asks for no more pages until
     * a refresh brings a full page again.
     */
    private boolean mIsNoData = false;
    private boolean mIsNoData2 = false;

    private Map mCourseData;
    private Map mTaskData;
    private String mTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, since the lookups below read views from it.
        setContentView(R.layout.activity_test_home);

        findViewById();
        initData();
        setListener();

        // Both first pages are requested at once, so the two replies can arrive in either order;
        // the listener in setListener tells them apart by method name.
        getNewsData();
        getNewsData2();
    }

    /**
     * Only the back button is handled here; the keyboard is hidden before the activity finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void findViewById() {
        llyt_tab = (LinearLayout) findViewById(R.id.llyt_tab);
        tv_contents = (TextView) findViewById(R.id.tv_contents);
        tv_course_introduce = (TextView) findViewById(R.id.tv_course_introduce);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        initTabs();
        initViewPager();
    }

    @Override
    protected void setListener() {
        tv_contents.setOnClickListener(new MyOnClickListener(0));
        tv_course_introduce.setOnClickListener(new MyOnClickListener(1));
        // Refresh empties the shown list first, then refetches page 0 with mIsRefresh set so the
        // reply replaces the data and stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh = true;

                mNewsList.clear();
                courseHomeAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                getNewsData();
            }
        });
        // The page number is raised before the request; a reply with fewer than mPagesize rows
        // sets mIsNoData, after which this callback does nothing.
        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!mIsNoData) {
                    // 正在加载
                    courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING);
                    mPagenumber++;
                    getNewsData();
                }
            }
        });

        // Opens TestWebViewActivity with the row's taskid value as a string.
        courseHomeAdapter.setOnBtnStudyClickListener(new TestHomeMyTestAdapter.OnBtnStudyClickListener() {
            @Override
            public void onBtnStudyClick(int pos, Map itemData) {

                ActivityUtil.toActivityForResult(mContext, TestWebViewActivity.class, M_VIEW_PAPER, String.valueOf(itemData.get("taskid")));
            }
        });

        // Pull-to-refresh is turned off for the second page, so its refresh listener below is not
        // reached through the swipe gesture.
        swipeRefreshLayout2.setEnabled(false);
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh2 = true;

                mNewsList2.clear();
                courseHomeAdapter2.setDatas(mNewsList2);
                mPagenumber2 = 0;
                getNewsData2();
            }
        });
        mRvNews2.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!mIsNoData2) {
                    // 正在加载
                    courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING);
                    mPagenumber2++;
                    getNewsData2();
                }
            }
        });

        courseHomeAdapter2.setOnBtnStudyClickListener(new TestHomePracticeTestAdapter.OnBtnStudyClickListener() {
            @Override
            public void onBtnStudyClick(int pos, Map itemData) {

                // The practice list passes the row's id field instead of taskid.
                ActivityUtil.toActivityForResult(mContext, PracticeTestWebViewActivity.class, M_VIEW_PAPER, String.valueOf(itemData.get("id")));
            }
        });

        // Both lists share one request object, so this listener is the only entry point for their
        // data; the case strings must match the method names passed to submit in getNewsData and
        // getNewsData2.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams httpParams) throws Exception {
                switch (httpParams.method) {
                    case "api/aquserpaper/getpageorderby":
                        setNewsData(data);
                        break;
                    case "api/aqcompanypaper/getpageorderby":
                        setNewsData2(data);
                        break;
                }
            }
        });

        // Any other message shows a generic error and stops both refresh spinners, since the
        // message does not say which list it belongs to.
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams httpParams) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });
    }

    /**
     * Shows a progress dialog and sends a GET with paging parameters, the value from sp.getToken()
     * under "Key", and a JSON query expression.
     */
    private void getNewsData() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("pagenumber", String.valueOf(mPagenumber));
        mapParam.put("pagesize", String.valueOf(mPagesize));
        mapParam.put("Key", sp.getToken());

        // The name, value and operator lists pair up by index: username Equal the stored username,
        // and status Equal the literal shown; the single And joins those two conditions, so
        // Logicals holds one fewer entry than the conditions.
        Map mapExpression = new HashMap<>();
        List strings = new ArrayList<String>();
        strings.add("username");
        strings.add("status");
        List values = new ArrayList<String>();
        values.add(sp.getUsername());
        values.add("未开始");
        List operators = new ArrayList<String>();
        operators.add("Equal");
        operators.add("Equal");
        List logicals = new ArrayList<String>();
        logicals.add("And");
        mapExpression.put("WhereClausePropertyNames", strings);
        mapExpression.put("WhereClausePropertyValues", values);
        mapExpression.put("OrderbyPropertyName", "Id");
        mapExpression.put("FilterOperators", operators);
        // Rows come back ordered by Id ascending, so page n follows page n minus one without
        // overlap as long as the data does not change between requests.
        mapExpression.put("OrderByDirection", "Ascending");
        mapExpression.put("Logicals", logicals);
        mapExpression.put("Shape", null);
        mapExpression.put("SpatialRelation", "Contains");
        mapParam.put("expressionjson", JSONUtil.toJson(mapExpression));

        dataRequest.submit(mContext, null, null, "GET", "api/aquserpaper/getpageorderby",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aquserpaper/getpageorderby"), "", HttpStringFactory.onBuildParam(mContext, mapParam));
    }

    protected void setNewsData(String response) {
        // A reply without a code field is treated as a server error; code 1000 is success and
        // every other code gets the same handling: close the dialog, stop the refresh and show the
        // server's msg if present.
        Map dataMap = JSONUtil.toMap(response);
        if(dataMap.get("code") != null){
            int resultCode = Integer.valueOf(dataMap.get("code").toString());
            switch (resultCode) {
                case 1000: // 操作成功
                    getNewsDataSucc(dataMap);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if(dataMap.get("msg") != null){
                        Toast.shot(mContext, dataMap.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if(dataMap.get("msg") != null){
                        Toast.shot(mContext, dataMap.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if(dataMap.get("msg") != null){
                        Toast.shot(mContext, dataMap.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if(dataMap.get("msg") != null){
                        Toast.shot(mContext, dataMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            // 服务器返回错误信息的情况
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getNewsDataSucc(Map dataMap) {
        // The result list from the parsed reply becomes the list given to the adapter, so later
        // appends go into this same object.
        List list = (List)dataMap.get("result");
        // A refresh always replaces the list, whatever mPagenumber is, and it also ends the swipe
        // spinner.
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            mNewsList = list;
            // Example: page 0 returns 15 rows, so mIsNoData stays false and the footer shows
            // LOADING_COMPLETE; page 1 then returns 7 rows, the list grows to 22, mIsNoData
            // becomes true and the footer shows LOADING_END. If the total is an exact multiple of
            // 15, the extra page returns 0 rows and ends loading the same way.
            if (list.size() == mPagesize) {
                mIsNoData = false;
                // 加载完成，还有更多
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                // 没有更多数据
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
            }
        } else {
            // Page 0 outside a refresh is the first load from onCreate, so the reply replaces the
            // list; later pages are appended in the order they arrive.
            if (mPagenumber == 0) {
                mNewsList = list;
            } else {
                mNewsList.addAll(list);
            }

            if (list.size() == mPagesize) {
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
            }
        }

        // The adapter is given the current list after every successful reply, both for a replaced
        // list and for an appended one.
        courseHomeAdapter.setDatas(mNewsList);
    }

    /**
     * Same request as getNewsData but for the practice endpoint with page counter mPagenumber2,
     * and with empty condition lists, so no filter conditions are sent.
     */
    private void getNewsData2() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("pagenumber", String.valueOf(mPagenumber2));
        mapParam.put("pagesize", String.valueOf(mPagesize));
        mapParam.put("Key", sp.getToken());

        Map mapExpression = new HashMap<>();
        List strings = new ArrayList<String>();
        List values = new ArrayList<String>();
        List operators = new ArrayList<String>();
        List logicals = new ArrayList<String>();
        mapExpression.put("WhereClausePropertyNames", strings);
        mapExpression.put("WhereClausePropertyValues", values);
        mapExpression.put("OrderbyPropertyName", "Id");
        mapExpression.put("FilterOperators", operators);
        mapExpression.put("OrderByDirection", "Ascending");
        mapExpression.put("Logicals", logicals);
        mapExpression.put("Shape", null);
        mapExpression.put("SpatialRelation", "Contains");
        mapParam.put("expressionjson", JSONUtil.toJson(mapExpression));

        dataRequest.submit(mContext, null, null, "GET", "api/aqcompanypaper/getpageorderby",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanypaper/getpageorderby"), "", HttpStringFactory.onBuildParam(mContext, mapParam));
    }

    /**
     * Mirrors setNewsData for the second list: code 1000 goes to getNewsDataSucc2 and every other
     * case closes the dialog, stops refreshing and shows a message.
     */
    protected void setNewsData2(String response) {
        Map dataMap = JSONUtil.toMap(response);
        if(dataMap.get("code") != null){
            int resultCode = Integer.valueOf(dataMap.get("code").toString());
            switch (resultCode) {
                case 1000: // 操作成功
                    getNewsDataSucc2(dataMap);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if(dataMap.get("msg") != null){
                        Toast.shot(mContext, dataMap.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if(dataMap.get("msg") != null){
                        Toast.shot(mContext, dataMap.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if(dataMap.get("msg") != null){
                        Toast.shot(mContext, dataMap.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if(dataMap.get("msg") != null){
                        Toast.shot(mContext, dataMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            // 服务器返回错误信息的情况
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * Same replace or append and footer logic as getNewsDataSucc, using the second list's counter,
     * flags and adapter.
     */
    private void getNewsDataSucc2(Map dataMap) {
        List list = (List)dataMap.get("result");
        if (mIsRefresh2) {
            mIsRefresh2 = false;
            if (swipeRefreshLayout2 != null && swipeRefreshLayout2.isRefreshing()) {
                swipeRefreshLayout2.setRefreshing(false);
            }

            mNewsList2 = list;
            if (list.size() == mPagesize) {
                mIsNoData2 = false;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_COMPLETE);
            } else {
                mIsNoData2 = true;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_END);
            }
        } else {
            if (mPagenumber2 == 0) {
                mNewsList2 = list;
            } else {
                mNewsList2.addAll(list);
            }

            if (list.size() == mPagesize) {
                mIsNoData2 = false;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_COMPLETE);
            } else {
                mIsNoData2 = true;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_END);
            }
        }

        courseHomeAdapter2.setDatas(mNewsList2);
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Both flags and both spinners are reset whichever request failed, since the failure
        // callbacks do not know which list they belong to.
        mIsRefresh = mIsRefresh2 = false;
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout2.setRefreshing(false);
    }

    /** 
     * 初始化顶层导航栏 
     */
    private void initTabs() {
        /**
         * 获取屏幕分辨率
         */
        cursor = (View) findViewById(R.id.cursor);
        // The cursor is made half the screen width so it covers exactly one of the two tabs; for
        // example a 1080 pixel wide screen gives a 540 pixel cursor.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bmpW = dm.widthPixels/2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        lp.width = bmpW;
        cursor.setLayoutParams(lp);
    }

    /** 
     * 初始化ViewPager 
     */
    private void initViewPager() {
        getLayoutInflater();
        // Both pages inflate the same layout, so their refresh layout and recycler view are found
        // inside each inflated view rather than through the activity.
        LayoutInflater inflater = LayoutInflater.from(this);
        view1 = inflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout = view1.findViewById(R.id.refresh_news);
        mRvNews = view1.findViewById(R.id.rv_news);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(mLayoutManager);
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        courseHomeAdapter = new TestHomeMyTestAdapter(mContext);
        // Each adapter gets its own footer view, since one View instance can have only one parent.
        View foot = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        courseHomeAdapter.setmFooterView(foot);
        mRvNews.setAdapter(courseHomeAdapter);

        view2 = inflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout2 = view2.findViewById(R.id.refresh_news);
        mRvNews2 = view2.findViewById(R.id.rv_news);
        swipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews2.setLayoutManager(mLayoutManager2);
        mRvNews2.setItemAnimator(new DefaultItemAnimator());
        courseHomeAdapter2 = new TestHomePracticeTestAdapter(mContext);
        View foot2 = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        courseHomeAdapter2.setmFooterView(foot2);
        mRvNews2.setAdapter(courseHomeAdapter2);

        viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
        viewList.add(view1);
        viewList.add(view2);
        // The page list order sets the page index: index 0 is the first list and index 1 the
        // practice list, matching the tab listeners' indexes.
        viewPager.setAdapter(new MyPagerAdapter(viewList));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);

        // Marks the first tab selected to match page 0 set just above.
        setContents();
    }

    /**
     * ViewPager适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds the pre-built page views; pages are never created here, only attached to and
         * detached from the pager.
         */
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Detaches the view at that position, which stays in mListViews so instantiateItem can
         * attach the same instance again later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            // Two pages, from the list built in initViewPager.
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check works because instantiateItem uses the page view as its own key.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has nothing to read back.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index this tab label stands for: 0 for the first list, 1 for the practice list.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {

            // Selection state is set before switching the page, and the page change then fires
            // onPageSelected, which slides the cursor.
            if(index == 0){
                setContents();
            }else{
                setCourseIntroduce();
            }
            viewPager.setCurrentItem(index);
        }
    };

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // RELATIVE_TO_SELF makes the x values multiples of the cursor's own width, so moving
            // from page 0 to page 1 shifts it by one cursor width, half the screen, onto the
            // second tab.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, prePosition, Animation.RELATIVE_TO_SELF, arg0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(100);
            // Without fillAfter the cursor would jump back to its laid-out spot at the first tab
            // when the animation ends, because the animation moves only its drawing, not its
            // layout.
            animation.setFillAfter(true);//True:图片停在动画结束位置
            cursor.startAnimation(animation);
            // Stored so the next slide starts where this one ended.
            prePosition = arg0;
        }
    }

    /**
     * Highlights the first tab label and clears the second.
     */
    private void setContents(){
        tv_contents.setSelected(true);
        tv_course_introduce.setSelected(false);
    }
    /**
     * Highlights the second tab label and clears the first.
     */
    private void setCourseIntroduce(){
        tv_contents.setSelected(false);
        tv_course_introduce.setSelected(true);
    }
}
