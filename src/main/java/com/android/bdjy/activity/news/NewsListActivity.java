/*
 * Shows a newest-first, paged news list from the "api/aqnewsdata/getpageorderby" endpoint,
 * filtered by title when the intent carries a "key" extra. onCreate binds views, builds the
 * adapter with a footer, registers listeners and requests page 0. Pull-to-refresh clears the list
 * and resets the page to 0, and scrolling to the end requests the next page unless the last page
 * came back short. Replies reach dataRequest's string listener, which passes them to setNewsData
 * to either fill the list or report the error and stop the spinner. mPagenumber, mIsRefresh and
 * mIsNoData carry state between these callbacks.
 */
package com.android.bdjy.activity.news;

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
import com.android.bdjy.adapter.NewsListAdapter;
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
 * 时政新闻列表
 */
public class NewsListActivity extends BaseActivity {

	private LinearLayout mBtnBack; // 返回
	private TextView mTvMytitle; // 标题
	private SwipeRefreshLayout swipeRefreshLayout; // 下拉刷新
	private RecyclerView mRvNews; // 新闻列表
	// 用来标记当前的页面
	private int mPagenumber = 0;
	// 每页显示的item条数
	private int mPagesize = 15;
	// 存放新闻数据的List
	private List<Map<String, Object>> mNewsList = new ArrayList<Map<String, Object>>();
	private RecyclerView.LayoutManager mLayoutManager; // 列表布局管理器
	private NewsListAdapter mNewsAdapter; // 新闻列表的适配器
	// 标记是否刷新
	private boolean mIsRefresh = false;
	// 标记是否后面没数据了
	private boolean mIsNoData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		// Order matters: initData reads the views found here and creates mNewsAdapter, which
		// setListener then uses for the item click listener, so swapping these calls would leave
		// null references.
		findViewById();
		initData();
		setListener();
		getNewsData();
	}

	@Override
	protected void findViewById() {
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_news);
		mRvNews = (RecyclerView) findViewById(R.id.rv_news);
	}

	@Override
	protected void initData() {
		// 设置下拉刷新图的颜色
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
		// 设置列表布局管理器
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mRvNews.setLayoutManager(mLayoutManager);
		// 设置item增删动画
		mRvNews.setItemAnimator(new DefaultItemAnimator());
		// 设置适配器
		mNewsAdapter = new NewsListAdapter(mContext);
		// 设置底部提示
		View footerView = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
		mNewsAdapter.setmFooterView(footerView);
		// 装载适配器
		mRvNews.setAdapter(mNewsAdapter);
	}

	@Override
	protected void setListener() {
		// 返回按钮
		mBtnBack.setOnClickListener(this);
		// 下拉刷新
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 标记为刷新状态
				mIsRefresh = true;
				// 清空数据，重新初始化
				mNewsList.clear();
				// 通知适配器更新数据源
				mNewsAdapter.setDatas(mNewsList);
				// 页码重置
				mPagenumber = 0;
				// 新闻资讯数据请求
				getNewsData();
			}
		});
		// 上拉加载
		mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
			@Override
			public void onLoadMore() {
				// mIsNoData is set when the previous page held fewer than mPagesize rows, so
				// scrolling to the end then sends no request and leaves the page number unchanged.
				if (!mIsNoData) {
					// 设置适配器底部加载更多
					mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
					// 页码数据累增
					mPagenumber++;
					// 新闻资讯数据请求
					getNewsData();
				}
			}
		});
		// item点击
		mNewsAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, String string) {
				// 跳转到新闻详情
				ActivityUtil.toActivity(mContext, NewsDetailActivity.class, string);
			}
		});
		// 请求数据成功的监听
		dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(final String tag, final String result, final HttpParams params) throws Exception {
				// params.method is the method string passed to submit in getNewsData, so it routes
				// the reply by endpoint; replies from any other method are ignored.
				switch (params.method) {
					case "api/aqnewsdata/getpageorderby":
						setNewsData(result);
						break;
					default:
						break;
				}
			}
		});
		// 其他错误的监听
		dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			@Override
			public void onOtherMessage(final String errMessage, final String errMessage2, final HttpParams params) throws Exception {
				// Also clears the refresh flag, so a later load-more reply is not handled as a
				// refresh.
				Toast.shot(mContext, R.string.toast_data_err);
				stopRefresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
		}
	}

	/**
	 * 时政-新闻资讯
	 */
	private void getNewsData() {
		// The extra is read again on every request, so refreshes and later pages keep the same
		// title filter; null means no filter.
		final String KEY = getIntent().getStringExtra("key");
		Dialog.showProgress(mContext, R.string.waiting_loading);

		Map<String, String> param = new HashMap<String, String>();
		// getpageorderby
		param.put("pagenumber", String.valueOf(mPagenumber)); // 当前页数
		param.put("pagesize", String.valueOf(mPagesize)); // 每页的内容数量
		// The token from sp goes under "Key"; this is separate from the intent's "key" extra used
		// as the search text.
		param.put("Key", sp.getToken());

		Map<String, Object> expressionJson = new HashMap<String, Object>();
		List<String> WhereClausePropertyNames = new ArrayList<String>();
		// The names, values and operator lists are filled in step, so with KEY set each holds one
		// entry at index 0 (title, KEY, StringContains); without it all three stay empty.
		if (KEY != null) {
			WhereClausePropertyNames.add("title");
		}

		List<String> WhereClausePropertyValues = new ArrayList<String>();
		if (KEY != null) {
			WhereClausePropertyValues.add(KEY);
		}

		// 比较方式
		List<String> FilterOperators = new ArrayList<String>();
		if (KEY != null) {
			FilterOperators.add("StringContains");
		}

		// 并且或者
		List<String> Logicals = new ArrayList<String>();

		expressionJson.put("WhereClausePropertyNames", WhereClausePropertyNames);
		expressionJson.put("WhereClausePropertyValues", WhereClausePropertyValues);
		// The sort on showtime, descending, is sent even when there is no filter.
		expressionJson.put("OrderbyPropertyName", "showtime");
		expressionJson.put("FilterOperators", FilterOperators);
		expressionJson.put("OrderByDirection", "Descending");
		expressionJson.put("Logicals", Logicals);
		expressionJson.put("Shape", null);
		expressionJson.put("SpatialRelation", "Contains");

		// The whole expression is sent as one JSON string parameter next to the paging fields.
		param.put("expressionjson", JSONUtil.toJson(expressionJson));

		dataRequest.submit(mContext, null, null,
				"GET",
				"api/aqnewsdata/getpageorderby",
				HttpConfig.getBaseUrlPrefix(mContext, "api/aqnewsdata/getpageorderby"),
				"",
				HttpStringFactory.onBuildParam(mContext, param));
	}

	protected void setNewsData(final String result) {
		Map<String, Object> baseMap = JSONUtil.toMap(result);
		// A reply without a "code" field gets the generic data-error toast instead of a server
		// message.
		if (baseMap.get("code") != null) {
			int code = Integer.valueOf(baseMap.get("code").toString());
			switch (code) {
				case -999:
					Dialog.closeProgress(mContext);
					stopRefresh();
					if (baseMap.get("msg") != null) {
						Toast.shot(mContext, baseMap.get("msg").toString());
					}
					break;
				case -2:
					Dialog.closeProgress(mContext);
					stopRefresh();
					if (baseMap.get("msg") != null) {
						Toast.shot(mContext, baseMap.get("msg").toString());
					}
					break;
				// 1000 is the only success code; every other code closes the dialog, stops
				// refreshing and shows the server's "msg" if one is present.
				case 1000:
					// 获取新闻资讯显示到界面上
					getNewsDataSucc(baseMap);
					break;
				case -1:
					Dialog.closeProgress(mContext);
					stopRefresh();
					if (baseMap.get("msg") != null) {
						Toast.shot(mContext, baseMap.get("msg").toString());
					}
					break;
				default:
					Dialog.closeProgress(mContext);
					stopRefresh();
					if (baseMap.get("msg") != null) {
						Toast.shot(mContext, baseMap.get("msg").toString());
					}
					break;
			}
		} else {
			Dialog.closeProgress(mContext);
			stopRefresh();
			Toast.shot(mContext, R.string.toast_data_err);
		}
	}

	//请求失败：停止下拉刷新
	private void stopRefresh() {
		// Resetting the flag here too keeps a failed refresh from marking the next reply as a
		// refresh.
		mIsRefresh = false;
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * 获取新闻资讯成功
	 *
	 * @param baseMap
	 */
	private void getNewsDataSucc(final Map<String, Object> baseMap) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> result = (List<Map<String, Object>>) baseMap
				.get("result");
		// The refresh branch always replaces the list, whatever the page number.
		if (mIsRefresh) {
			mIsRefresh = false;
			if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}

			// The reply's list object becomes the working list, so later pages are appended into
			// it by addAll.
			mNewsList = result;
			// A full page means more rows may follow: 15 rows keep load-more enabled, while 9 rows
			// set mIsNoData and switch the footer to its end state.
			if (result.size() == mPagesize) {
				mIsNoData = false;
				mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
			} else {
				mIsNoData = true;
				mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
			}
		} else {
			// 解析和拼装数据
			if (mPagenumber == 0) {
				mNewsList = result;
			} else {
				mNewsList.addAll(result);
			}

			if (result.size() == mPagesize) {
				mIsNoData = false;
				mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
			} else {
				mIsNoData = true;
				mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
			}
		}
		// 通知适配器更新数据源
		mNewsAdapter.setDatas(mNewsList);
	}

}
