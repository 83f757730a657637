/*
 * Shows a two-page screen for one task: a paged lesson list with pull-to-refresh and load-more,
 * and a page with the selected lesson's description text. onCreate binds the views, reads the task
 * JSON from the "from" intent extra, builds the tabs and pager, wires the listeners and then
 * requests page 0. Each reply comes back through the shared dataRequest and goes to setLessonList.
 * On code 1000 it merges the page into mNewsList. On any other reply it closes the progress dialog
 * and rolls the page counter back through stopRefresh. mPagenumber, mIsRefresh and mIsNoData are
 * shared by the refresh, load-more and reply paths.
 */
package com.android.bdjy.activity.taskp;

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
import com.android.bdjy.adapter.LessonListAdapter;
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
 * 描述：个人登录课程学习
 */
public class LessonListActivityForPersonal extends BaseActivity {
	private LinearLayout btn_back;
	private LinearLayout llyt_tab;
	private TextView tv_contents;
	private TextView tv_course_introduce;
	private ViewPager viewPager;//页卡内容
	private View cursor;// 动画图片
	/**
	 * Half the screen width in pixels, set in initTabs, so the cursor spans exactly one of the two
	 * tabs.
	 */
	private int bmpW;// 动画图片宽度
	/**
	 * Page index the cursor animation starts from; it is overwritten after each page change.
	 */
	private int prePosition = 0;// 上一个页卡的下标
	private List<View> viewList;//tab页面列表

	//内容列表
	private View view1;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView mRvNews;
	private RecyclerView.LayoutManager mLayoutManager;
	private LessonListAdapter courseHomeAdapter;

	//课程介绍
	private View view2;
	private TextView tv_desc;
	
	private Map lessonInfoMap = null;
	
	/**
	 * Rows asked for per request; a reply with exactly this many rows is taken to mean more pages
	 * may follow.
	 */
	private int mPagesize = 15;
	/**
	 * Zero-based page index sent with the next request. Load-more raises it, refresh resets it to
	 * 0, and stopRefresh lowers it after a failed reply.
	 */
	private int mPagenumber = 0;
	private String mTaskId;
	/**
	 * Rows shown by the adapter; each row map carries a string "ifSelect" flag of "true" or
	 * "false".
	 */
	private List<Map<String, Object>> mNewsList = new ArrayList<>();
	/**
	 * True while a pull-to-refresh request is pending, so getLessonListSucc replaces the list
	 * instead of appending.
	 */
	private boolean mIsRefresh = false;
	/**
	 * Set when the last page came back short; it blocks further load-more requests.
	 */
	private boolean mIsNoData = false;
	/**
	 * Task map parsed from the "from" extra; only "taskid" is read from it.
	 */
	private Map mTaskData;
	/**
	 * Row whose "lessonmsg" fills the description page.
	 */
	private Map mCourseData;
	private boolean isPlayerComplete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById must run first because initData uses viewPager. initData must run before
		// setListener because initViewPager creates swipeRefreshLayout, mRvNews and
		// courseHomeAdapter, which setListener dereferences.
		setContentView(R.layout.activity_lesson_list_for_personal);
		findViewById();
		initData();
		setListener();
		getLessonList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {//返回
			closeInput();
			finish();
		} 
	}
	
	//查找控件
	@Override
	protected void findViewById() {
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		llyt_tab = (LinearLayout) findViewById(R.id.llyt_tab);
		tv_contents = (TextView) findViewById(R.id.tv_contents);
		tv_course_introduce = (TextView) findViewById(R.id.tv_course_introduce);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}
	
	@Override
	protected void initData() {
		mPagenumber = 0;
		mTaskData = JSONUtil.toMap(getIntent().getStringExtra("from"));
		// If "taskid" is absent, String.valueOf turns the null into the text "null", and that text
		// becomes the filter value.
		mTaskId = String.valueOf(mTaskData.get("taskid"));
		initTabs();
		initViewPager();
	}
	
	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		// Tab index 0 is the lesson list and 1 is the description, matching the order of viewList.
		tv_contents.setOnClickListener(new MyOnClickListener(0));
		tv_course_introduce.setOnClickListener(new MyOnClickListener(1));
		dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(String wsid, String data, HttpParams params) throws Exception {
				// params.method tells which request a reply belongs to; replies for any other
				// method fall through the switch and are ignored.
				String serviceEvent = params.method;
				switch (serviceEvent) {
				case "api/aquserlesson/getpageorderby": 
					setLessonList(data);
					break;
				}
			}
		});
		dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			@Override
			public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
				Toast.shot(mContext, R.string.toast_data_err);
				// Any non-string reply also rolls back a pending load-more page so it can be
				// retried.
				stopRefresh();
			}
		});
		
		//课程列表下拉刷新
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mIsRefresh = true;
				// The list is emptied before the request so stale rows vanish at once. mIsRefresh
				// then makes the success path replace the list.
				mNewsList.clear();
				courseHomeAdapter.setDatas(mNewsList);
				mPagenumber = 0;
				getLessonList();
			}
		});
		//课程列表上拉加载
		mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
			@Override
			public void onLoadMore() {
				// After a short page nothing more is requested until a refresh succeeds with a
				// full page. For example, page 2 returns 7 of 15 rows, and from then on scrolling
				// to the end does nothing.
				if (!mIsNoData) {
					courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING);
					mPagenumber = mPagenumber + 1;
					getLessonList();
				}
			}
		});
		//item 点击
		courseHomeAdapter.setOnItemClickListener(new LessonListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, Map data) {
				//列表选中状态变更
				for (int i = 0; i < mNewsList.size(); i++) {
					// Exactly one row, the clicked one, ends up flagged "true"; the flags are
					// strings, not booleans.
					Map selectData = mNewsList.get(i);
					selectData.put("ifSelect", "false");
					if (i == position) {
						selectData.put("ifSelect", "true");
					}
				}
				courseHomeAdapter.notifyDataSetChanged(); //刷新数据显示效果
				// The description page is updated but the pager stays on the list tab.
				mCourseData = data;
				setImageAndIntroduce(); //变更课程介绍内容
			}
		});
		//item 学习点击
		courseHomeAdapter.setOnBtnStudyClickListener(new LessonListAdapter.OnBtnStudyClickListener() {
			@Override
			public void onBtnStudyClick(int position, Map data) {
				// The whole row is passed to the chapter screen as one JSON string.
				ActivityUtil.toActivity(mContext, ChapterListActivityForPersonal.class, JSONUtil.toJson(data));
			}
		});
	}
	
	/**
	 * 变更课程介绍内容
	 */
	private void setImageAndIntroduce() {
		// A missing "lessonmsg" shows the literal text "null" through String.valueOf.
		tv_desc.setText(String.valueOf(mCourseData.get("lessonmsg")));
	}
	
	/**
	 * 我的课程
	 */
	private void getLessonList() {
		Dialog.showProgress(mContext, R.string.waiting_loading);
		Map<String, String> params = new HashMap<>();
		// Page index and size are sent as strings; pagenumber is zero-based.
		params.put("pagenumber", String.valueOf(mPagenumber));
		params.put("pagesize", String.valueOf(mPagesize));
		params.put("Key", sp.getToken());
		Map expressionParams = new HashMap();
		// Names, values and operators are matched by index, so this asks for taskid Equal mTaskId
		// and username Equal the stored user, joined by the single And.
		List whereClausePropertyNames = new ArrayList();//要过滤Express obj的属性名集合
		whereClausePropertyNames.add("taskid");
		whereClausePropertyNames.add("username");
		List whereClausePropertyValues = new ArrayList();//要过滤Express obj的属性值集合
		whereClausePropertyValues.add(mTaskId);
		whereClausePropertyValues.add(sp.getUsername());
		List filterOperators = new ArrayList();//要过滤Express obj的符号集合,可以多个或者一个
		filterOperators.add("Equal");     //等于
		filterOperators.add("Equal");     //等于
		List logicals = new ArrayList();
		logicals.add("And");
		//Logicals 表示 属性与属性之间的关系是或者Or还是是并且And。
		//eg: select * from student where (id=101 or name like '9202') and age<50
		expressionParams.put("WhereClausePropertyNames", whereClausePropertyNames);//要过滤实体obj的属性名集合
		expressionParams.put("WhereClausePropertyValues", whereClausePropertyValues);//要过滤实体obj的属性值集合
		expressionParams.put("OrderbyPropertyName", "Id");                                //排序字段
		expressionParams.put("FilterOperators", filterOperators);//要过滤实体obj的属性名集合对应的过滤符号
		expressionParams.put("OrderByDirection", "Ascending");     //排序方式Ascending（升序） Descending（降序）
		expressionParams.put("Logicals", logicals);
		expressionParams.put("Shape", null);                                   //地理信息，Json格式的二维点阵集/多边形/线。
		expressionParams.put("SpatialRelation", "Contains");
		// The whole filter and sort expression is sent as one JSON-encoded parameter.
		params.put("expressionjson", JSONUtil.toJson(expressionParams));
		// The method string here must equal the case label in onGetString, or the reply is never
		// handled.
		dataRequest.submit(mContext,
				null,
				null,
				"GET",
				"api/aquserlesson/getpageorderby",
				HttpConfig.getBaseUrlPrefix(mContext, "api/aquserlesson/getpageorderby"),
				"",
				HttpStringFactory.onBuildParam(mContext, params));
	}

	/**
	 * 解析课程列表的返回结果
	 * @param json 返回的json字符串
	 */
	protected void setLessonList(String json) {
		Map jsonRlt = JSONUtil.toMap(json);
		// A reply without "code" is treated as a data error.
		if (jsonRlt.get("code") != null) {
			int code = Integer.valueOf(jsonRlt.get("code").toString());
			switch (code) {
			// Only 1000 counts as success; every other code closes the progress dialog, rolls back
			// via stopRefresh and shows "msg" if present.
			case 1000:
				getLessonListSucc(jsonRlt);
				break;
			case -999:
				Dialog.closeProgress(mContext);
				stopRefresh();
				if (jsonRlt.get("msg") != null) Toast.shot(mContext, jsonRlt.get("msg").toString());
				break;
			case -2:
				Dialog.closeProgress(mContext);
				stopRefresh();
				if (jsonRlt.get("msg") != null) Toast.shot(mContext, jsonRlt.get("msg").toString());
				break;
			case -1:
				Dialog.closeProgress(mContext);
				stopRefresh();
				if (jsonRlt.get("msg") != null) Toast.shot(mContext, jsonRlt.get("msg").toString());
				break;
			default:
				Dialog.closeProgress(mContext);
				stopRefresh();
				if (jsonRlt.get("msg") != null) Toast.shot(mContext, jsonRlt.get("msg").toString());
				break;
			}
		} else {
			Dialog.closeProgress(mContext);
			stopRefresh();
			Toast.shot(mContext, R.string.toast_data_err);
		}
	}
	
	private void getLessonListSucc(Map jsonRlt) {
		// "result" is expected to be a list of row maps; every new row starts unselected.
		List data = (List) jsonRlt.get("result");
		for (int i = 0; i < data.size(); i++) {
			Map bean = (Map) data.get(i);
			bean.put("ifSelect", "false");
		}
		if (mIsRefresh) {//下拉刷新的情况
			mIsRefresh = false;
			if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			// mNewsList now refers to the reply list itself, so later load-more pages are appended
			// to it.
			mNewsList = data;
			//判断此次获取的是不是最后一页
			if (data.size() == mPagesize) {
				mIsNoData = false;
				courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
			} else {
				mIsNoData = true;
				courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
			}
		} else {
			//上拉加载的情况
			if (mPagenumber == 0) mNewsList = data;
			else mNewsList.addAll(data);
			//判断此次获取的是不是最后一页
			if (data.size() == mPagesize) {
				mIsNoData = false;
				courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
			} else {
				mIsNoData = true;
				courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
			}
		}
		courseHomeAdapter.setDatas(mNewsList);
		//第一页默认展示第一资源的图片与介绍，加载更多时保留所选课程
		if (mPagenumber == 0 && !mNewsList.isEmpty()) {
			mCourseData = mNewsList.get(0);
			setImageAndIntroduce();
		}
	}
	
	//请求失败：停止下拉刷新，加载更多失败时页码退回
	private void stopRefresh() {
		// Clears the pending-refresh state in case a refresh request failed.
		mIsRefresh = false;
		if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
		// For example, a load-more that raised the page to 3 and then failed puts it back to 2, so
		// the next scroll asks for page 3 again; page 0 stays 0.
		if (mPagenumber > 0) mPagenumber--;
	}
	
	//课程内容
	private void setContents() {
		tv_contents.setSelected(true);
		tv_course_introduce.setSelected(false);
	}
	
	//课程介绍
	private void setCourseIntroduce() {
		tv_contents.setSelected(false);
		tv_course_introduce.setSelected(true);
	}
	
	/*************************************************************/
	
	/**
	 * 初始化滑块
	 */
	private void initTabs() {
		cursor = (View) findViewById(R.id.cursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, on a screen 1080 px wide, bmpW is 540 and the cursor covers one tab.
		bmpW = dm.widthPixels / 2;// 获取分辨率宽度
		// The cast requires the cursor's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
		lp.width = bmpW;// 设置动画图片宽度
		cursor.setLayoutParams(lp);
	}
	
	/**
	 * 初始化内容
	 */
	private void initViewPager() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Both pages are inflated once and kept for the life of the activity; the pager only
		// attaches and detaches them.
		view1 = mInflater.inflate(R.layout.layout_contents, null);
		swipeRefreshLayout = (SwipeRefreshLayout) view1.findViewById(R.id.refresh_news);
		mRvNews = (RecyclerView) view1.findViewById(R.id.rv_news);
		//1.设置刷新时动画的颜色，最多设置四种。
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
		//2.设置RecycleView的布局管理器
		//设置水平或者垂直,以及是否逆向
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		mRvNews.setLayoutManager(mLayoutManager);
		//3.设置item动画，较好的动画效果
		mRvNews.setItemAnimator(new DefaultItemAnimator());
		courseHomeAdapter = new LessonListAdapter(mContext);
		//4、底部加载更多的view（自定义）
		View footerView = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
		// The footer is the adapter's load-more row, driven by the setLoadState calls.
		courseHomeAdapter.setmFooterView(footerView);
		mRvNews.setAdapter(courseHomeAdapter);
		view2 = mInflater.inflate(R.layout.layout_course_introduce, null);
		tv_desc = (TextView) view2.findViewById(R.id.tv_desc);

		// 填充ViewPager的数据适配器
		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
		// Only the tab highlight is set here; the cursor already starts over the first tab.
		setContents();
	}
	
	//ViewPager适配器
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * The position of each view in this list is its page index.
		 */
		public List<View> mListViews;
		
		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}
		
		@Override
		public void finishUpdate(View arg0) {
		}
		
		@Override
		public int getCount() {
			return mListViews.size();
		}
		
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}
		
		@Override
		public void startUpdate(View arg0) {
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	}
	
	//tab点击事件
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this tab selects.
		 */
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			// The tab highlight changes only on clicks; swiping moves only the cursor.
			if (index == 0) setContents();
			else setCourseIntroduce();
			// When this changes the page, the pager calls onPageSelected, which slides the cursor.
			viewPager.setCurrentItem(index);
		}
	}
	
	//页卡缓慢切换 动画效果.
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int index) {
			// RELATIVE_TO_SELF scales the offsets by the cursor's own width. With 540 px, moving
			// from page 0 to 1 slides the cursor from x 0 to x 540.
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, prePosition,//起始位置
					Animation.RELATIVE_TO_SELF, index,//结束位置
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			animation.setDuration(100);
			// The cursor's layout position never changes, so fillAfter keeps it at the end offset.
			// The next animation therefore starts from prePosition.
			animation.setFillAfter(true);
			cursor.startAnimation(animation);
			prePosition = index;
		}
	}
	
}
