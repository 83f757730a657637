/*
 * Shows a news page in a WebView and lets the user save it as a favorite. The news item arrives as
 * a JSON string in the "from" intent extra. initData parses it into mData, sets up the WebView and
 * loads its url, and the progress dialog stays up until a page finishes loading. The favorite
 * button sends a create request built from mData, and the shared dataRequest handler routes the
 * reply by method name to setAddToFavoriteData. MyWebViewClient also watches navigations for a
 * code query parameter; on the first one it returns that code to the caller as the activity result
 * and closes.
 */
package com.android.bdjy.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.JSONUtil;

public class NewsDetailActivity extends BaseActivity {
	private LinearLayout btn_back;
	private LinearLayout btn_ok;
	private TextView tv_favorite;
	private WebView mWebView = null;

	/**
	 * Parsed from the intent extra, it holds the news fields that initData and addToFavorite read.
	 */
	private Map mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		findViewById();
		initData();
		setListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: the progress dialog closes and onBackClick runs instead of the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog.closeProgress(mContext);
			onBackClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//暂停网页，回到前台时恢复
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed only after super.onDestroy has run.
		if (mWebView != null) {
			mWebView.destroy();
		}
	}

	@Override
	protected void findViewById() {
		btn_back = (LinearLayout)this.findViewById(R.id.btn_back);
		btn_ok = (LinearLayout)this.findViewById(R.id.btn_ok);
		tv_favorite = (TextView)this.findViewById(R.id.tv_favorite);
		mWebView = (WebView)this.findViewById(R.id.webView);
	}

	@Override
	protected void initData() {
		// If the map has no url key, String.valueOf turns the missing value into the text "null",
		// and that text is what gets loaded.
		mData = JSONUtil.toMap(getIntent().getStringExtra("from"));
		String url = String.valueOf(mData.get("url"));
		// JavaScript is on, and pages fit the screen width through wide viewport and overview
		// mode. Zoom support is on while the built-in zoom controls are off.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		// The dialog is shown before loadUrl so it covers the load. MyWebViewClient.onPageFinished
		// closes it.
		Dialog.showProgress(mContext, R.string.waiting_loading);
		mWebView.loadUrl(url);
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		//接口返回监听
		dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(String wsid, String data, HttpParams params) throws Exception {
				switch (params.method) {
					// 添加收藏
					case "api/aqnewsstore/create":
						setAddToFavoriteData(data);
						break;
				}
			}
		});
		// 请求失败
		dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			@Override
			public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
				Toast.shot(mContext, R.string.toast_data_err);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				addToFavorite();
				break;
		}
	}

	//网页收藏
	private void addToFavorite(){
		Dialog.showProgress(mContext, R.string.data_submiting);
		Map<String, Object> item = new HashMap();
		Map<String,String> params = new HashMap();
		params.put("Key", sp.getToken());
		// newsid is taken from the newsid key when present, otherwise from Id, so a map with only
		// Id still yields a newsid; e.g. Id "a1" sends newsid "a1".
		item.put("newsid", String.valueOf(mData.get(mData.get("newsid") != null ? "newsid" : "Id")));
		item.put("title", String.valueOf(mData.get("title")));
		item.put("author", String.valueOf(mData.get("author")));
		item.put("showtime", String.valueOf(mData.get("showtime")));
		item.put("url", String.valueOf(mData.get("url")));
		item.put("username", sp.getUsername());
		// The item map travels as a JSON string in the item parameter of a GET request, next to
		// the token under Key.
		params.put("item", JSONUtil.toJson(item));
		dataRequest.submit(
				mContext,
				null, null,
				"GET",
				"api/aqnewsstore/create",
				HttpConfig.getBaseUrlPrefix(mContext, "api/aqnewsstore/create"),
				"",
				HttpStringFactory.onBuildParam(mContext, params));
	}

	/**
	 * 添加收藏返回数据处理
	 */
	protected void setAddToFavoriteData(String response){
		Map<String,Object> responseMap = JSONUtil.toMap(response);
		// A reply with no code, or with any code other than 1000, closes the progress dialog and
		// shows msg or a generic error.
		if (responseMap.get("code") != null) {
			// 通信状态码
			switch (Integer.valueOf(responseMap.get("code").toString())) {
			// 数据返回成功
				case 1000:
					getAddToFavoriteSucc(responseMap);
					break;
				case -999:
					Dialog.closeProgress(mContext);
					if (responseMap.get("msg") != null) {
						Toast.shot(mContext, responseMap.get("msg").toString());
					}
					break;
				case -2:
					Dialog.closeProgress(mContext);
					if (responseMap.get("msg") != null) {
						Toast.shot(mContext, responseMap.get("msg").toString());
					}
					break;
				case -1:
					Dialog.closeProgress(mContext);
					if (responseMap.get("msg") != null) {
						Toast.shot(mContext, responseMap.get("msg").toString());
					}
					break;
				// 其它错误
				default:
					Dialog.closeProgress(mContext);
					if (responseMap.get("msg") != null) {
						Toast.shot(mContext, responseMap.get("msg").toString());
					}
					break;
			}
		} else {
			Dialog.closeProgress(mContext);
			Toast.shot(mContext, R.string.toast_data_err);
		}
	}

	/**
	 * 添加收藏返回数据处理 成功
	 */
	private void getAddToFavoriteSucc(Map<String,Object> data){
		// The blue label is the only on-screen sign of the save, and nothing in this class resets
		// it.
		tv_favorite.setTextColor(getResources().getColor(R.color.color_blue));
		Toast.shot(mContext, R.string.toast_add_to_favorite_succ);
	}

	final class MyWebViewClient extends WebViewClient {
		/**
		 * Counts handled code redirects. Only while it is still 0 can a match be acted on, so
		 * later matches are ignored.
		 */
		private int index = 0;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads inside this WebView. Returning true tells WebView the navigation
			// was handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			//只处理带 code 参数的跳转
			if (!url.contains("code") || index != 0 || Uri.parse(url).getQueryParameter("code") == null) {
				return;
			}

			// Loading stops before the result is set, so the page behind the code URL does not go
			// on loading.
			view.stopLoading();
			index++;

			Uri uri = Uri.parse(url);
			String code = uri.getQueryParameter("code");

			// The code goes back under the key "code" in the result intent, together with
			// RESULT_OK.
			if (code != null) {
				Intent intent = new Intent();
				intent.putExtra("code", code);
				setResult(RESULT_OK, intent);
				closeInput();
				finish();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog closes on every page finish, so a redirect also ends the spinner.
			Dialog.closeProgress(mContext);
			super.onPageFinished(view, url);
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			// JS dialogs are confirmed at once unless the activity is finishing. The super call
			// then applies the default WebChromeClient handling.
			if (!((Activity) mContext).isFinishing()) {
				result.confirm();
			}
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			if (!((Activity) mContext).isFinishing()) {
				result.confirm();
			}
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			if (!((Activity) mContext).isFinishing()) {
				result.confirm();
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		// 加载进度
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		// 显示标题
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}
}
