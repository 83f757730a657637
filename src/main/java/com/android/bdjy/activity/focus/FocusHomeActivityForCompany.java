/*
 * Shows the signed-in user's saved news items as a paged list. The user can pull to refresh,
 * scroll to load more pages, open an item, or remove it from the saved list after confirming.
 * onResume resets to page 0 and requests data. Responses arrive on the shared dataRequest and are
 * routed by API method name to setFocusData or setDelFromFavoriteData. Paging state (mPagenumber,
 * mNewsList, mIsRefresh, mIsNoData) and the remembered delete target (mPosition, mPositionMap) are
 * shared between the click, scroll and response callbacks.
 */
package com.android.bdjy.activity.focus;

import android.content.DialogInterface;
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
import com.android.bdjy.activity.FilterActivity;
import com.android.bdjy.activity.SearchActivity;
import com.android.bdjy.activity.news.NewsDetailActivity;
import com.android.bdjy.activity.news.NewsListActivity;
import com.android.bdjy.adapter.FocusHomeAdapter;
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

public class FocusHomeActivityForCompany extends BaseActivity {

    /**
     * Zero-based page index sent as "pagenumber". It is reset to 0 on resume and on refresh, and
     * incremented by load-more.
     */
    private int mPagenumber = 0;
    /**
     * Used to detect whether more pages may exist: a response with exactly 15 rows leaves paging
     * open, while fewer rows mark the end.
     */
    private int mPagesize = 15;
    private TextView mTvMytitle;
    private LinearLayout mBtnOk;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRvNews;
    private FocusHomeAdapter mNewsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * -1 means no row has been picked for deletion yet. It is set when a row's button is clicked.
     */
    private int mPosition = -1;
    /**
     * Row map removed from mNewsList once the server confirms the delete.
     */
    private Map mPositionMap;

    private List<Map<String, Object>> mNewsList = new ArrayList<>();
    /**
     * True from a pull-to-refresh until its response arrives or stopRefresh runs. It decides which
     * branch getFocusDataSucc takes.
     */
    private boolean mIsRefresh = false;
    /**
     * Set when the last page came back short. While true, scrolling to the end does not request
     * another page.
     */
    private boolean mIsNoData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_home_for_company);
        // Order matters: initData needs the views looked up here, and setListener needs the
        // adapter created in initData.
        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads from the first page; with mPagenumber at 0,
        // getFocusDataSucc replaces the list rather than appending.
        mPagenumber = 0;
        getFocusData();
    }

    @Override
    protected void findViewById() {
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

        mNewsAdapter = new FocusHomeAdapter(mContext);
        // Footer row inflated without a parent and handed to the adapter, which shows the LOADING,
        // LOADING_COMPLETE and LOADING_END states in it.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter.setmFooterView(view);
        mRvNews.setAdapter(mNewsAdapter);
    }

    @Override
    protected void setListener() {
        mBtnOk.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list and shows it empty before the first page is requested again.
                mIsRefresh = true;
                mNewsList.clear();
                mNewsAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                getFocusData();
            }
        });
        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Only requests the next page when the previous one was full; the page number is
                // advanced before the request is sent.
                if (!mIsNoData) {
                    mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
                    mPagenumber++;
                    getFocusData();
                }
            }
        });
        mNewsAdapter.setOnItemClickListener(new FocusHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Map map) {
                ActivityUtil.toActivity(mContext, NewsDetailActivity.class, JSONUtil.toJson(map));
            }
        });
        mNewsAdapter.setOnItemBtnClickListener(new FocusHomeAdapter.OnItemButtonClickListener() {
            @Override
            public void onItemButtonClick(int position, Map map) {
                // The delete response handler receives only the server reply, so the row's
                // position and map are kept here for getDelFromFavoriteSucc.
                mPosition = position;
                mPositionMap = map;
                delFromFavorite(map);
            }
        });
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                // params.method is the API path passed to submit, so each request type lands in
                // its own handler; replies for other methods are ignored.
                switch (params.method) {
                    case "api/aqnewsstore/getpageorderby":
                        setFocusData(data);
                        break;
                    case "api/aqnewsstore/delete":
                        setDelFromFavoriteData(data);
                        break;
                }
            }
        });
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                // Any non-standard reply shows a generic error and stops the pull-to-refresh
                // spinner.
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                ActivityUtil.toActivity(mContext, NewsListActivity.class);
                break;
            case R.id.llyt_filter:
                ActivityUtil.toActivity(mContext, FilterActivity.class);
                break;
            case R.id.llyt_search:
                ActivityUtil.toActivity(mContext, SearchActivity.class);
                break;
        }
    }

    /**
     * 获取用户关注信息
     */
    private void getFocusData() {
        // The progress dialog is closed by the failure branches of setFocusData.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> param = new HashMap<>();
        param.put("pagenumber", String.valueOf(mPagenumber));
        param.put("pagesize", String.valueOf(mPagesize));
        param.put("Key", sp.getToken());
        // Query expression: rows whose username equals the current user, ordered by Id descending
        // so the newest saved items come first. It is serialized to JSON and sent as the
        // "expressionjson" parameter.
        Map<String, Object> expressionMap = new HashMap<>();
        List<String> WhereClausePropertyNamesList = new ArrayList<>();
        WhereClausePropertyNamesList.add("username");
        List<Object> WhereClausePropertyValuesList = new ArrayList<>();
        WhereClausePropertyValuesList.add(sp.getUsername());
        List<Object> FilterOperatorsList = new ArrayList<>();
        FilterOperatorsList.add("Equal");
        // Sent as an empty list alongside the single where clause.
        List<Object> LogicalsList = new ArrayList<>();
        expressionMap.put("WhereClausePropertyNames", WhereClausePropertyNamesList);
        expressionMap.put("WhereClausePropertyValues", WhereClausePropertyValuesList);
        expressionMap.put("OrderbyPropertyName", "Id");
        expressionMap.put("FilterOperators", FilterOperatorsList);
        expressionMap.put("OrderByDirection", "Descending");
        expressionMap.put("Logicals", LogicalsList);
        expressionMap.put("Shape", null);
        expressionMap.put("SpatialRelation", "Contains");
        param.put("expressionjson", JSONUtil.toJson(expressionMap));
        // The method string given here is what onGetString later switches on.
        dataRequest.submit(mContext, null, null, "GET", "api/aqnewsstore/getpageorderby", HttpConfig.getBaseUrlPrefix(mContext, "api/aqnewsstore/getpageorderby"), "", HttpStringFactory.onBuildParam(mContext, param));
    }

    protected void setFocusData(String result) {
        Map map = JSONUtil.toMap(result);
        if (map.get("code") != null) {
            // Code 1000 means success. Any other code closes the progress dialog, ends refreshing
            // and shows the server's "msg" if present. A missing code gives the generic error. A
            // non-numeric code makes Integer.valueOf throw NumberFormatException out of
            // onGetString.
            switch (Integer.valueOf(map.get("code").toString())) {
                case 1000:
                    getFocusDataSucc(map);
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

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Clearing the flag makes the next response take the non-refresh branch of
        // getFocusDataSucc.
        mIsRefresh = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void getFocusDataSucc(Map<String, Object> map) {
        // The parsed "result" list is used directly as mNewsList for the first page, so later
        // pages are appended into this same list.
        List<Map<String, Object>> dataList = (List) map.get("result");

        // After a refresh the list is replaced and the spinner stopped. Example with mPagesize 15:
        // 15 rows give LOADING_COMPLETE and mIsNoData false; 7 rows give LOADING_END and mIsNoData
        // true, so further scrolling loads nothing.
        if (mIsRefresh) {
            mIsRefresh = false;
            if (null != swipeRefreshLayout && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            mNewsList = dataList;
            if (dataList.size() == mPagesize) {
                mIsNoData = false;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
            }
        } else {
            // Page 0 (from onResume) replaces the list, and later pages append. Example: page 0
            // and page 1 each returning 15 rows leave 30 rows, with paging still open.
            if (mPagenumber == 0) {
                mNewsList = dataList;
            } else {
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
        // The adapter is given the whole accumulated list after each successful page.
        mNewsAdapter.setDatas(mNewsList);
    }

    /**
     * 确认后从收藏中删除该条
     */
    private void delFromFavorite(final Map map) {
        // Asks for confirmation first. OK sends a delete request with the token and the row's Id,
        // while Cancel only dismisses the dialog.
        Dialog.showMessage(mContext, getString(R.string.dlg_del_favorite)
                , getString(R.string.btn_ok)
                , getString(R.string.btn_cancel)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Dialog.showProgress(mContext, R.string.data_submiting);
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("Key", sp.getToken());
                        // The server identifies the saved entry by the row's "Id" value, converted
                        // to a string.
                        param.put("id", String.valueOf(map.get("Id")));
                        dataRequest
                                .submit(mContext
                                        , null
                                        , null
                                        , "GET"
                                        , "api/aqnewsstore/delete"
                                        , HttpConfig.getBaseUrlPrefix(mContext, "api/aqnewsstore/delete")
                                        , ""
                                        , HttpStringFactory.onBuildParam(mContext, param));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Uses the same code handling as setFocusData but has no refresh state to reset. Success goes
     * to getDelFromFavoriteSucc.
     */
    protected void setDelFromFavoriteData(String result) {
        Map map = JSONUtil.toMap(result);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code").toString())) {
                case 1000:
                    getDelFromFavoriteSucc(map);
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getDelFromFavoriteSucc(Map<String, Object> map) {
        Toast.shot(mContext, R.string.toast_del_favorite_succ);
        // Removes the remembered row from the list and animates its removal at the remembered
        // position, avoiding a full reload.
        if (mPosition != -1) {
            mNewsList.remove(mPositionMap);
            mNewsAdapter.notifyItemRemoved(mPosition);
        }
    }
}
