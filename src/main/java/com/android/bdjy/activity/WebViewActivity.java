/*
 * Loads the page named by the "url" extra beneath the "title" extra, with JavaScript on and a
 * progress dialog shown until a page finishes. Link navigation stays inside the WebView. The first
 * time a page starts loading with a "code" query parameter, loading stops and that value returns
 * to the caller as the "code" extra with RESULT_OK. JavaScript alert, confirm and prompt calls are
 * confirmed at once instead of waiting for the user.
 */
package com.android.bdjy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.LogUtil;

public class WebViewActivity extends BaseActivity {

    private final static String TAG = LogUtil.makeLogTag(WebViewActivity.class);
    private WebView mWebView = null;
    private TextView tv_mytitle;
    private LinearLayout btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the screen is destroyed.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected void findViewById() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        tv_mytitle = (TextView)findViewById(R.id.tv_mytitle);
        mWebView = (WebView)findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        tv_mytitle.setText(getIntent().getStringExtra("title"));
        String mUrl = getIntent().getStringExtra("url");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());

        // The dialog is closed in onPageFinished, so it stays up until the first page load
        // completes.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back finishes without a result, so the caller gets RESULT_CANCELED and no code.
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                closeInput();
                WebViewActivity.this.finish();
                break;
        }
    }

    final class MyWebViewClient extends WebViewClient {

        /**
         * Counts handled code URLs so that only the first one reaches the result logic, even if
         * another matching page starts before the activity is gone.
         */
        private int index = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this view and returning true keeps every link inside the app
            // rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            String key = "code";
            //只处理带 code 参数的跳转
            if(url.contains(key) && index == 0 && Uri.parse(url).getQueryParameter(key) != null){
                view.stopLoading();
                index++;
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter(key);
                if(code!=null){
                    Intent data = new Intent();
                    data.putExtra("code", code);
                    WebViewActivity.this.setResult(RESULT_OK, data);
                    closeInput();
                    WebViewActivity.this.finish();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each finished page, ending the progress dialog shown in initData.
            Dialog.closeProgress(mContext);
            super.onPageFinished(view, url);
        }
    }

    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {

            // Confirms the alert only while the activity is not finishing, so page scripts
            // continue without a user click. Once finishing, the result is left untouched.
            if (!((Activity) mContext).isFinishing()) {
                result.confirm();
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {

            // Same handling as alerts: a confirm() call in the page gets a positive answer
            // automatically.
            if (!((Activity) mContext).isFinishing()) {
                result.confirm();
            }
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // The prompt is confirmed without supplying any text.
            if (!((Activity) mContext).isFinishing()) {
                result.confirm();
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
}
