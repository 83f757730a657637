/*
 * Shows the signed-in user's tasks in four swipeable pages: status begin, doing and done, then all
 * tasks. Each page is a pull-to-refresh RecyclerView loaded fifteen rows at a time. onCreate binds
 * views, builds the pages and listeners, then requests each page's first rows. Every request goes
 * through the shared dataRequest, whose listener routes each reply by its method tag to a
 * setTaskListData method. That method checks the code and passes the rows to a getTaskListDataSucc
 * method, which replaces or appends the page's list and decides whether more can be loaded. Header
 * tabs switch pages, and a page change slides a quarter-width cursor.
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
import com.android.bdjy.adapter.TaskHomeForPersonalAdapter;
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
 * Per-page state is kept in parallel fields suffixed 1 to 4. Suffix n always belongs to ViewPager
 * page n-1 and to the tab whose MyOnClickListener index is n-1. Any change to one page's behaviour
 * has to be repeated in all four groups, or a mismatched suffix makes one page update another
 * page's list.
 */
public class TaskHomeActivityForPersonal extends BaseActivity {

    /**
     * The header tabs are given MyOnClickListener instances in setListener rather than this
     * activity, so their clicks do not arrive here.
     */
    @Override
    public void onClick(View view) {

    }

    private TextView mTvTaskUnstudy;//未执行
    private TextView mTvTaskStudying;//执行中
    private TextView mTvTaskStudyed;//已执行
    private TextView mTvTaskAll;//全部


    /**
     * Indicator under the tab row. initTabs sizes it to a quarter of the screen, and
     * onPageSelected slides it by whole cursor widths.
     */
    private View mCursor;//游标
    private LinearLayout mLlytTab;//标签布局

    /**
     * Holds the four pages built in initViewPager. Its page index matches the tab index used by
     * MyOnClickListener.
     */
    private ViewPager mViewpager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_home_for_personal);
        // The order matters. initTabs needs mCursor from findViewById, and setListener attaches to
        // the swipe layouts, lists and adapters created in initData. The dataRequest listeners
        // must also be installed before the four requests below are submitted, so their replies
        // have somewhere to be routed.
        findViewById();
        initData();
        setListener();
        // All four pages load their first page, page number 0, at start-up rather than when first
        // shown. Each of these calls shows the progress dialog from its own request.
        getTaskListData1();
        getTaskListData2();
        getTaskListData3();
        getTaskListData4();
    }

    /**
     * Holds the four inflated page roots in tab order. MyPagerAdapter adds and removes these same
     * instances, so each page keeps its RecyclerView and adapter for the activity's lifetime.
     */
    private List<View> viewList;
    private View view1,view2,view3,view4;  //四个page叶片
    private RecyclerView mRvNews1,mRvNews2,mRvNews3,mRvNews4;
    private RecyclerView.LayoutManager mLayoutManager1,mLayoutManager2,mLayoutManager3,mLayoutManager4;
    private SwipeRefreshLayout swipeRefreshLayout1,swipeRefreshLayout2,swipeRefreshLayout3,swipeRefreshLayout4;
    private TaskHomeForPersonalAdapter mNewsAdapter1,mNewsAdapter2,mNewsAdapter3,mNewsAdapter4;

    /**
     * Zero-based page index for each list. onLoadMore increments it before a request, and
     * onRefresh resets it to 0. getTaskListDataSucc treats 0 as replace the list rather than
     * append.
     */
    private int mPagenumber1 = 0; //加载网络数据的页码
    private int mPagenumber2 = 0; //加载网络数据的页码
    private int mPagenumber3 = 0; //加载网络数据的页码
    private int mPagenumber4 = 0; //加载网络数据的页码
    /**
     * Rows requested per page, and also the test for whether more data exists. A reply of exactly
     * 15 rows leaves loading enabled; any shorter reply, including an empty one, ends it.
     */
    private int mPagesize = 15; //加载网络数据的页程
    /**
     * Rows shown by each adapter. getTaskListDataSucc may replace the reference with the list
     * taken from the parsed response, after which later pages are appended to that same object.
     */
    private List<Map<String, Object>> mNewsList1 = new ArrayList<Map<String, Object>>(); //数据集
    private List<Map<String, Object>> mNewsList2 = new ArrayList<Map<String, Object>>(); //数据集
    private List<Map<String, Object>> mNewsList3 = new ArrayList<Map<String, Object>>(); //数据集
    private List<Map<String, Object>> mNewsList4 = new ArrayList<Map<String, Object>>(); //数据集
    /**
     * Set by a pull-to-refresh and cleared when that list's reply succeeds. stopRefresh clears all
     * four on any failure.
     */
    private boolean mIsRefresh1 = false;
    private boolean mIsRefresh2 = false;
    private boolean mIsRefresh3 = false;
    private boolean mIsRefresh4 = false;
    /**
     * Once true, onLoadMore for that list does nothing until a refresh returns a full page of 15
     * rows again.
     */
    private boolean mIsNoData1 = false; //是否没有数据
    private boolean mIsNoData2 = false; //是否没有数据
    private boolean mIsNoData3 = false; //是否没有数据
    private boolean mIsNoData4 = false; //是否没有数据

    /**
     * Binds the four header tabs, the cursor and the pager from activity_task_home_for_personal.
     * The per-page list views are looked up later inside each inflated page layout.
     */
    @Override
    protected void findViewById() {
        mTvTaskUnstudy = (TextView) findViewById(R.id.tv_task_unstudy);
        mTvTaskStudying = (TextView) findViewById(R.id.tv_task_studying);
        mTvTaskStudyed = (TextView) findViewById(R.id.tv_task_studyed);
        mTvTaskAll = (TextView) findViewById(R.id.tv_task_all);
        mCursor = findViewById(R.id.cursor);
        mViewpager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * initTabs only sizes the cursor. initViewPager builds the pages and marks the first tab
     * selected.
     */
    @Override
    protected void initData() {
        initTabs();
        initViewPager();
    }

    /**
     * Cursor width in pixels: one quarter of the screen width, which is one tab's share of the
     * row.
     */
    private int bmpW;//动画图片宽度
    /**
     * Index of the page the cursor currently sits over. It is the start point of the next slide
     * animation.
     */
    private int prePosition = 0;

    /**
     * Reads the display width and sets the cursor's layout width to a quarter of it, so a
     * 1080-pixel screen gives bmpW 270. Integer division drops the remainder: on a 1082-pixel
     * screen the cursor is still 270. The cast requires the cursor's parent in the layout to be a
     * RelativeLayout.
     */
    private void initTabs() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        bmpW = screenW / 4;// 四分之一屏幕的长度

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCursor.getLayoutParams();
        lp.width = bmpW;
        // The changed params are set again so the view picks up the new width.
        mCursor.setLayoutParams(lp);
    }

    /**
     * Builds four identical pages from layout_contents. Each has its own SwipeRefreshLayout,
     * vertical LinearLayoutManager, DefaultItemAnimator and TaskHomeForPersonalAdapter with a
     * separate footer. Only the request that fills each page differs. Views are inflated with a
     * null parent; the pager supplies layout params when it adds them.
     */
    private void initViewPager() {

        LayoutInflater mInflater = LayoutInflater.from(this);
        view1 = mInflater.inflate(R.layout.layout_contents, null);
        //刷新组件
        swipeRefreshLayout1 = (SwipeRefreshLayout) view1.findViewById(R.id.refresh_news);
        //滚动列表
        mRvNews1 = (RecyclerView) view1.findViewById(R.id.rv_news);
        //设置刷新的转动条的颜色
        swipeRefreshLayout1.setColorSchemeColors(Color.parseColor("#999999"));
        //设置滚动列表的布局方式
        mLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews1.setLayoutManager(mLayoutManager1);
        mRvNews1.setItemAnimator(new DefaultItemAnimator());
        mNewsAdapter1 = new TaskHomeForPersonalAdapter(mContext);
        // Each adapter needs its own footer instance because one view cannot sit under two
        // parents. setListener and getTaskListDataSucc1 switch this adapter between its LOADING,
        // LOADING_COMPLETE and LOADING_END states.
        View mFooterView1 = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter1.setmFooterView(mFooterView1);
        mRvNews1.setAdapter(mNewsAdapter1);

        // Pages two to four repeat the page-one setup line for line against their own fields.
        view2 = mInflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.refresh_news);
        mRvNews2 = (RecyclerView) view2.findViewById(R.id.rv_news);
        swipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews2.setLayoutManager(mLayoutManager2);
        mRvNews2.setItemAnimator(new DefaultItemAnimator());
        mNewsAdapter2 = new TaskHomeForPersonalAdapter(mContext);
        View mFooterView2 = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter2.setmFooterView(mFooterView2);
        mRvNews2.setAdapter(mNewsAdapter2);

        view3 = mInflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout3 = (SwipeRefreshLayout) view3.findViewById(R.id.refresh_news);
        mRvNews3 = (RecyclerView) view3.findViewById(R.id.rv_news);
        swipeRefreshLayout3.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews3.setLayoutManager(mLayoutManager3);
        mRvNews3.setItemAnimator(new DefaultItemAnimator());
        mNewsAdapter3 = new TaskHomeForPersonalAdapter(mContext);
        View mFooterView3 = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter3.setmFooterView(mFooterView3);
        mRvNews3.setAdapter(mNewsAdapter3);

        view4 = mInflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout4 = (SwipeRefreshLayout) view4.findViewById(R.id.refresh_news);
        mRvNews4 = (RecyclerView) view4.findViewById(R.id.rv_news);
        swipeRefreshLayout4.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager4 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews4.setLayoutManager(mLayoutManager4);
        mRvNews4.setItemAnimator(new DefaultItemAnimator());
        mNewsAdapter4 = new TaskHomeForPersonalAdapter(mContext);
        View mFooterView4 = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter4.setmFooterView(mFooterView4);
        mRvNews4.setAdapter(mNewsAdapter4);

        // The order of adding fixes page indices 0 to 3. These match the tab indices passed to
        // MyOnClickListener and the cursor positions used in onPageSelected.
        viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);

        // 设置适配器
        mViewpager.setAdapter(new MyPagerAdapter(viewList));
        // prePosition starts at 0, which matches the page chosen right after this.
        mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewpager.setCurrentItem(0);

        // The pager's starting page is not reflected in the tabs automatically, so the first tab
        // is marked selected by hand.
        setUnStudy();
    }

    /**
     * For each of the four pages, attaches a pull-to-refresh handler, a load-more scroll handler
     * and a study-button handler. It then attaches the two shared dataRequest callbacks that
     * receive every reply in this activity.
     */
    @Override
    protected void setListener() {

        // The index given to each tab is both the page it opens and the selection helper it calls
        // in MyOnClickListener.
        mTvTaskUnstudy.setOnClickListener(new MyOnClickListener(0));
        mTvTaskStudying.setOnClickListener(new MyOnClickListener(1));
        mTvTaskStudyed.setOnClickListener(new MyOnClickListener(2));
        mTvTaskAll.setOnClickListener(new MyOnClickListener(3));

        // A pull-to-refresh marks the list as refreshing and empties it. It hands the empty list
        // to the adapter so old rows disappear at once, then requests page 0 again. mIsNoData1 is
        // left unchanged until the reply sets it.
        swipeRefreshLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh1 = true;
                mNewsList1.clear();
                mNewsAdapter1.setDatas(mNewsList1);
                mPagenumber1 = 0;
                getTaskListData1();
            }
        });
        // Loads the next page only while the last reply was full. The footer is set to LOADING and
        // the page index advanced before the request, so it names the page being fetched. For
        // example, after page 0 returns 15 rows, the next call asks for page 1 and those rows are
        // appended.
        mRvNews1.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!mIsNoData1) {
                    mNewsAdapter1.setLoadState(mNewsAdapter1.LOADING);
                    mPagenumber1 += 1;
                    getTaskListData1();
                }
            }
        });
        // Tapping a row's study button serialises that row's map to JSON and passes it to
        // LessonListActivityForPersonal through ActivityUtil.toActivity. The position argument is
        // not used.
        mNewsAdapter1.setOnBtnStudyClickListener(new TaskHomeForPersonalAdapter.OnBtnStudyClickListener() {
            @Override
            public void onBtnStudyClick(int position, Map data) {
                ActivityUtil.toActivity(mContext, LessonListActivityForPersonal.class, JSONUtil.toJson(data));
            }
        });

        // Pages two to four repeat the same three handlers, each against its own suffixed fields.
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh2 = true;
                mNewsList2.clear();
                mNewsAdapter2.setDatas(mNewsList2);
                mPagenumber2 = 0;
                getTaskListData2();
            }
        });
        mRvNews2.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!mIsNoData2) {
                    mNewsAdapter2.setLoadState(mNewsAdapter2.LOADING);
                    mPagenumber2 += 1;
                    getTaskListData2();
                }
            }
        });
        mNewsAdapter2.setOnBtnStudyClickListener(new TaskHomeForPersonalAdapter.OnBtnStudyClickListener() {
            @Override
            public void onBtnStudyClick(int position, Map data) {
                ActivityUtil.toActivity(mContext, LessonListActivityForPersonal.class, JSONUtil.toJson(data));
            }
        });

        swipeRefreshLayout3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh3 = true;
                mNewsList3.clear();
                mNewsAdapter3.setDatas(mNewsList3);
                mPagenumber3 = 0;
                getTaskListData3();
            }
        });
        mRvNews3.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!mIsNoData3) {
                    mNewsAdapter3.setLoadState(mNewsAdapter3.LOADING);
                    mPagenumber3 += 1;
                    getTaskListData3();
                }
            }
        });
        mNewsAdapter3.setOnBtnStudyClickListener(new TaskHomeForPersonalAdapter.OnBtnStudyClickListener() {
            @Override
            public void onBtnStudyClick(int position, Map data) {
                ActivityUtil.toActivity(mContext, LessonListActivityForPersonal.class, JSONUtil.toJson(data));
            }
        });

        swipeRefreshLayout4.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh4 = true;
                mNewsList4.clear();
                mNewsAdapter4.setDatas(mNewsList4);
                mPagenumber4 = 0;
                getTaskListData4();
            }
        });
        mRvNews4.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!mIsNoData4) {
                    mNewsAdapter4.setLoadState(mNewsAdapter4.LOADING);
                    mPagenumber4 += 1;
                    getTaskListData4();
                }
            }
        });
        mNewsAdapter4.setOnBtnStudyClickListener(new TaskHomeForPersonalAdapter.OnBtnStudyClickListener() {
            @Override
            public void onBtnStudyClick(int position, Map data) {
                ActivityUtil.toActivity(mContext, LessonListActivityForPersonal.class, JSONUtil.toJson(data));
            }
        });

        // Every request in this activity goes through dataRequest. Replies are told apart by
        // httpParams.method, the string passed to submit right after "GET". Requests 2 to 4 use
        // the same URL as request 1, so this tag is the only thing that tells their replies apart
        // here.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams httpParams) throws Exception {
                switch (httpParams.method) {
                    case "api/aqusertask/getpageorderby":
                        setTaskListData1(data);
                        break;
                    case "api/aqusertask/getpageorderby2":
                        setTaskListData2(data);
                        break;
                    case "api/aqusertask/getpageorderby3":
                        setTaskListData3(data);
                        break;
                    case "api/aqusertask/getpageorderby4":
                        setTaskListData4(data);
                        break;

                    // Unknown tags are ignored, so a new request needs its own case here or its
                    // reply is dropped.
                    default:
                        break;
                }
            }
        });
        // Any other message from the handler is reported as a data error. It stops every page's
        // refresh spinner without checking which request it belongs to.
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams httpParams) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Clears all four refresh flags and spinners together, so a failure on one page also ends
        // a refresh under way on another. That other page's later successful reply then takes the
        // non-refresh branch in getTaskListDataSucc. With page number 0, that branch still
        // replaces the list.
        mIsRefresh1 = mIsRefresh2 = mIsRefresh3 = mIsRefresh4 = false;
        swipeRefreshLayout1.setRefreshing(false);
        swipeRefreshLayout2.setRefreshing(false);
        swipeRefreshLayout3.setRefreshing(false);
        swipeRefreshLayout4.setRefreshing(false);
    }

    /**
     * 个性化任务计划列表调用
     */
    private void getTaskListData1() {

        // Requests one page of list 1: rows for the stored username whose status equals the
        // label_status_begin string, highest Id first. The filter is sent as JSON in
        // expressionjson, next to pagenumber, pagesize and the token in Key. setTaskListData1
        // closes the progress dialog shown here on any non-success code.
        Dialog.showProgress(mContext, R.string.waiting_loading);

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("pagenumber", String.valueOf(mPagenumber1));
        mParams.put("pagesize", String.valueOf(mPagesize));
        mParams.put("Key", sp.getToken());

        Map<String, Object> mExpressionJson = new HashMap<String, Object>();

        // The names, values and FilterOperators lists are read by position: entry i of each forms
        // one condition. Here that gives username Equal the stored username, and status Equal the
        // begin label. Logicals holds one entry fewer than there are conditions.
        List<String> WhereClausePropertyNames = new ArrayList<String>();
        WhereClausePropertyNames.add("username");

        WhereClausePropertyNames.add("status");


        List<String> WhereClausePropertyValues = new ArrayList<String>();
        WhereClausePropertyValues.add(sp.getUsername());
        WhereClausePropertyValues.add(getString(R.string.label_status_begin));

        List<String> FilterOperators = new ArrayList<String>();
        FilterOperators.add("Equal");
        FilterOperators.add("Equal");

        List<String> Logicals = new ArrayList<String>();
        Logicals.add("And");

        mExpressionJson.put("WhereClausePropertyNames", WhereClausePropertyNames);
        mExpressionJson.put("WhereClausePropertyValues", WhereClausePropertyValues);
        // Sorting on Id descending returns the highest Ids first, and each later page number
        // continues downward from there.
        mExpressionJson.put("OrderbyPropertyName", "Id");
        mExpressionJson.put("FilterOperators", FilterOperators);

        mExpressionJson.put("OrderByDirection", "Descending");
        mExpressionJson.put("Logicals", Logicals);
        // Shape and SpatialRelation are sent with the same fixed values in all four requests.
        mExpressionJson.put("Shape", null);
        mExpressionJson.put("SpatialRelation", "Contains");

        mParams.put("expressionjson", JSONUtil.toJson(mExpressionJson));

        // The URL is built from the shared endpoint path. The tag passed to submit below is what
        // the response listener switches on.
        String mUrl = HttpConfig.getBaseUrlPrefix(mContext, "api/aqusertask/getpageorderby");

        dataRequest.submit(mContext, null, null, "GET",
                "api/aqusertask/getpageorderby", mUrl, "", HttpStringFactory.onBuildParam(mContext, mParams));
    }

    /**
     * Parses the reply and branches on its code field. Only 1000 leads to getTaskListDataSucc1.
     * The cases -999, -2, -1 and any other value behave the same: close the progress dialog, stop
     * all refreshes, and show msg when present. The code's text must be a plain integer such as
     * "1000", since Integer.valueOf throws on anything else, for example "1000.0".
     */
    protected void setTaskListData1(String json) {
        Map<String, Object> mData = JSONUtil.toMap(json);

        // Checked first because calling toString on a missing code would throw.
        if (mData.get("code") == null) {
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
            return;
        }
        int code = Integer.valueOf(mData.get("code").toString());
        switch (code) {
            case -999:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            case -2:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            case 1000:
                getTaskListDataSucc1(mData);
                break;
            case -1:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            default:
                ;
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
        }
    }

    /**
     * Merges a successful page into list 1. A refresh reply stops the spinner and replaces the
     * list; otherwise page 0 replaces it and later pages are appended. A page counts as full only
     * with exactly mPagesize rows: 15 rows keeps load-more on, while 0 to 14 sets mIsNoData1 and
     * LOADING_END. With 30 rows on the server, pages 0 and 1 are full and page 2 returns none.
     */
    @SuppressWarnings("unchecked")
    private void getTaskListDataSucc1(Map<String, Object> mData) {
        // result is expected to be a JSON array of objects and is cast unchecked. If result is
        // missing, newsList is null and the size call below throws.
        List<Map<String, Object>> newsList = (List<Map<String, Object>>) mData.get("result");

        if (mIsRefresh1) {
            mIsRefresh1 = false;
            // The null and isRefreshing checks skip the call when stopRefresh has already ended
            // the spinner.
            if (null != swipeRefreshLayout1 && swipeRefreshLayout1.isRefreshing()) {
                swipeRefreshLayout1.setRefreshing(false);
            }
            // The field now refers to the list from the parsed response, so later addAll calls
            // grow that same object.
            mNewsList1 = newsList;

            if (newsList.size() == mPagesize) {
                mIsNoData1 = false;
                mNewsAdapter1.setLoadState(mNewsAdapter1.LOADING_COMPLETE);
            } else {
                mIsNoData1 = true;
                mNewsAdapter1.setLoadState(mNewsAdapter1.LOADING_END);
            }
        } else {
            if (mPagenumber1 == 0) {
                mNewsList1 = newsList;
            } else {
                mNewsList1.addAll(newsList);
            }
            if (newsList.size() == mPagesize) {
                mIsNoData1 = false;
                mNewsAdapter1.setLoadState(mNewsAdapter1.LOADING_COMPLETE);
            } else {
                mIsNoData1 = true;
                mNewsAdapter1.setLoadState(mNewsAdapter1.LOADING_END);
            }
        }
        // The adapter is handed the whole accumulated list each time, not only the new page.
        mNewsAdapter1.setDatas(mNewsList1);
    }

    /**
     * 个性化任务执行中任务列表调用
     */
    private void getTaskListData2() {

        // Same request as getTaskListData1, but filtered on the label_status_doing string. It
        // sends mPagenumber2 as the page and is tagged getpageorderby2 so its reply reaches
        // setTaskListData2.
        Dialog.showProgress(mContext, R.string.waiting_loading);

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("pagenumber", String.valueOf(mPagenumber2));
        mParams.put("pagesize", String.valueOf(mPagesize));
        mParams.put("Key", sp.getToken());

        Map<String, Object> mExpressionJson = new HashMap<String, Object>();

        List<String> WhereClausePropertyNames = new ArrayList<String>();
        WhereClausePropertyNames.add("username");

        WhereClausePropertyNames.add("status");


        List<String> WhereClausePropertyValues = new ArrayList<String>();
        WhereClausePropertyValues.add(sp.getUsername());
        WhereClausePropertyValues.add(getString(R.string.label_status_doing));

        List<String> FilterOperators = new ArrayList<String>();
        FilterOperators.add("Equal");
        FilterOperators.add("Equal");

        List<String> Logicals = new ArrayList<String>();
        Logicals.add("And");

        mExpressionJson.put("WhereClausePropertyNames", WhereClausePropertyNames);
        mExpressionJson.put("WhereClausePropertyValues", WhereClausePropertyValues);
        mExpressionJson.put("OrderbyPropertyName", "Id");
        mExpressionJson.put("FilterOperators", FilterOperators);

        mExpressionJson.put("OrderByDirection", "Descending");
        mExpressionJson.put("Logicals", Logicals);
        mExpressionJson.put("Shape", null);
        mExpressionJson.put("SpatialRelation", "Contains");

        mParams.put("expressionjson", JSONUtil.toJson(mExpressionJson));

        String mUrl = HttpConfig.getBaseUrlPrefix(mContext, "api/aqusertask/getpageorderby");

        dataRequest.submit(mContext, null, null, "GET",
                "api/aqusertask/getpageorderby2", mUrl, "", HttpStringFactory.onBuildParam(mContext, mParams));
    }

    /**
     * Same code handling as setTaskListData1, applied to list 2. Only code 1000 reaches
     * getTaskListDataSucc2.
     */
    protected void setTaskListData2(String json) {
        Map<String, Object> mData = JSONUtil.toMap(json);

        if (mData.get("code") == null) {
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
            return;
        }
        int code = Integer.valueOf(mData.get("code").toString());
        switch (code) {
            case -999:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            case -2:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            case 1000:
                getTaskListDataSucc2(mData);
                break;
            case -1:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            default:
                ;
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
        }
    }

    /**
     * Same merge rules as getTaskListDataSucc1, for list 2: replace on refresh or page 0, append
     * otherwise, and end loading on any reply shorter than 15 rows.
     */
    @SuppressWarnings("unchecked")
    private void getTaskListDataSucc2(Map<String, Object> mData) {
        List<Map<String, Object>> newsList = (List<Map<String, Object>>) mData.get("result");

        if (mIsRefresh2) {
            mIsRefresh2 = false;
            if (null != swipeRefreshLayout2 && swipeRefreshLayout2.isRefreshing()) {
                swipeRefreshLayout2.setRefreshing(false);
            }
            mNewsList2 = newsList;

            if (newsList.size() == mPagesize) {
                mIsNoData2 = false;
                mNewsAdapter2.setLoadState(mNewsAdapter2.LOADING_COMPLETE);
            } else {
                mIsNoData2 = true;
                mNewsAdapter2.setLoadState(mNewsAdapter2.LOADING_END);
            }
        } else {
            if (mPagenumber2 == 0) {
                mNewsList2 = newsList;
            } else {
                mNewsList2.addAll(newsList);
            }
            if (newsList.size() == mPagesize) {
                mIsNoData2 = false;
                mNewsAdapter2.setLoadState(mNewsAdapter2.LOADING_COMPLETE);
            } else {
                mIsNoData2 = true;
                mNewsAdapter2.setLoadState(mNewsAdapter2.LOADING_END);
            }
        }
        mNewsAdapter2.setDatas(mNewsList2);
    }

    /**
     * 个性化任务执行完毕任务列表调用
     */
    private void getTaskListData3() {

        // Same request as getTaskListData1, but filtered on the label_status_done string. It sends
        // mPagenumber3 as the page and is tagged getpageorderby3.
        Dialog.showProgress(mContext, R.string.waiting_loading);

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("pagenumber", String.valueOf(mPagenumber3));
        mParams.put("pagesize", String.valueOf(mPagesize));
        mParams.put("Key", sp.getToken());

        Map<String, Object> mExpressionJson = new HashMap<String, Object>();

        List<String> WhereClausePropertyNames = new ArrayList<String>();
        WhereClausePropertyNames.add("username");

        WhereClausePropertyNames.add("status");


        List<String> WhereClausePropertyValues = new ArrayList<String>();
        WhereClausePropertyValues.add(sp.getUsername());
        WhereClausePropertyValues.add(getString(R.string.label_status_done));

        List<String> FilterOperators = new ArrayList<String>();
        FilterOperators.add("Equal");
        FilterOperators.add("Equal");

        List<String> Logicals = new ArrayList<String>();
        Logicals.add("And");

        mExpressionJson.put("WhereClausePropertyNames", WhereClausePropertyNames);
        mExpressionJson.put("WhereClausePropertyValues", WhereClausePropertyValues);
        mExpressionJson.put("OrderbyPropertyName", "Id");
        mExpressionJson.put("FilterOperators", FilterOperators);

        mExpressionJson.put("OrderByDirection", "Descending");
        mExpressionJson.put("Logicals", Logicals);
        mExpressionJson.put("Shape", null);
        mExpressionJson.put("SpatialRelation", "Contains");

        mParams.put("expressionjson", JSONUtil.toJson(mExpressionJson));

        String mUrl = HttpConfig.getBaseUrlPrefix(mContext, "api/aqusertask/getpageorderby");

        dataRequest.submit(mContext, null, null, "GET",
                "api/aqusertask/getpageorderby3", mUrl, "", HttpStringFactory.onBuildParam(mContext, mParams));
    }

    /**
     * Same code handling as setTaskListData1, applied to list 3. Only code 1000 reaches
     * getTaskListDataSucc3.
     */
    protected void setTaskListData3(String json) {
        Map<String, Object> mData = JSONUtil.toMap(json);

        if (mData.get("code") == null) {
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
            return;
        }
        int code = Integer.valueOf(mData.get("code").toString());
        switch (code) {
            case -999:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            case -2:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            case 1000:
                getTaskListDataSucc3(mData);
                break;
            case -1:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            default:
                ;
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
        }
    }

    /**
     * Same merge rules as getTaskListDataSucc1, applied to list 3 and its refresh, page and
     * no-data fields.
     */
    @SuppressWarnings("unchecked")
    private void getTaskListDataSucc3(Map<String, Object> mData) {
        List<Map<String, Object>> newsList = (List<Map<String, Object>>) mData.get("result");

        if (mIsRefresh3) {
            mIsRefresh3 = false;
            if (null != swipeRefreshLayout3 && swipeRefreshLayout3.isRefreshing()) {
                swipeRefreshLayout3.setRefreshing(false);
            }
            mNewsList3 = newsList;

            if (newsList.size() == mPagesize) {
                mIsNoData3 = false;
                mNewsAdapter3.setLoadState(mNewsAdapter3.LOADING_COMPLETE);
            } else {
                mIsNoData3 = true;
                mNewsAdapter3.setLoadState(mNewsAdapter3.LOADING_END);
            }
        } else {
            if (mPagenumber3 == 0) {
                mNewsList3 = newsList;
            } else {
                mNewsList3.addAll(newsList);
            }
            if (newsList.size() == mPagesize) {
                mIsNoData3 = false;
                mNewsAdapter3.setLoadState(mNewsAdapter3.LOADING_COMPLETE);
            } else {
                mIsNoData3 = true;
                mNewsAdapter3.setLoadState(mNewsAdapter3.LOADING_END);
            }
        }
        mNewsAdapter3.setDatas(mNewsList3);
    }

    /**
     * 个性化任务全部任务列表调用
     */
    private void getTaskListData4() {

        // Unlike the other three, this request has a single condition, username Equal the stored
        // username, and no status filter. It therefore covers all of the user's tasks whatever
        // their status. It uses mPagenumber4 and is tagged getpageorderby4.
        Dialog.showProgress(mContext, R.string.waiting_loading);

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("pagenumber", String.valueOf(mPagenumber4));
        mParams.put("pagesize", String.valueOf(mPagesize));
        mParams.put("Key", sp.getToken());

        Map<String, Object> mExpressionJson = new HashMap<String, Object>();

        List<String> WhereClausePropertyNames = new ArrayList<String>();
        WhereClausePropertyNames.add("username");


        List<String> WhereClausePropertyValues = new ArrayList<String>();
        WhereClausePropertyValues.add(sp.getUsername());

        List<String> FilterOperators = new ArrayList<String>();
        FilterOperators.add("Equal");

        // Left empty: with one condition there is nothing to join. The other requests send one And
        // for their two conditions.
        List<String> Logicals = new ArrayList<String>();

        mExpressionJson.put("WhereClausePropertyNames", WhereClausePropertyNames);
        mExpressionJson.put("WhereClausePropertyValues", WhereClausePropertyValues);
        mExpressionJson.put("OrderbyPropertyName", "Id");
        mExpressionJson.put("FilterOperators", FilterOperators);

        mExpressionJson.put("OrderByDirection", "Descending");
        mExpressionJson.put("Logicals", Logicals);
        mExpressionJson.put("Shape", null);
        mExpressionJson.put("SpatialRelation", "Contains");

        mParams.put("expressionjson", JSONUtil.toJson(mExpressionJson));

        String mUrl = HttpConfig.getBaseUrlPrefix(mContext, "api/aqusertask/getpageorderby");

        dataRequest.submit(mContext, null, null, "GET",
                "api/aqusertask/getpageorderby4", mUrl, "", HttpStringFactory.onBuildParam(mContext, mParams));
    }

    /**
     * Same code handling as setTaskListData1, applied to list 4. Only code 1000 reaches
     * getTaskListDataSucc4.
     */
    protected void setTaskListData4(String json) {
        Map<String, Object> mData = JSONUtil.toMap(json);

        if (mData.get("code") == null) {
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
            return;
        }
        int code = Integer.valueOf(mData.get("code").toString());
        switch (code) {
            case -999:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            case -2:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            case 1000:
                getTaskListDataSucc4(mData);
                break;
            case -1:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
            default:
                ;
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (mData.get("msg") != null) {
                    Toast.shot(mContext, mData.get("msg").toString());
                }
                break;
        }
    }

    /**
     * Same merge rules as getTaskListDataSucc1, applied to list 4 and its refresh, page and
     * no-data fields.
     */
    @SuppressWarnings("unchecked")
    private void getTaskListDataSucc4(Map<String, Object> mData) {
        List<Map<String, Object>> newsList = (List<Map<String, Object>>) mData.get("result");

        if (mIsRefresh4) {
            mIsRefresh4 = false;
            if (null != swipeRefreshLayout4 && swipeRefreshLayout4.isRefreshing()) {
                swipeRefreshLayout4.setRefreshing(false);
            }
            mNewsList4 = newsList;

            if (newsList.size() == mPagesize) {
                mIsNoData4 = false;
                mNewsAdapter4.setLoadState(mNewsAdapter4.LOADING_COMPLETE);
            } else {
                mIsNoData4 = true;
                mNewsAdapter4.setLoadState(mNewsAdapter4.LOADING_END);
            }
        } else {
            if (mPagenumber4 == 0) {
                mNewsList4 = newsList;
            } else {
                mNewsList4.addAll(newsList);
            }
            if (newsList.size() == mPagesize) {
                mIsNoData4 = false;
                mNewsAdapter4.setLoadState(mNewsAdapter4.LOADING_COMPLETE);
            } else {
                mIsNoData4 = true;
                mNewsAdapter4.setLoadState(mNewsAdapter4.LOADING_END);
            }
        }
        mNewsAdapter4.setDatas(mNewsList4);
    }

    /**
     * 设置头部Tab显示
     */

    private void setUnStudy() {

        // Each of the four helpers sets the selected state on exactly one tab and clears it on the
        // other three. They change only the tabs; switching the page is left to the caller.
        this.mTvTaskUnstudy.setSelected(true);
        this.mTvTaskStudying.setSelected(false);
        this.mTvTaskStudyed.setSelected(false);
        this.mTvTaskAll.setSelected(false);
    }

    private void setStudying() {

        this.mTvTaskUnstudy.setSelected(false);
        this.mTvTaskStudying.setSelected(true);
        this.mTvTaskStudyed.setSelected(false);
        this.mTvTaskAll.setSelected(false);
    }

    private void setStudyed() {

        this.mTvTaskUnstudy.setSelected(false);
        this.mTvTaskStudying.setSelected(false);
        this.mTvTaskStudyed.setSelected(true);
        this.mTvTaskAll.setSelected(false);
    }

    private void setTaskAll() {

        this.mTvTaskUnstudy.setSelected(false);
        this.mTvTaskStudying.setSelected(false);
        this.mTvTaskStudyed.setSelected(false);
        this.mTvTaskAll.setSelected(true);
    }


    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Moves the cursor whenever a page becomes current, whether by swipe or by a tab click
         * through setCurrentItem. The tabs' selected state is set by MyOnClickListener, not here.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // With RELATIVE_TO_SELF, an x value of 1 means one cursor width, which is one tab. On
            // a 1080-pixel screen, going from page 1 to page 3 slides from 270 to 810 pixels.
            // setFillAfter keeps the cursor drawn at its end offset while its layout position
            // stays at the first tab. Starting from prePosition makes each slide begin where the
            // last one ended.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, prePosition, Animation.RELATIVE_TO_SELF, arg0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
            );
            animation.setDuration(100);
            animation.setFillAfter(true);
            mCursor.startAnimation(animation);
            // Updated only after the animation is built, so the start value above still holds the
            // old page.
            prePosition = arg0;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Each tab gets its own instance carrying a fixed index. A click updates the tab highlight
         * for that index, then makes that page current. When the page changes, this triggers
         * onPageSelected to slide the cursor.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                    setUnStudy();
                    break;
                case 1:
                    setStudying();
                    break;
                case 2:
                    setStudyed();
                    break;
                case 3:
                    setTaskAll();
                    break;
                default:
                    break;
            }
            // Runs for every index, including ones the switch above does not match.
            mViewpager.setCurrentItem(index);
        }
    }

    /**
     * 页卡内容
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Serves the prebuilt page views instead of creating new ones. instantiateItem adds the
         * stored view to the pager and returns that same view as the page key, and destroyItem
         * removes it again. Because the views stay in mListViews, a page that is removed and added
         * back keeps its RecyclerView, adapter and listeners.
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

        /**
         * The view is inserted at child index 0 of the pager. The view itself is returned as the
         * key that isViewFromObject is later asked about.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because the key returned from instantiateItem is the page
            // view itself.
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No pager state is saved, and restoreState above ignores what it receives. The pages come
         * only from the views built in initViewPager.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }
}
