/*
 * Shows a company user's service records in two swipeable tabs: one lists the user's tasks whose
 * progress is not equal to "100", and the other lists all of the user's tasks. Each tab has its
 * own SwipeRefreshLayout, RecyclerView, adapter, row list, page counter and refresh/no-data flags.
 * Replies for both tabs come back through the single dataRequest string listener, which routes
 * them by method name to setNewsData or setNewsData2. onCreate must look up the views, build the
 * pages and attach listeners before it sends both first-page requests. Tapping a tab title or
 * swiping selects a page, and a cursor half the screen wide slides under the chosen title.
 */
package com.android.bdjy.activity.mine;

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
import com.android.bdjy.adapter.RecordListForCompanyAdapter;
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

/**
 * 服务记录
 */
public class RecordListActivityForCompany extends BaseActivity {

    private LinearLayout mBtnBack;
    private TextView mTvMytitle;
    /**
     * Pull-to-refresh container and list of the first tab. They are found inside view1 in
     * initViewPager, not in the activity layout, so they stay null until initData has run.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRvNews;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecordListForCompanyAdapter courseHomeAdapter;
    /**
     * These fields mirror the first-tab fields one for one and are bound to view2.
     */
    private SwipeRefreshLayout swipeRefreshLayout2;
    private RecyclerView mRvNews2;
    private RecyclerView.LayoutManager mLayoutManager2;
    private RecordListForCompanyAdapter courseHomeAdapter2;

    /**
     * Zero-based page index sent as pagenumber for the first tab. Pull-to-refresh resets it to 0
     * and each load-more increments it.
     */
    private int mPagenumber = 0;
    private int mPagenumber2 = 0;
    /**
     * Page size shared by both tabs. A reply with exactly this many rows (15) is taken to mean
     * more pages may follow.
     */
    private int mPagesize = 15;


    /**
     * Rows shown in the first tab. The reply's own list replaces it on refresh or page 0, and
     * later pages extend it in place.
     */
    private List<Map<String, Object>> mNewsList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mNewsList2 = new ArrayList<Map<String, Object>>();

    /**
     * Set when a pull-to-refresh starts, so the next successful reply replaces the list and hides
     * the spinner. That reply or stopRefresh clears it.
     */
    private boolean mIsRefresh = false;
    private boolean mIsRefresh2 = false;

    /**
     * True once a reply comes back shorter than mPagesize. While it is set, scrolling to the
     * bottom of the first tab sends no more requests.
     */
    private boolean mIsNoData = false;
    private boolean mIsNoData2 = false;

    private LinearLayout llyt_tab;// Tab容器


    private TextView tv_contents;// 待执行的任务
    private TextView tv_course_introduce;// 全部任务

    private ViewPager viewPager;

    private List<View> viewList;// view数组
    private View view1, view2;// 各个页卡
    private View cursor;// 动画图片

    /**
     * Cursor width in pixels, half the screen width, set in initTabs.
     */
    private int bmpW;// 动画图片宽度
    /**
     * Page index the cursor last animated to; the next TranslateAnimation starts from it.
     */
    private int prePosition;// ViewPager 的上一页位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list_for_company);
        findViewById();
        // initData must run before setListener because it creates the swipe layouts, lists and
        // adapters that setListener dereferences.
        initData();
        // Listeners go on before the two first-page requests below, so every reply finds the
        // dataRequest listener already in place.
        setListener();
        // 获取数据
        getNewsData();
        getNewsData2();
    }

    @Override
    protected void findViewById() {
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
        tv_contents = (TextView) findViewById(R.id.tv_contents);
        tv_course_introduce = (TextView) findViewById(R.id.tv_course_introduce);
        // Only the header and tab views live in the activity layout; the two list pages are
        // inflated separately in initViewPager.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        // initTabs sizes the cursor and initViewPager builds both pages with their adapters, which
        // setListener then wires up.
        initTabs();
        initViewPager();
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        // Indexes 0 and 1 match the pager positions of view1 and view2.
        tv_contents.setOnClickListener(new MyOnClickListener(0));
        tv_course_introduce.setOnClickListener(new MyOnClickListener(1));
        // 刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRefresh() {
                // Refresh restarts paging. The list is emptied and shown empty, and the page index
                // returns to 0. The flag makes getNewsDataSucc replace the list and stop the
                // spinner when the reply lands.
                mIsRefresh = true;
                mNewsList.clear();
                courseHomeAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                getNewsData();
            }
        });
        // 列表滚动到底部
        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // After a short page the tab is exhausted and nothing is sent. Otherwise the
                // footer switches to loading and the next page is requested: for example, after
                // pages 0 and 1 have filled 30 rows, mPagenumber becomes 2.
                if (!mIsNoData) {
                    // 底部显示正在加载
                    courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING);
                    mPagenumber++;
                    getNewsData();
                }
            }
        });

        // 列表item的单击监听
        courseHomeAdapter.setOnItemClickListener(new RecordListForCompanyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String name) {
            }
        });


        // 刷新
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRefresh() {
                // Same refresh sequence as the first tab, applied to the second tab's own list,
                // counter and flag.
                mIsRefresh2 = true;
                mNewsList2.clear();
                courseHomeAdapter2.setDatas(mNewsList2);
                mPagenumber2 = 0;
                getNewsData2();
            }
        });
        // 列表滚动到底部
        mRvNews2.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Load-more for the second tab, gated by its own no-data flag.
                if (!mIsNoData2) {
                    // 底部显示正在加载
                    courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING);
                    mPagenumber2++;
                    getNewsData2();
                }
            }
        });

        // 列表item的单击监听
        courseHomeAdapter2.setOnItemClickListener(new RecordListForCompanyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String name) {
            }
        });

        // One listener serves both tabs. The method name passed to submit is what this switch
        // matches, so each request must use the name its case label expects.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                switch (params.method) {

                    // 待执行的任务
                    case "api/aqcompanytask/getpageorderby":
                        setNewsData(data);
                        break;

                    // 全部任务
                    case "api/aqcompanytask/getpageorderby2":
                        setNewsData2(data);
                        break;

                }
            }
        });
        // Any other message from the handler, for either request, stops refreshing on both tabs
        // and shows the generic data error toast. params is not inspected here.
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                stopRefresh();
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 关闭页面
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 准备数据
     */
    private void getNewsData() {
        // A progress dialog is shown for every request, including each load-more page.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        // 准备请求参数
        Map<String, String> params = new HashMap<String, String>();
        // Paging values and the token travel as plain parameters; the filter travels as a JSON
        // string under expressionjson.
        params.put("pagenumber", String.valueOf(mPagenumber));// 页码
        params.put("pagesize", String.valueOf(mPagesize));// 尺寸
        params.put("Key", sp.getToken());
        // 要序列化的查询对象
        Map<String, Object> json = new HashMap<>();

        //添加过滤条件
        List<String> WhereClausePropertyNamesList = new ArrayList<>();
        // Query for the first tab: companyusername Equal the stored username, And progress
        // NotEqual "100". The names, values and operators lists pair by index, and the single
        // Logicals entry joins the two conditions.
        WhereClausePropertyNamesList.add("companyusername");
        WhereClausePropertyNamesList.add("progress");

        List<String> WhereClausePropertyValuesList = new ArrayList<>();
        WhereClausePropertyValuesList.add(sp.getUsername());
        WhereClausePropertyValuesList.add("100");

        List<String> FilterOperatorsList = new ArrayList<>();
        FilterOperatorsList.add("Equal");
        FilterOperatorsList.add("NotEqual");

        List<String> LogicalsList = new ArrayList<>();
        LogicalsList.add("And");


        json.put("WhereClausePropertyNames", WhereClausePropertyNamesList);
        json.put("WhereClausePropertyValues", WhereClausePropertyValuesList);
        // Rows are requested sorted by Id ascending.
        json.put("OrderbyPropertyName", "Id");

        json.put("FilterOperators", FilterOperatorsList);
        json.put("OrderByDirection", "Ascending");
        json.put("Logicals", LogicalsList);
        json.put("Shape", null);
        json.put("SpatialRelation", "Contains");
        // 组装json数据
        params.put("expressionjson", JSONUtil.toJson(json));
        // The method name here is the case label that routes the reply to setNewsData.
        dataRequest.submit(mContext, null, null, "GET", "api/aqcompanytask/getpageorderby", HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanytask/getpageorderby"), "", HttpStringFactory.onBuildParam(mContext, params));
    }

    /**
     * 处理返回的数据
     */
    @SuppressWarnings("unchecked")
    protected void setNewsData(String result) {
        // Reply contract: code 1000 means success, with rows under result. Any other code shows
        // msg when present, and a reply without a code shows the generic error. A non-numeric code
        // throws NumberFormatException out of this method.
        Map<String, Object> map = JSONUtil.toMap(result);
        if (map.get("code") != null) {
            int code = Integer.valueOf(map.get("code").toString());
            switch (code) {
                case 1000:
                    this.getNewsDataSucc(map);
                    break;
                // The -2, -1, -999 and default branches all do the same thing: close the dialog,
                // stop refreshing and toast msg if present.
                case -2:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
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
     * 结果处理
     */
    private void getNewsDataSucc(Map<String, Object> map) {
        // The parsed result list becomes the tab's list object itself, so later addAll calls grow
        // it in place.
        List<Map<String, Object>> newsList = (List<Map<String, Object>>) map.get("result");


        // 数据处理
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            mNewsList = newsList;
            // Example: 15 rows equals mPagesize, so the footer offers more and load-more stays
            // enabled. A reply of 7 or 0 rows marks the end and blocks further requests.
            if (newsList.size() == mPagesize) { // 底部显示上拉加载
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
            } else { // 底部显示加载完成，没有更多数据
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
            }

        } else {
            // Normal reply: page 0 replaces the list, as on the first load from onCreate, and
            // later pages append.
            if (mPagenumber == 0) {
                mNewsList = newsList;
            } else {
                mNewsList.addAll(newsList);
            }
            if (newsList.size() == mPagesize) { // 底部显示上拉加载
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
            } else { // 底部显示加载完成，没有更多数据
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
            }
        }
        // The adapter always receives the current list, after either a replace or an append.
        courseHomeAdapter.setDatas(mNewsList);
    }


    /**
     * 准备数据
     */
    private void getNewsData2() {
        // Same request flow as getNewsData, using the second tab's page counter.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        // 准备请求参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagenumber", String.valueOf(mPagenumber2));// 页码
        params.put("pagesize", String.valueOf(mPagesize));// 尺寸
        params.put("Key", sp.getToken());
        // 要序列化的查询对象
        Map<String, Object> json = new HashMap<>();

        //添加过滤条件
        List<String> WhereClausePropertyNamesList = new ArrayList<>();
        // The second tab's query has one condition, companyusername Equal the stored username, so
        // FilterOperators has one entry and Logicals stays empty.
        WhereClausePropertyNamesList.add("companyusername");

        List<String> WhereClausePropertyValuesList = new ArrayList<>();
        WhereClausePropertyValuesList.add(sp.getUsername());

        List<String> FilterOperatorsList = new ArrayList<>();
        FilterOperatorsList.add("Equal");

        List<String> LogicalsList = new ArrayList<>();


        json.put("WhereClausePropertyNames", WhereClausePropertyNamesList);
        json.put("WhereClausePropertyValues", WhereClausePropertyValuesList);
        json.put("OrderbyPropertyName", "Id");

        json.put("FilterOperators", FilterOperatorsList);
        json.put("OrderByDirection", "Ascending");
        json.put("Logicals", LogicalsList);
        json.put("Shape", null);
        json.put("SpatialRelation", "Contains");
        // 组装json数据
        params.put("expressionjson", JSONUtil.toJson(json));
        // The method name getpageorderby2 routes the reply to setNewsData2, while the URL prefix
        // is looked up with the first endpoint's name.
        dataRequest.submit(mContext, null, null, "GET", "api/aqcompanytask/getpageorderby2", HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanytask/getpageorderby"), "", HttpStringFactory.onBuildParam(mContext, params));
    }

    /**
     * 处理返回的数据
     */
    @SuppressWarnings("unchecked")
    protected void setNewsData2(String result) {
        // Same code handling as setNewsData, with successes passed to getNewsDataSucc2.
        Map<String, Object> map = JSONUtil.toMap(result);
        if (map.get("code") != null) {
            int code = Integer.valueOf(map.get("code").toString());
            switch (code) {
                case 1000:
                    this.getNewsDataSucc2(map);
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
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
     * 结果处理
     */
    private void getNewsDataSucc2(Map<String, Object> map) {
        // Same replace-or-append logic as getNewsDataSucc, applied to the second tab's list,
        // counter, flags and adapter.
        List<Map<String, Object>> newsList = (List<Map<String, Object>>) map.get("result");


        // 数据处理
        if (mIsRefresh2) {
            mIsRefresh2 = false;
            if (swipeRefreshLayout2 != null && swipeRefreshLayout2.isRefreshing()) {
                swipeRefreshLayout2.setRefreshing(false);
            }
            mNewsList2 = newsList;
            if (newsList.size() == mPagesize) { // 底部显示上拉加载
                mIsNoData2 = false;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_COMPLETE);
            } else { // 底部显示加载完成，没有更多数据
                mIsNoData2 = true;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_END);
            }

        } else {
            if (mPagenumber2 == 0) {
                mNewsList2 = newsList;
            } else {
                mNewsList2.addAll(newsList);
            }
            if (newsList.size() == mPagesize) { // 底部显示上拉加载
                mIsNoData2 = false;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_COMPLETE);
            } else { // 底部显示加载完成，没有更多数据
                mIsNoData2 = true;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_END);
            }
        }
        courseHomeAdapter2.setDatas(mNewsList2);
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Clears refresh state on both tabs at once, because the callers do not say which request
        // failed. The null checks cover a call made before initViewPager has built the layouts.
        mIsRefresh = false;
        mIsRefresh2 = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (swipeRefreshLayout2 != null) {
            swipeRefreshLayout2.setRefreshing(false);
        }
    }


    /**
     * 初始化Tabs
     */
    private void initTabs() {
        cursor = (View) findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        // 获取分辨率宽度
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cursor spans one of two equal tabs; for example, a 1080 px wide screen gives bmpW
        // 540.
        bmpW = dm.widthPixels / 2;
        // The cast requires the cursor's parent to be a RelativeLayout; any other parent type
        // would throw ClassCastException here.
        RelativeLayout.LayoutParams paramsTab = (RelativeLayout.LayoutParams) cursor.getLayoutParams(); //取cursor当前的布局参数
        paramsTab.width = bmpW;// 宽度设为屏幕宽度的一半
        cursor.setLayoutParams(paramsTab);//使设置好的布局参数应用到cursor

    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        LayoutInflater mInflater = getLayoutInflater();
        mInflater = LayoutInflater.from(this);

        // Both pages inflate the same layout, so their views are looked up inside view1 and view2
        // rather than through the activity. This gives each tab its own instances.
        view1 = mInflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view1.findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) view1.findViewById(R.id.rv_news);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(mLayoutManager);
        // 设置item动画
        mRvNews.setItemAnimator(new DefaultItemAnimator());

        // Each adapter gets its own footer view, because a single view can have only one parent
        // and cannot appear in two lists.
        courseHomeAdapter = new RecordListForCompanyAdapter(mContext);
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        courseHomeAdapter.setmFooterView(footView);
        //初始化adapter
        mRvNews.setAdapter(courseHomeAdapter);


        view2 = mInflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.refresh_news);
        mRvNews2 = (RecyclerView) view2.findViewById(R.id.rv_news);
        swipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews2.setLayoutManager(mLayoutManager2);
        // 设置item动画
        mRvNews2.setItemAnimator(new DefaultItemAnimator());

        courseHomeAdapter2 = new RecordListForCompanyAdapter(mContext);
        View footView2 = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        courseHomeAdapter2.setmFooterView(footView2);
        //初始化adapter
        mRvNews2.setAdapter(courseHomeAdapter2);

        // List order fixes the pager positions: view1 is page 0 and view2 is page 1, matching the
        // tab click indexes.
        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);
        viewPager.setAdapter(new MyPagerAdapter(viewList));

        // setCurrentItem(0) and setContents put the pager and the tab highlight in the same start
        // state. The cursor starts at offset 0, which matches prePosition's initial value of 0.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
        setContents();
    }

    private void setContents() {
        tv_contents.setSelected(true);
        tv_course_introduce.setSelected(false);
    }

    private void setCourseIntroduce() {
        tv_contents.setSelected(false);
        tv_course_introduce.setSelected(true);
    }

    /**
     * Handles a tab title click: it updates which title is selected and moves the pager to the
     * fixed index given at construction.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (index == 0) {
                setContents();
            } else {
                setCourseIntroduce();
            }
            viewPager.setCurrentItem(index);
        }

    }

    /**
     * Pager adapter over a fixed list of prebuilt page views, where each page object is the view
     * itself.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Adds the prebuilt view into the pager and returns it as the page key, which
         * isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No pager state is saved or restored; onCreate rebuilds the pages.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * Slides the cursor horizontally in units of its own width, from prePosition to position.
         * For example, moving from page 0 to page 1 shifts it 1 × 540 = 540 px right on a 1080 px
         * screen. fillAfter keeps the cursor at the end point, since the animation does not move
         * its layout, and prePosition records that point for the next change.
         */
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, prePosition, Animation.RELATIVE_TO_SELF, position, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0);
            prePosition = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(100);
            cursor.startAnimation(animation);
        }
    }
}
