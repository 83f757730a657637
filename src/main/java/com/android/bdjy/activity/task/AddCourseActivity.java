/*
 * Shows a paged list of training courses, lets the user tick several and returns the ticked ones
 * as JSON. Courses chosen earlier arrive in "from" and seed mSelectedList; each fetched page is
 * marked ifSelect by matching its Id against that list, and tick events add or remove entries by
 * Id. Pull-to-refresh resets to page 0, and scrolling to the end asks for the next page while more
 * may exist. Replies arrive through dataRequest, routed by method name to setCourseData.
 */
package com.android.bdjy.activity.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
 * 选择培训课程：分页的课程列表，可多选，返回选中课程的列表（data）
 */
public class AddCourseActivity extends BaseActivity {

    private LinearLayout mBtnBack; // 返回
    private SwipeRefreshLayout swipeRefreshLayout; // 下拉刷新
    private RecyclerView mRvNews; // 课程列表
    private Button mBtnOk; // 确定

    private AddPaperAdapter mNewsAdapter;
    // 课程列表数据
    private List mSourceDateList = new ArrayList();
    // 已选的课程（按 Id 区分）
    private List mSelectedList = new ArrayList();
    /**
     * Pages count from 0; a refresh goes back to 0.
     */
    private int mPagenumber = 0;  // 当前页码
    /**
     * A reply with fewer rows than this marks the last page (see getCourseDataSucc).
     */
    private int mPagesize = 15;   // 每页条数
    // 是否正在刷新
    private boolean mIsRefresh = false;
    // 是否没有更多数据
    private boolean mIsNoData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course);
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
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initData() {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        mRvNews.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        mNewsAdapter = new AddPaperAdapter(mContext);
        mNewsAdapter.setTextKey("lessonname");
        // The footer is inflated without a parent; the adapter shows it as an extra last row for
        // the load state.
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter.setmFooterView(footView);
        mRvNews.setAdapter(mNewsAdapter);

        // 已选的课程
        if (getIntent().getStringExtra("from") != null) {
            List list = JSONUtil.toList(getIntent().getStringExtra("from"));
            if (list != null) {
                mSelectedList = list;
            }
        }
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag tells the success handler to stop the refresh spinner.
                mIsRefresh = true;
                mSourceDateList.clear();
                mNewsAdapter.setDatas(mSourceDateList);
                mPagenumber = 0;
                getCourseData();
            }
        });

        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // After the last page has arrived, mIsNoData stops further requests; the page
                // number is raised before the request is sent.
                if (!mIsNoData) {
                    mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
                    mPagenumber++;
                    getCourseData();
                }
            }
        });

        // 勾选 / 取消勾选课程
        mNewsAdapter.setOnItemCheckListener(new AddPaperAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(int position, boolean isCheck, Map itemData) {
                // The new state is written into the row's own map, so rebinding shows it and a
                // returned selection carries it.
                itemData.put("ifSelect", isCheck ? "true" : "false");
                int index = indexOfSelected(itemData);
                // Add only if absent and remove only if present, so repeated events for one course
                // leave the list unchanged.
                if (isCheck && index == -1) {
                    mSelectedList.add(itemData);
                } else if (!isCheck && index != -1) {
                    mSelectedList.remove(index);
                }
                mNewsAdapter.notifyDataSetChanged();
            }
        });

        // Replies are matched by the method name given to submit; other methods are ignored.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                switch (params.method) {
                    case "api/aqlesson/getpageorderby":
                        setCourseData(data);
                        break;
                    default:
                        break;
                }
            }
        });

        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.btn_ok:
                // At least one course must be ticked before returning.
                if (mSelectedList.isEmpty()) {
                    Toast.shot(mContext, R.string.toast_choose_least);
                    return;
                }
                Intent intent = new Intent();
                // The result is the whole selection list as JSON, including courses from "from"
                // that were not on any loaded page.
                intent.putExtra("data", JSONUtil.toJson(mSelectedList));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    // 课程在已选列表中的位置，没有则为-1
    private int indexOfSelected(Map course) {
        // Ids are compared by their String.valueOf text, so both sides must print the same for a
        // match.
        String id = String.valueOf(course.get("Id"));
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (id.equals(String.valueOf(((Map) mSelectedList.get(i)).get("Id")))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取课程列表（分页）
     */
    @SuppressWarnings("unchecked")
    private void getCourseData() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> params = new HashMap<>();
        // The page number and page size go as plain parameters, with the user token under "Key".
        params.put("pagenumber", String.valueOf(mPagenumber));
        params.put("pagesize", String.valueOf(mPagesize));
        params.put("Key", sp.getToken());

        // The expression has empty filter lists and sorts by Id ascending, so it asks for every
        // course one page at a time.
        Map m = new HashMap();
        m.put("WhereClausePropertyNames", new ArrayList());
        m.put("WhereClausePropertyValues", new ArrayList());
        m.put("OrderbyPropertyName", "Id");
        m.put("FilterOperators", new ArrayList());
        m.put("OrderByDirection", "Ascending");
        m.put("Logicals", new ArrayList());
        m.put("Shape", null);
        m.put("SpatialRelation", "Contains");
        params.put("expressionjson", JSONUtil.toJson(m));

        // This GET is answered asynchronously in the onGetString listener, keyed by
        // "api/aqlesson/getpageorderby".
        dataRequest.submit(mContext, null, null, "GET", "api/aqlesson/getpageorderby",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqlesson/getpageorderby"), "",
                HttpStringFactory.onBuildParam(mContext, params));
    }

    protected void setCourseData(String result) {
        Map datas = JSONUtil.toMap(result);
        // Only code 1000 counts as success; every other code closes the dialog, stops refreshing
        // and shows msg if there is one, and a reply with no code shows a generic error.
        if (datas.get("code") != null) {
            switch (Integer.valueOf(datas.get("code").toString())) {
                case 1000:
                    getCourseDataSucc(datas);
                    break;
                case -999:
                case -1:
                case -2:
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (datas.get("msg") != null) {
                        Toast.shot(mContext, datas.get("msg").toString());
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
     * 获取课程成功，标记已选的课程
     */
    @SuppressWarnings("unchecked")
    private void getCourseDataSucc(Map<String, Object> datas) {
        List list = (List) datas.get("result");
        for (int i = 0; i < list.size(); i++) {
            Map course = (Map) list.get(i);
            // Rows already in the selection come back ticked, so the choice survives paging and
            // refreshes.
            course.put("ifSelect", indexOfSelected(course) == -1 ? "false" : "true");
        }
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        // Page 0, whether the first load or a refresh, replaces the list; later pages are
        // appended.
        if (mPagenumber == 0) {
            mSourceDateList = list;
        } else {
            mSourceDateList.addAll(list);
        }
        // A full page may have more after it: with 15 rows the footer goes back to idle, and with
        // 7 it shows the end and onLoadMore stops asking.
        if (list.size() == mPagesize) {
            mIsNoData = false;
            mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
        } else {
            mIsNoData = true;
            mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
        }
        mNewsAdapter.setDatas(mSourceDateList);
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        mIsRefresh = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
