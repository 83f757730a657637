/*
 * Lists the current user's invoice records page by page and opens the add and edit screens.
 * getFocusData asks api/aqreceiptrecord/getpageorderby for page mPagenumber of mPagesize rows
 * whose companyname equals the stored username, newest Id first. setFocusData checks the reply
 * code, and getFocusDataSucc replaces or extends mNewsList and tells the adapter whether more
 * pages may exist. Pull-to-refresh and a successful return from either child screen restart at
 * page 0, while scrolling to the end asks for the next page until a short page sets mIsNoData.
 */
package com.android.bdjy.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.adapter.InvoiceListAdapter;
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
 * 开票记录
 */
public class InvoiceListActivity extends BaseActivity {

    /**
     * Request codes for the add and edit screens. onActivityResult treats both alike and reloads
     * page 0 when the child returns RESULT_OK.
     */
    private static final int M_ADD_INVOICE = 3001;
    private static final int M_EDIT_INVOICE = 3002;
    private LinearLayout btn_back;
    private TextView mTvMytitle;
    private LinearLayout mBtnOk;
    private RecyclerView mRvNews;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView.LayoutManager mLayoutManager;//recyclerview的线性布局管理器
    /**
     * Pages count from 0, and getFocusData sends this value as pagenumber.
     */
    private int mPagenumber = 0;//页码
    /**
     * A reply with exactly this many rows means another page may follow; a shorter reply marks the
     * end.
     */
    private int mPagesize = 15;//每页显示的数据条数
    private InvoiceListAdapter mNewsAdapter;//适配器
    private int mPosition = -1;//位置

    private Map mPositionMap;
    private List<Map<String, Object>> mNewsList = new ArrayList<>();//数据源

    /**
     * Set by pull-to-refresh so that getFocusDataSucc knows to stop the spinner. It is cleared on
     * both success and failure.
     */
    private boolean mIsRefresh = false;//是否是刷新
    /**
     * Becomes true once a page comes back shorter than mPagesize. onLoadMore then stops asking for
     * more.
     */
    private boolean mIsNoData = false;//是否是没有数据了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);
        findViewById();
        initData();
        setListener();
        // The first page is requested only after setListener, so the reply handler is already
        // registered.
        getFocusData();
    }

    @Override
    protected void findViewById() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
        mBtnOk = (LinearLayout) findViewById(R.id.btn_ok);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) findViewById(R.id.rv_news);
    }

    @Override
    protected void initData() {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(mLayoutManager);
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        //设置适配器
        mNewsAdapter = new InvoiceListAdapter(mContext);
        View footview = LayoutInflater.from(InvoiceListActivity.this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter.setmFooterView(footview);
        mRvNews.setAdapter(mNewsAdapter);

    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        //刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh = true;
                // The list is emptied on screen at once, before the new first page arrives.
                mNewsList.clear();
                mNewsAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                getFocusData();
            }
        });
        //加载更多
        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onLoadMore() {
                // Because of this guard, reaching the end after a short page sends no request. The
                // page number is raised before the request, so the reply falls into the append
                // branch of getFocusDataSucc.
                if (!mIsNoData) {
                    // 正在加载
                    mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
                    mPagenumber++;
                    getFocusData();
                }
            }
        });

        //适配器的item点击事件
        mNewsAdapter.setOnItemClickListener(new InvoiceListAdapter.OnItemClickListener() {
            // The tapped record goes to EditInvoiceActivity as a JSON string, which that screen
            // parses back into a map to fill its inputs.
            @Override
            public void onItemClick(int position, Map data) {
                //编辑发票
                ActivityUtil.toActivityForResult(mContext, EditInvoiceActivity.class, JSONUtil.toJson(data), M_EDIT_INVOICE);
            }
        });


        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                // Replies are routed by the method name passed to submit in getFocusData.
                switch (params.method) {
                    case "api/aqreceiptrecord/getpageorderby"://获取开票记录
                        setFocusData(data);
                        break;
                }
            }
        });
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams param) throws Exception {
                // Failures that skip onGetString still stop the pull-to-refresh spinner.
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
            case R.id.btn_ok:
                //新增开票信息
                ActivityUtil.toActivityForResult(mContext, AddInvoiceActivity.class, M_ADD_INVOICE);
                break;
        }
    }


    /**
     * 分页获取开票记录
     */
    private void getFocusData() {

        // Every call shows the progress dialog, including refresh and load-more requests.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> data = new HashMap<String, String>();
        data.put("pagenumber", String.valueOf(mPagenumber));
        data.put("pagesize", String.valueOf(mPagesize));
        data.put("Key", sp.getToken());
        //构建查询表达式
        Map<String, Object> map = new HashMap<>();
        // The three lists are matched by index: entry 0 of each gives companyname, the stored
        // username and Equal. Logicals stays empty because there is only one condition to join.
        List<String> whereClausePropertyNames = new ArrayList<>();
        whereClausePropertyNames.add("companyname");
        List<String> whereClausePropertyValues = new ArrayList<>();
        whereClausePropertyValues.add(sp.getUsername());
        List<String> filterOperators = new ArrayList<>();
        filterOperators.add("Equal");
        ArrayList<String> logicals = new ArrayList<>();
        map.put("WhereClausePropertyNames", whereClausePropertyNames);
        map.put("WhereClausePropertyValues", whereClausePropertyValues);
        // Rows are sorted by Id in descending order, so page 0 holds the highest Ids.
        map.put("OrderbyPropertyName", "Id");
        map.put("FilterOperators", filterOperators);
        map.put("OrderByDirection", "Descending");
        map.put("Logicals", logicals);
        map.put("Shape", null);
        map.put("SpatialRelation", "Contains");
        // The whole query map travels as one JSON string under expressionjson, next to the paging
        // values and the token.
        data.put("expressionjson", JSONUtil.toJson(map));
        dataRequest.submit(mContext,
                null,
                null, "GET",
                "api/aqreceiptrecord/getpageorderby",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqreceiptrecord/getpageorderby"),
                "",
                HttpStringFactory.onBuildParam(mContext, data));
    }

    protected void setFocusData(String result) {
        Map map = JSONUtil.toMap(result);
        // Codes are handled as on the edit screen, except that every failure branch also calls
        // stopRefresh.
        if (map.get("code") == null) {
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
            return;
        }
        int code = Integer.valueOf(map.get("code").toString());
        switch (code) {
            case 1000:
                getFocusDataSucc(map);
                break;
            case -999:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (map.get("msg") != null)
                    Toast.shot(mContext, map.get("msg").toString());
                break;
            case -2:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (map.get("msg") != null)
                    Toast.shot(mContext, map.get("msg").toString());
                break;
            case -1:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (map.get("msg") != null)
                    Toast.shot(mContext, map.get("msg").toString());
                break;
            default:
                Dialog.closeProgress(mContext);
                stopRefresh();
                if (map.get("msg") != null)
                    Toast.shot(mContext, map.get("msg").toString());
                break;
        }
    }

    /**
     * 获取到的数据
     */
    private void getFocusDataSucc(Map<String, Object> resultMap) {

        List<Map<String, Object>> result = (List<Map<String, Object>>) resultMap.get("result");
        // A refresh always replaces the list with the reply.
        if (mIsRefresh) {//刷新
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            mNewsList = result;
            // With mPagesize 15, a reply of 15 rows keeps loading enabled, while 9 rows sets
            // mIsNoData and shows the end footer. A last page of exactly 15 rows leads to one more
            // request, which returns fewer rows.
            if (result.size() == mPagesize) {
                mIsNoData = false;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
            }
        } else {//不是刷新
            // Outside a refresh, page 0 (the first load, or a reload after add or edit) replaces
            // the list, and later pages are appended.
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
        // The adapter is handed the whole list on every reply, not just the new rows.
        mNewsAdapter.setDatas(mNewsList);
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Clearing mIsRefresh keeps a later load-more reply from being treated as a refresh.
        mIsRefresh = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case M_ADD_INVOICE:
            case M_EDIT_INVOICE:
                if (resultCode == RESULT_OK) {//操作成功
                    // This reload does not set mIsRefresh, so it goes through the page-0 branch of
                    // getFocusDataSucc, which replaces the list.
                    mPagenumber = 0;
                    getFocusData();
                }
                break;
        }
    }

}
