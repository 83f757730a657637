/*
 * Shows an exam page hosted on the server in a WebView, loading the path built from the id passed
 * as "from". Subclasses override getPageTitle and getPagePath; initData calls both during
 * onCreate. A progress dialog opens before loading and closes when a page finishes.
 */
package com.android.bdjy.activity.test;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;

import org.brisarex.android.dialog.Dialog;

/**
 * 考试页面：打开“我的考试”的试卷（from 为任务id），网页取自服务器 exam/<id>
 */
public class TestWebViewActivity extends BaseActivity {

    private LinearLayout btn_back;
    private TextView tv_mytitle;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_web_view);
        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the case where mWebView was never assigned.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected void findViewById() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        tv_mytitle = (TextView) findViewById(R.id.tv_mytitle);
        mWebView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        tv_mytitle.setText(getPageTitle());
        String id = getIntent().getStringExtra("from");
        // JavaScript is turned on for the loaded pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView rather than leaving the app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every page finish, including later navigations; closing the
                // dialog again must do no harm.
                Dialog.closeProgress(mContext);
                super.onPageFinished(view, url);
            }
        });

        Dialog.showProgress(mContext, R.string.waiting_loading);
        // If "from" is missing, id is null and the path ends in "null".
        mWebView.loadUrl(HttpConfig.getBaseUrlPrefix(mContext, getPagePath(id)));
    }

    /**
     * 页面标题
     */
    protected String getPageTitle() {
        return "在线考试";
    }

    /**
     * 服务器上的页面路径
     */
    protected String getPagePath(String id) {
        return "exam/" + id;
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
        }
    }
}
