/*
 * Shows the signed-in user's finished test records as a paged list with pull-to-refresh and
 * load-more. onCreate binds the views, sets up the RecyclerView and an adapter with a footer,
 * registers the listeners, then asks for page 0. Every request goes through getNewsData. The
 * shared dataRequest handler routes each reply by method name into setNewsData, which either
 * passes the page to getNewsDataSucc or reports the error and calls stopRefresh. The fields
 * mPagenumber, mIsRefresh and mIsNoData carry paging state across the scroll, refresh and reply
 * callbacks, so each reply is applied using whatever page number is current when it arrives.
 */
package com.android.bdjy.activity.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.adapter.TestHomeMyTestAdapter;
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
import org.brisarex.android.util.JSONUtil;

public class TestRecordListActivity extends BaseActivity {
	// 返回按钮，标题
	private LinearLayout mBtnBack;
	private TextView mTvMytitle;

	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView mRvNews;

	// adapter
	private TestHomeMyTestAdapter mNewsAdapter;

	private LinearLayoutManager mLayoutManager;

	// 分页请求，翻页
	private int mPagenumber = 0;
	/**
	 * Page size is also the end-of-data test: a reply with exactly 15 rows means more may follow,
	 * and any shorter reply ends paging.
	 */
	private int mPagesize = 15;

	// 测试记录列表
	private List<Map<String,Object>> mNewsList = new ArrayList<Map<String,Object>>();

	// 下拉刷新标记
	private boolean mIsRefresh = false;

	// 无数据
	private boolean mIsNoData = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_record_list);
		findViewById();
		initData();
		setListener();
		// This is the first load, of page 0. Later pages come from the scroll listener.
		getNewsData();
	}

	@Override
	protected void findViewById() {
		/** 返回按钮，标题 */
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_news);
		mRvNews = (RecyclerView) findViewById(R.id.rv_news);
	}

	@Override
	protected void initData() {
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
		mLayoutManager = new LinearLayoutManager(TestRecordListActivity.this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRvNews.setLayoutManager(mLayoutManager);
		mRvNews.setItemAnimator(new DefaultItemAnimator());
		mNewsAdapter = new TestHomeMyTestAdapter(mContext);
		// The footer view goes to the adapter, and setLoadState calls elsewhere in this class
		// switch its load state.
		View mFooterView = LayoutInflater.from(TestRecordListActivity.this).inflate(R.layout.layout_refresh_footer, null);
		mNewsAdapter.setmFooterView(mFooterView);
		mRvNews.setAdapter(mNewsAdapter);
		
	}

	@Override
	protected void setListener() {
		/** 返回按钮 */
		mBtnBack.setOnClickListener(this);

		//下拉刷新监听
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts from page 0. The flag tells getNewsDataSucc to replace the
				// list and stop the spinner.
				mIsRefresh = true;
				mNewsList.clear();
				// Pushing the emptied list first clears the screen while the request is in flight.
				mNewsAdapter.setDatas(mNewsList);
				mPagenumber = 0;
				getNewsData();
			}
		});
		//翻页监听
		mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
			@Override
			public void onLoadMore() {
				// Once a short page has set mIsNoData, scrolling to the end sends no more requests
				// until a refresh gets a full page again.
				if (!mIsNoData) {
					// 加载中
					mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
					// The page number goes up before the request. If the request fails,
					// stopRefresh steps it back so the same page is asked for next time.
					mPagenumber ++;
					getNewsData();
				}
			}
		});
		//接口返回监听
		dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(String wsid, String data, HttpParams params) throws Exception {
				// Replies are told apart by the API method they were sent with. Only the
				// record-list method is handled here.
				switch (params.method) {
				// 测试记录列表
				case "api/aquserpaper/getpageorderby":
					setNewsData(data);
					break;
				}
			}
		});
		// 请求失败
		dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			@Override
			public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
				// On a transport failure the spinner stops and any page advance is undone.
				stopRefresh();
				Toast.shot(mContext, R.string.toast_data_err);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				finish();
		}
	}
	
	private void getNewsData(){
		Dialog.showProgress(mContext, R.string.waiting_loading);
		Map<String, String> params = new HashMap<String, String>();
		/** 分页所需参数 */
		params.put("pagenumber", String.valueOf(mPagenumber));
		params.put("pagesize", String.valueOf(mPagesize));
		params.put("Key", sp.getToken());
		//请求体
		Map<String, Object> msgbody = new HashMap<String, Object>();
		// Names, values and operators are built as parallel lists with one entry per condition.
		// Logicals holds one entry for the single join between the two conditions (username and
		// status).
		List<String> WhereClausePropertyNames = new ArrayList<>();//查询属性
		WhereClausePropertyNames.add("username");
		WhereClausePropertyNames.add("status");
		List<String> WhereClausePropertyValues = new ArrayList<>();//查询值
		WhereClausePropertyValues.add(sp.getUsername());
		WhereClausePropertyValues.add("完成");
		List<String> FilterOperators = new ArrayList<>();//比较类型
		FilterOperators.add("Equal");
		FilterOperators.add("Equal");
		List<String> Logicals = new ArrayList<>();//逻辑关系
		Logicals.add("And");
		msgbody.put("WhereClausePropertyNames", WhereClausePropertyNames);
		msgbody.put("WhereClausePropertyValues", WhereClausePropertyValues);
		msgbody.put("OrderbyPropertyName", "Id");
		msgbody.put("FilterOperators", FilterOperators);
		msgbody.put("OrderByDirection", "Ascending");
		msgbody.put("Logicals", Logicals);
		msgbody.put("Shape", null);
		msgbody.put("SpatialRelation", "Contains");
		// The whole query goes as a JSON string inside the expressionjson parameter of a GET
		// request.
		params.put("expressionjson", JSONUtil.toJson(msgbody));
		dataRequest.submit(
				mContext,
				null, null,
				"GET",
				"api/aquserpaper/getpageorderby",
				HttpConfig.getBaseUrlPrefix(mContext, "api/aquserpaper/getpageorderby"),
				"",
				HttpStringFactory.onBuildParam(mContext, params));
	}
	
	/**
	 * 测试记录返回数据处理
	 */
	protected void setNewsData(String response){
		Map<String,Object> responseMap = JSONUtil.toMap(response);
		// A reply with no code field is handled like a failure: the progress dialog closes, the
		// refresh stops and a generic error toast appears.
		if (responseMap.get("code") != null) {
			// 通信状态码
			switch (Integer.valueOf(responseMap.get("code").toString())) {
			// 数据返回成功
			case 1000:
				getNewsDataSucc(responseMap);
				break;
			// Every code other than 1000 takes the same path: close the progress dialog, undo the
			// paging step and show the server's msg if there is one.
			case -999:
				Dialog.closeProgress(mContext);
				stopRefresh();
				if (responseMap.get("msg") != null) {
					Toast.shot(mContext, responseMap.get("msg").toString());
				}
				break;
			case -2:
				Dialog.closeProgress(mContext);
				stopRefresh();
				if (responseMap.get("msg") != null) {
					Toast.shot(mContext, responseMap.get("msg").toString());
				}
				break;
			case -1:
				Dialog.closeProgress(mContext);
				stopRefresh();
				if (responseMap.get("msg") != null) {
					Toast.shot(mContext, responseMap.get("msg").toString());
				}
				break;
			// 其它错误
			default:
				Dialog.closeProgress(mContext);
				stopRefresh();
				if (responseMap.get("msg") != null) {
					Toast.shot(mContext, responseMap.get("msg").toString());
				}
				break;
			}
		} else {
			Dialog.closeProgress(mContext);
			stopRefresh();
			Toast.shot(mContext, R.string.toast_data_err);
		}
	}

	/**
	 * 测试记录返回数据处理 成功
	 */
	private void getNewsDataSucc(Map<String,Object> data){
		// The page rows come from the result field of the reply.
		List<Map<String,Object>> mTempNewsList = (List<Map<String,Object>>) data.get("result");
		// 加载状态 2：本页已满，3：没有更多
		if (mIsRefresh) {
			mIsRefresh = false;
			if (swipeRefreshLayout != null) {
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
			// On a refresh the new page replaces the whole list and drops anything loaded before.
			mNewsList = mTempNewsList;
			// Example: 15 rows with mPagesize 15 keep load-more on, while 9 rows mark the end. If
			// the last page holds exactly 15, one more request returns fewer rows and then ends
			// paging.
			if (mTempNewsList.size() == mPagesize) {
				mIsNoData = false;
				mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
			} else {
				mIsNoData = true;
				mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
			}
		} else {
			// Page 0 outside a refresh is the first load, so it also replaces the list. Later
			// pages append, e.g. page 2 adds rows 31-45.
			if (mPagenumber == 0) {
				mNewsList = mTempNewsList;
			} else {
				mNewsList.addAll(mTempNewsList);
			}
			if (mTempNewsList.size() == mPagesize) {
				mIsNoData = false;
				mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
			} else {
				mIsNoData = true;
				mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
			}
		}
		// The adapter gets the current list after each successful page.
		mNewsAdapter.setDatas(mNewsList);
	}

	//请求失败：停止下拉刷新，退回加载更多的页码
	private void stopRefresh() {
		mIsRefresh = false;
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
		// The page steps back only when a load-more had moved it forward, so it never goes below
		// 0. Example: if page 3 fails, mPagenumber is left at 2, and the next scroll asks for page
		// 3 again.
		if (mPagenumber > 0) {
			mPagenumber--;
		}
	}
}
