/*
 * Shows a paged, pull-to-refresh list of papers fetched from the server and lets the user pick
 * exactly one, returning it to the calling activity as JSON. onCreate binds views, builds the
 * adapter, registers listeners and then requests page 0. Each response passes through
 * setCourseData, which checks the server code and hands successful lists to getCourseDataSucc for
 * marking, merging and updating the load state. The current selection lives in selectedCourseMap.
 * It can start from the "from" extra, changes when an item is checked, and is returned by the OK
 * button.
 */
package com.android.bdjy.activity.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.bdjy.R;
import com.android.bdjy.adapter.AddPaperAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.listener.EndlessRecyclerOnScrollListener;
import com.android.bdjy.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.JSONUtil;

/**
 * 选择（设置）课程
 *
 */
public class AddPaperActivity extends BaseActivity {

	//页面控件
	private LinearLayout mBtnBack;//返回按钮
	private SwipeRefreshLayout swipeRefreshLayout;// 刷新控件
    private RecyclerView mRvNews;// 消息的列表
    private RecyclerView.LayoutManager mLayoutManager;// 消息的列表layout
    private ClearEditText mClearEditText;
    
	private Button mBtnOk;//确定按钮
	
	//页面数据
	
	private AddPaperAdapter mNewsAdapter;
	//待选列表数据
	private List mSourceDateList = new ArrayList();
	//选定的课程数据
	private Map selectedCourseMap = new HashMap();
	/**
	 * Pages are counted from 0. Pull-to-refresh resets this to 0, and each load-more adds one
	 * before the request is sent.
	 */
	private int mPagenumber = 0;  // 当前页码
    /**
     * A page that comes back with exactly this many items means more may follow; a shorter page
     * marks the end of the list.
     */
    private int mPagesize = 15;   // 页面显示条数

	//是否正在刷新
	private boolean mIsRefresh = false;
	//是否已完成
	private boolean mIsNoData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_paper);
		// The order matters: initData and setListener use the views bound here, and the response
		// listener must be registered before getCourseData submits the first request.
		findViewById();
		initData();
		setListener();
		getCourseData();
	}

	@Override
	protected void findViewById() {
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
	    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_news);
	    mRvNews = (RecyclerView) findViewById(R.id.rv_news);
	    //过滤词
	  	mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void initData() {
		//刷新动画颜色
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        // 创建一个线性布局管理器
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // 给RecyclerView设置布局管理器
        mRvNews.setLayoutManager(mLayoutManager);
        // 给RecyclerView设置动画
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        // 创建Adapter
        mNewsAdapter = new AddPaperAdapter(mContext);
        // 设置footview
     	LayoutInflater mInflater = LayoutInflater.from(this);
     	// The footer is inflated without a parent and handed to the adapter, which shows the
     	// loading state set through setLoadState.
     	View footView = mInflater.inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter.setmFooterView(footView);
        // 给RecyclerView设置adapter
        mRvNews.setAdapter(mNewsAdapter);

        //选择的课程解析
      	if(getIntent().getStringExtra("from") != null){
      		// The extra is parsed as a JSON object so an earlier choice stays selected. Without it
      		// the map stays empty and OK refuses to return.
      		selectedCourseMap = JSONUtil.toMap(getIntent().getStringExtra("from"));
      	}
	}

	@Override
	protected void setListener() {
		mBtnBack.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		//刷新控件
	    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	            // The flag tells getCourseDataSucc to replace the list and stop the spinner rather
	            // than treat the page as a plain first load or an append.
	            mIsRefresh = true;
	            mSourceDateList.clear();
	            mNewsAdapter.setDatas(mSourceDateList);
	            mPagenumber = 0;
	            getCourseData();
	        }
	    });
	    //加载更多
	    mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
	        @Override
	        public void onLoadMore() {
	            // Once a short page has set mIsNoData, scrolling to the end sends no more requests
	            // until a refresh brings back a full page.
	            if (!mIsNoData) {
	                mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
	                mPagenumber++;
	                getCourseData();
	            }
	        }
	    });
	    //选择课程
	    mNewsAdapter.setOnItemCheckListener(new AddPaperAdapter.OnItemCheckListener() {
	        @Override
	        public void onItemCheck(int position, boolean isCheck, Map itemData) {
	            // Only checks are handled; an uncheck event leaves selectedCourseMap as it was.
	            // The loop sets every row's "ifSelect" to the string "false" and then only the row
	            // at position to "true", so one row is shown selected at a time.
	            if(isCheck){
	            	for (int i = 0; i < mSourceDateList.size(); i++) {
		            	Map map = (Map)mSourceDateList.get(i);
		            	map.put("ifSelect", "false");
		            	if(i == position){
		            		map.put("ifSelect", "true");
		            	}
		            }
	            	selectedCourseMap = itemData;
	            	mNewsAdapter.notifyDataSetChanged();
	            }
	        }
	    });
		//搜索框事件监听
	    mClearEditText.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                                      int after) {
	        }
	        @Override
	        public void afterTextChanged(Editable s) {
	        	
	        }
		});
	  	
	  	//网络请求
	  	dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(String wsid, String data, HttpParams param) throws Exception {
	               // Responses are routed by the request method they were sent with; this activity
	               // only handles the paper list request.
	               switch (param.method) {
	                   //获取培训列表
		   		   	case "api/aqcompanypaper/getpageorderby" : {
		   			   setCourseData(data);
	   			   		break;
		   		   	}
	               default:
	               break;
	               }
			}
		});
		//异常或者failose
		dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			@Override
			public void onOtherMessage(String wsid, String data, HttpParams param) throws Exception {
				// On a transport or other error the user sees a generic message and the
				// pull-to-refresh spinner is stopped.
				Toast.shot(mContext, R.string.toast_data_err);
				stopRefresh();
			}
		});
	}
	/**
	 * 点击事件
	 * mBtnBack 返回按钮
	 * mBtnOk 确定按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				//收起输入法
				closeInput();
				finish();
				break;
			case R.id.btn_ok:
				// Confirming needs a selection, whether picked here or passed in. The chosen
				// item's map goes back as JSON under "data" with RESULT_OK.
				if(selectedCourseMap.isEmpty()){
					Toast.shot(mContext, R.string.toast_choose_least);
					return;
				}
				Intent intent=new Intent();
				intent.putExtra("data", JSONUtil.toJson(selectedCourseMap));
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}
	/************************************网络请求I************************************/
	/**
	 * 获取课程列表
	 */
	private void getCourseData(){
		//显示滚轮
	  	Dialog.showProgress(mContext,R.string.waiting_loading);
		//封装请求参数I   分页请求
	    Map<String,String> param = new HashMap<>();
	      // Paging values and the session token are sent as strings; the token comes from sp.
	      param.put("pagenumber", String.valueOf(mPagenumber));
	      param.put("pagesize", String.valueOf(mPagesize));
	      param.put("Key", sp.getToken());

	  	// Builds the query expression with empty where-clause, operator, value and logical lists,
	  	// so no filter is applied. Results are ordered by Id ascending.
	  	Map expressionMap = new HashMap();
	  	List whereClausePropertyNames = new ArrayList();
		List filterOperators = new ArrayList();
		List whereClausePropertyValues = new ArrayList();
		List logicals = new ArrayList();
		expressionMap.put("WhereClausePropertyNames", whereClausePropertyNames);
	  	expressionMap.put("WhereClausePropertyValues", whereClausePropertyValues);
	  	expressionMap.put("OrderbyPropertyName", "Id");
	  	expressionMap.put("FilterOperators", filterOperators);
	  	expressionMap.put("OrderByDirection", "Ascending");
	  	expressionMap.put("Logicals", logicals);
	  	expressionMap.put("Shape", null);
	  	expressionMap.put("SpatialRelation", "Contains");
	  	// The whole expression is sent as a single JSON string parameter.
	  	param.put("expressionjson", JSONUtil.toJson(expressionMap));

	  	//获取数据
	  	dataRequest.submit(mContext, null, null, "GET","api/aqcompanypaper/getpageorderby",
	  			HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanypaper/getpageorderby"),"",
					HttpStringFactory.onBuildParam(mContext,param));
	}
	/**
	 * 请求-课程
	 * @param result
	 */
	protected void setCourseData(String result) {
		Map datas = JSONUtil.toMap(result);
		if(datas.get("code") != null) {
			// The server's "code" is turned into an int via its string form. 1000 is success;
			// every other code closes the progress dialog, stops the refresh and shows the
			// server's "msg" if there is one.
			switch (Integer.valueOf(datas.get("code").toString())) {
				case 1000:
					getCourseDataSucc(datas);
					break;
				case -999://token过期
					Dialog.closeProgress(mContext);
					stopRefresh();
					if(datas.get("msg") != null){
						Toast.shot(mContext, datas.get("msg").toString());
					}
					break;
				case -1://系统异常
					Dialog.closeProgress(mContext);
					stopRefresh();
					if(datas.get("msg") != null){
						Toast.shot(mContext, datas.get("msg").toString());
					}
					break;
				case -2://数据库更新异常
					Dialog.closeProgress(mContext);
					stopRefresh();
					if(datas.get("msg") != null){
						Toast.shot(mContext, datas.get("msg").toString());
					}
					break;
				default:
					Dialog.closeProgress(mContext);
					stopRefresh();
					if(datas.get("msg") != null){
						Toast.shot(mContext, datas.get("msg").toString());
					}
					break;
			}
		} else {
			// A reply with no "code" at all is treated as a data error.
			Dialog.closeProgress(mContext);
			stopRefresh();
			Toast.shot(mContext, R.string.toast_data_err);
		}
	}
	/**
	 * 请求课程成功
	 * @param datas
	 */
	private void  getCourseDataSucc(Map<String, Object> datas) {
		// Each item's "ifSelect" flag is recomputed by comparing its "name" as a string with the
		// current selection's "name". This way a selected item stays ticked across refreshes and
		// new pages.
		List list = (List) datas.get("result");
		for(int i=0;i<list.size();i++){
        	Map map = (Map)list.get(i);
        	map.put("ifSelect", "false");
        	if(String.valueOf(map.get("name")).equals(String.valueOf(selectedCourseMap.get("name")))){
        		map.put("ifSelect", "true");
        	}
        }
		// 执行刷新
	    if (mIsRefresh) {
	        mIsRefresh = false;
	        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
	            swipeRefreshLayout.setRefreshing(false);
	        }
	        mSourceDateList = list;
	        //满页时设置加载状态码2，否则为3（已无更多数据）
	        if (list.size() == mPagesize) {
	        	mIsNoData = false;
	            mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
	        }else {
	        	mIsNoData = true;
	        	mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
	        }
	    } else {
	    	//是否执行重置
	    	if (mPagenumber == 0) {
	    		mSourceDateList = list;
			}else {
				mSourceDateList.addAll(list);
			}
	        //满页时设置加载状态码2，否则为3（已无更多数据）
	        if (list.size() == mPagesize) {
	        	mIsNoData = false;
	            mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
	        } else {
	        	mIsNoData = true;
	        	mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
	        }
	    }
	    // The adapter gets the merged list, including the updated "ifSelect" flags, after every
	    // successful page.
	    mNewsAdapter.setDatas(mSourceDateList);
	}
	//请求失败：停止下拉刷新
	private void stopRefresh() {
		// Clearing the flag on failure stops a later successful load from being treated as a
		// refresh.
		mIsRefresh = false;
		if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}
}
