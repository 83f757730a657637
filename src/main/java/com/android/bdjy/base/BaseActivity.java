/*
 * Gives every screen a common base: onCreate fixes portrait orientation, sets the soft-input mode,
 * creates the SharePreferenceUtil and DataRequest helpers and registers the activity with
 * MyApplication, which onDestroy undoes. Resume and pause are reported to MobclickAgent, and the
 * back key is routed to onBackClick. setContentView is overridden so any layout containing
 * bottom_bar_layout gets a five-tab bar: a tab stores its index with sp.setOpoType and opens a
 * personal or company screen chosen by sp.getCheckUsertype(), and the screen that then builds its
 * bar reads that index back to mark the selected tab.
 */
package com.android.bdjy.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.bdjy.MyApplication;
import com.android.bdjy.R;
import com.android.bdjy.activity.HomeActivityForCompany;
import com.android.bdjy.activity.HomeActivityForPersonal;
import com.android.bdjy.activity.focus.FocusHomeActivityForCompany;
import com.android.bdjy.activity.focus.FocusHomeActivityForPersonal;
import com.android.bdjy.activity.mine.MineHomeActivityForCompany;
import com.android.bdjy.activity.mine.MineHomeActivityForPersonal;
import com.android.bdjy.activity.shop.ShopHomeActivity;
import com.android.bdjy.activity.task.TaskHomeActivityForCompany;
import com.android.bdjy.activity.taskp.TaskHomeActivityForPersonal;
import com.android.bdjy.activity.test.TestHomeActivity;
import com.android.bdjy.http.DataRequest;
import com.android.bdjy.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.brisarex.android.util.AppUtil;

/**
 * 基类
 */
public abstract class BaseActivity extends org.brisarex.android.base.BaseActivity implements OnClickListener {

    private String[] mPermits = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission
            .READ_PHONE_STATE};

    /**
     * Set to this in onCreate and used as the Activity and Context for helpers, intents and the
     * MyApplication list.
     */
    protected Context mContext;
    protected SharePreferenceUtil sp;

    protected DataRequest dataRequest;

    /**
     * 初始化控件
     */
    protected abstract void findViewById();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    protected void onSubmitClick() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before the helpers below, which receive it.
        mContext = this;
        AppUtil.initSystemBar((Activity) mContext,android.R.color.transparent);
        // 强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 初始化时关闭输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 输入法弹出时平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);
        // sp is created here, so subclasses must call setContentView after super.onCreate, because
        // initBottomNavigationBar reads sp.getOpoType at once.
        sp = new SharePreferenceUtil(mContext);
        dataRequest = new DataRequest(mContext);
        // Paired with removeActivity in onDestroy.
        MyApplication.getInstance().addActivity((Activity) mContext);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 友盟统计，记录与用户交互情况，进行数据采集
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); // 友盟统计，记录与用户交互情况
    }

    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity((Activity) mContext);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the framework's default back handling does
        // not run; subclasses change back behaviour by overriding onBackClick.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackClick() {
        // 关闭输入法
        closeInput();
        // Hides the keyboard first, then reports RESULT_CANCELED to a caller waiting on
        // startActivityForResult before closing.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 去主页
     */
    public boolean onGoHome() {
        // Only finishes this activity and reports true.
        finish();
        return true;
    }

    /**
     * 退出
     */
    public boolean onDoExit() {

        finish();
        return true;
    }

    /**
     * 使输入法消失
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Without a focused view there is no window token to hide the keyboard from, so
            // nothing is done.
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // Runs after the layout is inflated so the bar's views can be found; layouts without
        // bottom_bar_layout are left untouched.
        initBottomNavigationBar();
    }

    private void initBottomNavigationBar() {
        if(findViewById(R.id.bottom_bar_layout)==null ) return;

        // When bottom_bar_layout is present, all five tab ids must exist in the layout, since each
        // is used without a null check.
        final View tabHome = findViewById(R.id.bottom_home);
        final View tabTask = findViewById(R.id.bottom_task);
        final View tabFocus = findViewById(R.id.bottom_focus);
        final View tabTest = findViewById(R.id.bottom_test);
        final View tabMine = findViewById(R.id.bottom_mine);

        tabHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores tab index 0 so the opened screen highlights the home tab when it builds
                // its bar; user type "0" opens the personal screen, any other value the company
                // one.
                sp.setOpoType(0);
                Intent intent = new Intent();
                if ("0".equals(sp.getCheckUsertype())) {
                    intent.setClass(mContext, HomeActivityForPersonal.class);
                } else {
                    intent.setClass(mContext, HomeActivityForCompany.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        });

        tabTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.setOpoType(1);
                Intent intent = new Intent();
                // Same pattern with index 1; non-personal users get ShopHomeActivity from this
                // tab.
                if("0".equals(sp.getCheckUsertype())){
                    intent.setClass(mContext, TaskHomeActivityForPersonal.class);
                }else {
                    intent.setClass(mContext, ShopHomeActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        });

        tabFocus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.setOpoType(2);
                Intent intent = new Intent();
                // Index 2 for the focus tab, with personal and company variants.
                if("0".equals(sp.getCheckUsertype())){
                    intent.setClass(mContext, FocusHomeActivityForPersonal.class);
                }else {
                    intent.setClass(mContext, FocusHomeActivityForCompany.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        });

        tabTest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.setOpoType(3);
                Intent intent = new Intent();
                // Index 3; non-personal users get TaskHomeActivityForCompany from this tab.
                if("0".equals(sp.getCheckUsertype())){
                    intent.setClass(mContext, TestHomeActivity.class);
                }else {
                    intent.setClass(mContext, TaskHomeActivityForCompany.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        });

        tabMine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.setOpoType(4);
                Intent intent = new Intent();
                // Index 4 for the mine tab, chosen the same way.
                if("0".equals(sp.getCheckUsertype())){
                    intent.setClass(mContext, MineHomeActivityForPersonal.class);
                }else {
                    intent.setClass(mContext, MineHomeActivityForCompany.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        });

        // Reads the index stored by the last tab tap; with 0 to 4 the matching tab is selected,
        // and any other value selects none.
        int index = sp.getOpoType();
        switch (index) {
            case 0:
                tabHome.setSelected(true);
                break;
            case 1:
                tabTask.setSelected(true);
                break;
            case 2:
                tabFocus.setSelected(true);
                break;
            case 3:
                tabTest.setSelected(true);
                break;
            case 4:
                tabMine.setSelected(true);
                break;
            default:
                break;
        }
    }
}
