/*
 * Shows the signed-in user's task records in two swipeable tabs, each a paged RecyclerView with
 * pull-to-refresh. onCreate binds views, builds both pages and adapters, wires the listeners, then
 * requests page zero of each list. Both requests go through the shared dataRequest handler, whose
 * response listener routes each reply by method name to setNewsData or setNewsData2. On code 1000
 * those replace or extend the tab's list and set its footer state. The first tab filters by
 * username and a status not equal to a string resource; the second filters by username only.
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
import com.android.bdjy.adapter.RecordListForPersonalAdapter;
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
 * 记录
 */
public class RecordListActivityForPersonal extends BaseActivity {

    private LinearLayout mBtnBack;
    private TextView mTvMytitle;
    private LinearLayout llyt_tab;
    private TextView tv_contents, tv_course_introduce;
    private ViewPager viewPager;
    private View cursor;
    private View view1, view2;
    /**
     * Cursor width in pixels, set by initTabs to half the screen width.
     */
    private int bmpW;
    private List<View> viewList;
    /**
     * Index of the page the cursor last moved to; onPageSelected animates from it to the new page.
     */
    private int prePosition;
    private RecyclerView mRvNews,mRvNews2;
    private RecyclerView.LayoutManager mLayoutManager,mLayoutManager2;
    private SwipeRefreshLayout swipeRefreshLayout,swipeRefreshLayout2;
    /**
     * Zero-based page indexes sent as pagenumber for each tab. mPagesize 15 is both the requested
     * size and the threshold that decides whether more pages may exist.
     */
    private int mPagenumber, mPagenumber2, mPagesize = 15;
    /**
     * Rows shown in the first tab. A refresh or page zero replaces this list with the server list,
     * and later pages append to it.
     */
    private List<Map<String, Object>> mNewsList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mNewsList2 = new ArrayList<Map<String, Object>>();
    private RecordListForPersonalAdapter courseHomeAdapter,courseHomeAdapter2;
    /**
     * The mIsRefresh flags mark a pending pull-to-refresh, so the next success replaces the list
     * and stops the spinner. The mIsNoData flags stop load-more once a short page arrives.
     */
    private boolean mIsRefresh = false,mIsRefresh2 = false,mIsNoData = false,mIsNoData2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list_for_personal);

        // Order matters: initViewPager uses viewPager and the tab labels bound here. setListener
        // then attaches to the refresh layouts, RecyclerViews and adapters that initViewPager
        // creates, so initData must run before it.
        findViewById();

        initData();

        setListener();

        // Both tabs request page zero at once, and each call shows the progress dialog.
        getNewsData();
        getNewsData2();
    }

    /*
     * 绑定控件id
	 */
    protected void findViewById() {
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
        tv_contents = (TextView) findViewById(R.id.tv_contents);
        tv_course_introduce = (TextView) findViewById(R.id.tv_course_introduce);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /*
     * 初始化数据
     */
    protected void initData() {
        initTabs();
        initViewPager();
    }

    /*
     * 设置控件监听
     */
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        // Each tab label carries its page index. MyOnClickListener highlights the label and moves
        // the pager to that page.
        tv_contents.setOnClickListener(new MyOnClickListener(0));
        tv_course_introduce.setOnClickListener(new MyOnClickListener(1));

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the shown list, resets to page zero and sets mIsRefresh.
                // getNewsDataSucc then replaces the data and stops the spinner.
                mIsRefresh = true;
                mNewsList.clear();
                courseHomeAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                getNewsData();
            }
        });
        //添加滑动监听器
        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // After a page shorter than mPagesize, mIsNoData stays true until a full page
                // arrives, so reaching the end of the list sends no more requests.
                if (!mIsNoData) {
                    courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING);//加载中
                    // The index is incremented first, so getNewsData sends the next page number.
                    mPagenumber++;
                    getNewsData();
                }
            }
        });
        //点击监听
        courseHomeAdapter.setOnItemClickListener(new RecordListForPersonalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String data) {

            }
        });


        //下拉刷新
        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same refresh sequence as the first tab, applied to the second tab's list, page
                // index and flag.
                mIsRefresh2 = true;
                mNewsList2.clear();
                courseHomeAdapter2.setDatas(mNewsList2);
                mPagenumber2 = 0;
                getNewsData2();
            }
        });
        //添加滑动监听器
        mRvNews2.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Same load-more guard as the first tab, using mIsNoData2 and mPagenumber2.
                if (!mIsNoData2) {
                    courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING);//加载中
                    mPagenumber2++;
                    getNewsData2();
                }
            }
        });
        //点击监听
        courseHomeAdapter2.setOnItemClickListener(new RecordListForPersonalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String data) {

            }
        });


        // One response listener serves both tabs. The method name passed to submit routes each
        // reply, which is why the second tab submits under getpageorderby2.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {

            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                switch (params.method) {
                    case "api/aqusertask/getpageorderby":
                        setNewsData(data);
                        break;
                    case "api/aqusertask/getpageorderby2":
                        setNewsData2(data);
                        break;
                }
            }
        });
        // Any other message from the handler stops both spinners and shows the generic data error
        // toast.
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {

            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                stopRefresh();
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 数据获取
     */
    private void getNewsData() {
        // Builds a paged query for the first tab: page index, page size, the stored token as Key,
        // and a predicate group serialized as JSON into expressionjson.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagenumber", String.valueOf(mPagenumber));
        params.put("pagesize", String.valueOf(mPagesize));
        params.put("Key", sp.getToken());

        // The predicate lists are parallel by position: username Equal the stored username, And
        // status NotEqual the label_record_complete string. Results are ordered by Id ascending.
        Map<String, Object> predicateGroup = new HashMap<String, Object>();
        List<String> whereClausePropertyNames = new ArrayList<String>();
        whereClausePropertyNames.add("username");
        whereClausePropertyNames.add("status");
        List<String> whereClausePropertyValues = new ArrayList<String>();
        whereClausePropertyValues.add(sp.getUsername());
        whereClausePropertyValues.add(getString(R.string.label_record_complete));
        List<String> filterOperators = new ArrayList<String>();
        filterOperators.add("Equal");
        filterOperators.add("NotEqual");
        List<String> logicals = new ArrayList<>();
        logicals.add("And");
        predicateGroup.put("WhereClausePropertyNames", whereClausePropertyNames);
        predicateGroup.put("WhereClausePropertyValues", whereClausePropertyValues);
        predicateGroup.put("OrderbyPropertyName", "Id");
        predicateGroup.put("FilterOperators", filterOperators);
        predicateGroup.put("OrderByDirection", "Ascending");
        predicateGroup.put("Logicals", logicals);
        predicateGroup.put("Shape", null);
        predicateGroup.put("SpatialRelation", "Contains");
        params.put("expressionjson", JSONUtil.toJson(predicateGroup));

        // The method name getpageorderby makes onGetString route the reply to setNewsData.
        dataRequest.submit(mContext, null, null, "GET", "api/aqusertask/getpageorderby",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqusertask/getpageorderby"), "",
                HttpStringFactory.onBuildParam(mContext, params));
    }

    /**
     * 数据返回处理
     */
    @SuppressWarnings("unchecked")
    protected void setNewsData(String result) {
        Map<String, Object> map = JSONUtil.toMap(result);
        // Only code 1000 counts as success. Every other code closes the progress dialog, stops
        // refreshing and shows the server's msg if there is one. A reply with no code shows the
        // generic error toast.
        if (map.get("code") != null) {
            // A code whose text is not an integer makes Integer.valueOf throw
            // NumberFormatException out of this method.
            int status = Integer.valueOf(map.get("code").toString());
            switch (status) {
                case 1000:
                    getNewsDataSucc(map);
                    break;
                case -2:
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
                case -1:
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

    private void getNewsDataSucc(Map<String, Object> map) {
        // result is cast unchecked to a list of row maps and used as is, becoming mNewsList itself
        // on replace.
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("result");
        // A pending refresh always replaces the list, whatever mPagenumber is, and turns off the
        // spinner.
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            mNewsList = list;
            // A full page means more may follow. With mPagesize 15, a page of 15 rows sets
            // LOADING_COMPLETE and keeps load-more enabled; a page of 7 sets LOADING_END and
            // mIsNoData true.
            if (list.size() == mPagesize) {
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);//加载完成
            } else {
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);//没有更多数据
            }
        } else {
            // Outside a refresh, page zero replaces the list and later pages append. For example,
            // pages 0, 1 and 2 of 15 rows each give 45 rows.
            if (mPagenumber == 0) {
                mNewsList = list;
            } else {
                mNewsList.addAll(list);
            }
            if (list.size() == mPagesize) {
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);//加载完成
            } else {
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);//没有更多数据
            }
        }
        // The adapter is handed the current mNewsList, which may be a new list object after a
        // replace.
        courseHomeAdapter.setDatas(mNewsList);
    }

    /**
     * Same query shape as getNewsData, but filtered only by username Equal. Logicals stays empty
     * because there is a single condition.
     */
    private void getNewsData2() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagenumber", String.valueOf(mPagenumber2));
        params.put("pagesize", String.valueOf(mPagesize));
        params.put("Key", sp.getToken());

        Map<String, Object> predicateGroup = new HashMap<String, Object>();
        List<String> whereClausePropertyNames = new ArrayList<String>();
        whereClausePropertyNames.add("username");
        List<String> whereClausePropertyValues = new ArrayList<String>();
        whereClausePropertyValues.add(sp.getUsername());
        List<String> filterOperators = new ArrayList<String>();
        filterOperators.add("Equal");
        List<String> logicals = new ArrayList<String>();
        predicateGroup.put("WhereClausePropertyNames", whereClausePropertyNames);
        predicateGroup.put("WhereClausePropertyValues", whereClausePropertyValues);
        predicateGroup.put("OrderbyPropertyName", "Id");
        predicateGroup.put("FilterOperators", filterOperators);
        predicateGroup.put("OrderByDirection", "Ascending");
        predicateGroup.put("Logicals", logicals);
        predicateGroup.put("Shape", null);
        predicateGroup.put("SpatialRelation", "Contains");
        params.put("expressionjson", JSONUtil.toJson(predicateGroup));

        // The request is tagged getpageorderby2 so onGetString sends the reply to setNewsData2,
        // while the URL prefix is still looked up with getpageorderby.
        dataRequest.submit(mContext, null, null, "GET", "api/aqusertask/getpageorderby2",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqusertask/getpageorderby"), "",
                HttpStringFactory.onBuildParam(mContext, params));
    }

    /**
     * 数据返回处理
     */
    @SuppressWarnings("unchecked")
    protected void setNewsData2(String result) {
        Map<String, Object> map = JSONUtil.toMap(result);
        // Same code handling as setNewsData, except that success goes to getNewsDataSucc2 for the
        // second tab.
        if (map.get("code") != null) {
            int status = Integer.valueOf(map.get("code").toString());
            switch (status) {
                case 1000:
                    getNewsDataSucc2(map);
                    break;
                case -2:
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
                case -1:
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

    private void getNewsDataSucc2(Map<String, Object> map) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("result");
        // Mirrors getNewsDataSucc for the second tab's list, page index, refresh flag and footer
        // state.
        if (mIsRefresh2) {
            mIsRefresh2 = false;
            if (swipeRefreshLayout2 != null && swipeRefreshLayout2.isRefreshing()) {
                swipeRefreshLayout2.setRefreshing(false);
            }
            mNewsList2 = list;
            if (list.size() == mPagesize) {
                mIsNoData2 = false;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_COMPLETE);//加载完成
            } else {
                mIsNoData2 = true;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_END);//没有更多数据
            }
        } else {
            // As in the first tab, page zero replaces the list and each later full or short page
            // is appended.
            if (mPagenumber2 == 0) {
                mNewsList2 = list;
            } else {
                mNewsList2.addAll(list);
            }
            if (list.size() == mPagesize) {
                mIsNoData2 = false;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_COMPLETE);//加载完成
            } else {
                mIsNoData2 = true;
                courseHomeAdapter2.setLoadState(courseHomeAdapter2.LOADING_END);//没有更多数据
            }
        }
        courseHomeAdapter2.setDatas(mNewsList2);
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Clears both tabs' refresh flags and spinners. A failure in either request therefore also
        // stops a refresh pending on the other tab.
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
     * 初始化Tab
     */
    private void initTabs() {
        // Sizes the cursor to half the screen width so it spans one of the two tab labels; on a
        // 1080-pixel-wide screen, bmpW is 540.
        cursor = (View) findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bmpW = dm.widthPixels / 2;
        // The cast requires the cursor's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        lp.width = (bmpW);//设置宽度
        cursor.setLayoutParams(lp);//将设置好的参数set进去
    }

    private void initViewPager() {
        // Inflates layout_contents twice, once per tab, each with its own refresh layout,
        // RecyclerView, adapter and footer. The two pages are then handed to MyPagerAdapter in tab
        // order.
        LayoutInflater mInflater = LayoutInflater.from(this);
        view1 = mInflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view1.findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) view1.findViewById(R.id.rv_news);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));//设置转圈的颜色
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(mLayoutManager);//要调用这个方法，不然没有数据的
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        //初始化适配器
        courseHomeAdapter = new RecordListForPersonalAdapter(mContext);
        // Each adapter gets its own inflated footer, since an Android View can have only one
        // parent at a time.
        View footer = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        courseHomeAdapter.setmFooterView(footer);//设置尾部
        mRvNews.setAdapter(courseHomeAdapter);

        view2 = mInflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.refresh_news);
        mRvNews2 = (RecyclerView) view2.findViewById(R.id.rv_news);
        swipeRefreshLayout2.setColorSchemeColors(Color.parseColor("#999999"));//设置转圈的颜色
        mLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews2.setLayoutManager(mLayoutManager2);//要调用这个方法，不然没有数据的
        mRvNews2.setItemAnimator(new DefaultItemAnimator());
        //初始化适配器
        courseHomeAdapter2 = new RecordListForPersonalAdapter(mContext);
        View footer2 = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        courseHomeAdapter2.setmFooterView(footer2);//设置尾部
        mRvNews2.setAdapter(courseHomeAdapter2);

        // List order fixes the page indexes: 0 is the first tab and 1 the second, matching the
        // indexes given to MyOnClickListener.
        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);

        viewPager.setAdapter(new MyPagerAdapter(viewList));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);

        // Marks the first label as selected to match page 0.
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
     * Holds a fixed page index: 0 selects the first label and any other value selects the second.
     * The pager then moves to that index, and a page change fires onPageSelected to slide the
     * cursor.
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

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
     * 适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Page views in tab order, built once in initViewPager and reused for the whole lifetime
         * of the pager.
         */
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Detaches the page view but keeps it in mListViews, so instantiateItem can add the same
         * view again later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        public int getCount() {
            return mListViews.size();
        }

        /**
         * Adds the stored view to the pager and returns that view as the page key, which
         * isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returns null, so the pager saves no adapter state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * RELATIVE_TO_SELF values are multiples of the cursor's own width, which is half the
         * screen. Moving from page 0 to page 1 therefore translates from 0 to 1 cursor widths,
         * that is, by bmpW pixels.
         */
        public void onPageSelected(int arg0) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, prePosition,
                    Animation.RELATIVE_TO_SELF, arg0,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(100);
            // Fill-after keeps the cursor at its end position, because a view animation does not
            // move the view's real layout position.
            animation.setFillAfter(true);
            cursor.startAnimation(animation);
            // Stored so the next animation starts from where this one ended.
            prePosition = arg0;
        }

    }
}
