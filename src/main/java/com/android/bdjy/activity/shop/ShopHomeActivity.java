/*
 * Shows a two-column grid of courses that loads one page at a time from the
 * "api/aqlesson/getpageorderby" endpoint. getCourseData builds a JSON filter from the page
 * counters and the optional keyword, and submits it through dataRequest. The string listener sends
 * the reply to setCourseData, which checks the code and passes a successful result to
 * getCourseDataSucc to replace or extend mNewsList. Pull-to-refresh, scrolling to the end, and
 * results returned by the search and filter screens all reset or advance mPagenumber before
 * requesting again.
 */
package com.android.bdjy.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.bdjy.R;
import com.android.bdjy.activity.FilterActivity;
import com.android.bdjy.activity.SearchActivity;
import com.android.bdjy.adapter.ShopHomeAdapter;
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
 * 商城首页，分页展示课程列表
 */
public class ShopHomeActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout mLlytSearch;
    private LinearLayout mLlytFilter;
    private LinearLayout mLlytWindow;
    private LinearLayout mWindowTop;
    private LinearLayout mWindowBottom;
    private HorizontalScrollView mHsIndexClass;
    private LinearLayout mLlytIndexClass;
    private RecyclerView mRvNews;
    private ShopHomeAdapter mNewsAdapter;
    /**
     * Zero-based page index sent as "pagenumber"; when it is 0, getCourseDataSucc replaces the
     * list instead of appending to it.
     */
    private int mPagenumber = 0;
    /**
     * Page length; a reply with exactly this many rows (15) means another page may exist.
     */
    private int mPagesize = 15;
    private List<Map<String, Object>> mNewsList = new ArrayList<>();
    /**
     * Set only by pull-to-refresh, so the next successful reply replaces the list and stops the
     * spinner; stopRefresh clears it on failure.
     */
    private boolean mIsRefresh = false;
    /**
     * Set once a page comes back shorter than mPagesize; while true, scrolling to the end requests
     * nothing.
     */
    private boolean mIsNoData = false;
    /**
     * Request codes that onActivityResult uses to tell search results from filter results.
     */
    private final int M_SEARCH = 1001;
    private final int M_FILTER = 1002;
    private GridLayoutManager mLayoutManager;
    /**
     * Lesson-name search text; null leaves the query with only the typeid condition.
     */
    private String mKeyWord = null;
    /**
     * Views must be bound before initData and setListener use them, and the first page is
     * requested only once the listeners exist to handle its reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_home);
        findViewById();
        initData();
        setListener();
        getCourseData();
    }

    @Override
    protected void findViewById() {
        mLlytWindow = (LinearLayout) findViewById(R.id.llyt_window);
        mWindowTop = (LinearLayout) findViewById(R.id.windowTop);
        mLlytSearch = (LinearLayout) findViewById(R.id.llyt_search);
        mLlytFilter = (LinearLayout) findViewById(R.id.llyt_filter);
        mHsIndexClass = (HorizontalScrollView) findViewById(R.id.hs_index_class);
        mLlytIndexClass = (LinearLayout) findViewById(R.id.llyt_index_class);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) findViewById(R.id.rv_news);
        mWindowBottom = (LinearLayout) findViewById(R.id.window_bottom);
    }

    @Override
    protected void initData() {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        // Two items per grid row.
        mLayoutManager = new GridLayoutManager(this,2);
        mRvNews.setLayoutManager(mLayoutManager);
        mNewsAdapter = new ShopHomeAdapter(mContext);
        // 设置底部没有数据时的布局
        View view = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        // The footer view shows the adapter's load state (loading, complete or end) below the
        // items.
        mNewsAdapter.setmFooterView(view);
        mRvNews.setAdapter(mNewsAdapter);
    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 plus mIsRefresh makes getCourseDataSucc replace the cleared list and then
                // stop the spinner.
                mIsRefresh = true;
                mNewsList.clear();
                mNewsAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                getCourseData();
            }
        });

        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Without this guard, every scroll past the last page would request an empty page
                // and raise mPagenumber again.
                if(!mIsNoData){
                    mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
                    mPagenumber++;
                    getCourseData();
                }
            }
        });

        mNewsAdapter.setOnItemClickListener(new ShopHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Map map) {
                // The clicked row's map is passed to the chapter screen as a JSON string.
                ActivityUtil.toActivity(mContext, ChapterHomeActivity.class,
                        JSONUtil.toJson(map));
            }
        });
        // Both clicks go to onClick below, which switches on the view id.
        mLlytSearch.setOnClickListener(this);
        mLlytFilter.setOnClickListener(this);
        // Replies are told apart by params.method; only the course-list endpoint is handled here.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params)
                    throws Exception {
                switch (params.method) {
                    case "api/aqlesson/getpageorderby":
                        setCourseData(data);
                        break;
                }
            }
        });
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params)
                    throws Exception {
                // Any non-string reply counts as a failed load: a toast is shown and the refresh
                // state is cleared.
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_search://搜索
                // The "ShopHomeActivity" argument is passed to the next screen, and its result
                // comes back in onActivityResult with M_SEARCH.
                ActivityUtil.toActivityForResult(mContext, SearchActivity.class,M_SEARCH,"ShopHomeActivity");
                break;
            case R.id.llyt_filter://筛选
                ActivityUtil.toActivityForResult(mContext, FilterActivity.class,M_FILTER,"ShopHomeActivity");
                break;
        }
    }
    // 获取课程列表
    private void getCourseData() {
        // The progress dialog opened here is closed on every failure path in setCourseData.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> mapParamsQuery = new HashMap<String, String>();
        mapParamsQuery.put("pagenumber", String.valueOf(mPagenumber));
        mapParamsQuery.put("pagesize", String.valueOf(mPagesize));
        // The user token goes along with every page request as "Key".
        mapParamsQuery.put("Key", sp.getToken());

        Map<String, Object> mapParams = new HashMap<>();
        List<String> list = new ArrayList<>();
        list.add("typeid");
        // The names, values and operator lists are built in step, so entry i of each belongs
        // together: typeid Equal 1, then, with a keyword, lessonname StringContains the keyword.
        if (mKeyWord != null) {
            list.add("lessonname");
        }
        List<String> wclist = new ArrayList<>();
        wclist.add("1");
        if(mKeyWord != null){
            wclist.add(mKeyWord);
        }
        List<String> fclist = new ArrayList<>();
        fclist.add("Equal");
        if (mKeyWord != null) {
            fclist.add("StringContains");
        }

        // A single "And" joins the typeid condition and the optional keyword condition.
        List<String> ilist = new ArrayList<>();
        ilist.add("And");

        mapParams.put("WhereClausePropertyNames", list);
        mapParams.put("WhereClausePropertyValues", wclist);
        // Rows are sorted by Id in ascending order, so page boundaries stay stable between
        // requests.
        mapParams.put("OrderbyPropertyName", "Id");
        mapParams.put("FilterOperators", fclist);
        mapParams.put("OrderByDirection", "Ascending");
        mapParams.put("Logicals", ilist);
        mapParams.put("Shape", null);
        mapParams.put("SpatialRelation", "Contains");

        // The whole filter goes as one JSON string in the "expressionjson" query parameter.
        mapParamsQuery.put("expressionjson", JSONUtil.toJson(mapParams));

        // GET request; the reply comes back asynchronously through the listeners set up in
        // setListener.
        dataRequest.submit(mContext, null, null, "GET",
                "api/aqlesson/getpageorderby", HttpConfig.getBaseUrlPrefix(
                        mContext, "api/aqlesson/getpageorderby"), "",
                HttpStringFactory.onBuildParam(mContext, mapParamsQuery));
    }

    /**
     * Reads the reply's "code". 1000 is success and goes to getCourseDataSucc; every other code,
     * and a missing code, closes the progress dialog and the refresh state and shows a toast.
     */
    protected void setCourseData(String result) {
        Map map = JSONUtil.toMap(result);
        if (map.get("code") != null) {
            // The code may arrive as a number or a string, so it is parsed through toString.
            int code = Integer.valueOf(map.get("code").toString());
            switch (code) {
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    // The server message is shown only when present; otherwise the failure is
                    // silent apart from the closed dialog.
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
                case 1000:
                    getCourseDataSucc(map);
                    break;
                case -2:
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
            // A reply without "code" is treated as malformed data.
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * Expects "result" to be a list of row maps. On page 0 (refresh, first load or new search) the
     * list is replaced; on later pages the rows are appended.
     */
    private void getCourseDataSucc(Map<String, Object> map) {
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) map.get("result");
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false); // 停止刷新
            }
            mNewsList = dataList;
            // For example, 15 rows returned marks LOADING_COMPLETE and lets loading continue,
            // while 9 rows marks LOADING_END and sets mIsNoData.
            if (dataList.size() == mPagesize) {
                mIsNoData = false;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
            }
        }else {
            if (mPagenumber == 0) {
                // Replacing rather than appending makes sure a new search or filter result does
                // not mix with rows loaded earlier.
                mNewsList = dataList;
            }else {
                mNewsList.addAll(dataList);
            }
            if (dataList.size() == mPagesize) {
                mIsNoData = false;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
            }
        }

        // The adapter receives the current list object after each page, including a list that was
        // swapped out.
        mNewsAdapter.setDatas(mNewsList);
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Cleared here as well, so a later non-refresh page is not treated as a refresh.
        mIsRefresh = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        switch (requestCode) {
            case M_SEARCH:
                if (resultCode == RESULT_OK) {
                    // The "key" extra becomes the lesson-name filter for every request after this
                    // one, including refreshes and later pages.
                    mKeyWord = data.getStringExtra("key");
                    // 新条件从第一页重新加载
                    mPagenumber = 0;
                    getCourseData();
                }
                break;
            case M_FILTER:
                if (resultCode == RESULT_OK) {
                    JSONUtil.toList(data.getStringExtra("videoKey"));
                    JSONUtil.toList(data.getStringExtra("photoKey"));
                    // Restart at page 0 so the reply replaces the current list instead of
                    // appending to it.
                    mPagenumber = 0;
                    getCourseData();
                }
                break;
            default:
                break;
        }
    }
}
