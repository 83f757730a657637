/*
 * Shows the logged-in company user's task list with paging, pull-to-refresh, a right-hand filter
 * drawer, and add, edit and delete actions. getTaskListData and getTaskListDataByCondition build a
 * JSON query expression and submit it through dataRequest. Replies come back to one shared
 * listener, which routes them by request method to the list or delete handler. mPagenumber,
 * mIsFiltered, mIsRefresh and mIsNoData decide which query the next page uses and whether results
 * replace or extend mNewsList. A delete keeps the tapped row's position and map until the server
 * confirms, and returning from the add or edit screen reloads the first unfiltered page.
 */
package com.android.bdjy.activity.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.adapter.TaskHomeForCompanyAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.listener.EndlessRecyclerOnScrollListener;
import com.android.bdjy.view.SelectDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.DateUtil;
import org.brisarex.android.util.JSONUtil;

public class TaskHomeActivityForCompany extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRvNews;
    private TextView mTvMytitle;

    private RecyclerView.LayoutManager mLayoutManager;
    private TaskHomeForCompanyAdapter mNewsAdapter;
    /**
     * Zero-based page index sent as pagenumber; set back to 0 by refresh, filter confirm and a
     * return from add/edit, and raised by one for each load-more.
     */
    private int mPagenumber = 0;
    /**
     * A reply with exactly this many rows is taken to mean more pages may exist; any shorter reply
     * marks the list as finished through mIsNoData.
     */
    private int mPagesize = 15;
    /**
     * -1 means no row has been picked for deletion; set together with mPositionMap when a row's
     * terminal button is tapped and read after the delete succeeds.
     */
    private int mPosition = -1;
    /**
     * Row map removed from mNewsList by equality once the server confirms the delete.
     */
    private Map mPositionMap;
    /**
     * Replaced by the reply list when page 0 or a refresh arrives, extended with addAll for later
     * pages.
     */
    private List<Map<String, Object>> mNewsList = new ArrayList<>();
    /**
     * Marks that the pending list request came from pull-to-refresh; cleared on success or by
     * stopRefresh on failure.
     */
    private boolean mIsRefresh = false;
    /**
     * Once set by a short page, onLoadMore sends no further requests until a full page arrives
     * again.
     */
    private boolean mIsNoData = false;
    /**
     * Chooses the query onLoadMore repeats; true only after the confirm button, and cleared by
     * reset, pull-to-refresh and any return from add/edit.
     */
    private boolean mIsFiltered = false;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mBtnOk, mBtnFilter;
    private Button mBtnReset, mBtnConfirm;
    private TextView mTvBegintime, mTvEndtime;
    private SelectDate mSelectDate;
    /**
     * Filter values; a null, empty or placeholder value is left out of the query by addCondition,
     * and mCStatus is filled only by the status radio group.
     */
    private String mCBeginTime, mCEndTime, mCMember, mCStatus;
    private EditText mEtMember;
    private RadioGroup mRgStatus;
    private RadioButton mRbProcessing, mRbProcessed;
    /**
     * Request codes for the add and edit screens; onActivityResult treats both the same and
     * reloads the list.
     */
    public static final int mAddTask = 1001;
    public static final int mEditTask = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_home_for_company);

        // Views must be found first because initData and setListener use them, and setListener
        // registers on the adapter that initData creates, so this order is required; the first
        // request comes last so the response listener already exists when it returns.
        findViewById();
        initData();
        setListener();
        getTaskListData();
    }

    @Override
    protected void findViewById() {
        mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mBtnOk = (LinearLayout) findViewById(R.id.btn_ok);
        mBtnFilter = (LinearLayout) findViewById(R.id.llyt_filter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) findViewById(R.id.rv_news);
        //DrawerLayout
        mTvBegintime = (TextView) findViewById(R.id.tv_begintime);
        mTvEndtime = (TextView) findViewById(R.id.tv_endtime);
        mRgStatus = (RadioGroup) findViewById(R.id.rg_status);
        mRbProcessing = (RadioButton) findViewById(R.id.rb_processing);
        mRbProcessed = (RadioButton) findViewById(R.id.rb_processed);
        mEtMember = (EditText) findViewById(R.id.et_member);
        mBtnReset = (Button) findViewById(R.id.btn_reset);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(mLayoutManager);
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        mNewsAdapter = new TaskHomeForCompanyAdapter(mContext);
        // The footer is handed to the adapter, which shows the loading, complete or end state that
        // the success handler sets.
        View foot = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter.setmFooterView(foot);
        mRvNews.setAdapter(mNewsAdapter);
    }

    @Override
    protected void setListener() {

        mBtnOk.setOnClickListener(this);
        mBtnFilter.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mTvBegintime.setOnClickListener(this);
        mTvEndtime.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the list on screen at once, goes back to page 0 and
                // drops the filter, so it always reloads the unfiltered list even if the drawer
                // still shows conditions.
                mIsRefresh = true;
                mNewsList.clear();
                mNewsAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                mIsFiltered = false;
                getTaskListData();
            }
        });

        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // With mIsNoData set, scrolling to the end sends nothing and the footer stays at
                // its end state; otherwise the page number is raised before the request so the
                // request carries the next page.
                if (!mIsNoData) {
                    mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
                    mPagenumber++;
                    if (mIsFiltered) {
                        getTaskListDataByCondition();
                    } else {
                        getTaskListData();
                    }
                }
            }
        });

        mNewsAdapter.setOnBtnEditClickListener(new TaskHomeForCompanyAdapter.OnBtnEditClickListener() {
            @Override
            public void onBtnEditClick(int position, Map data) {
                // The tapped row is serialised to JSON and passed to the edit screen, and the
                // reply comes back under mEditTask.
                ActivityUtil.toActivityForResult(mContext, EditTaskActivity.class, JSONUtil.toJson(data), mEditTask);
            }
        });

        mNewsAdapter.setOnBtnTerminalClickListener(new TaskHomeForCompanyAdapter.OnBtnTerminalClickListener() {
            @Override
            public void onBtnTerminalClick(int position, Map data) {
                // Position and row are stored before the confirmation dialog appears, because the
                // delete reply handler has no other way to know which row to remove.
                mPosition = position;
                mPositionMap = data;
                delFromTaskList(data);
            }
        });

        mRgStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the label text as the status value; clearCheck during reset reports no
                // matching id, so neither case runs and reset nulls mCStatus itself.
                switch (checkedId) {
                    case R.id.rb_processing:
                        mCStatus = getString(R.string.label_is_processing);
                        break;
                    case R.id.rb_processed:
                        mCStatus = getString(R.string.label_is_processed);
                        break;
                }
            }
        });

        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                // Both list and delete replies arrive here, told apart only by the request's
                // method path; a reply for any other method is ignored.
                switch (params.method) {
                    case "api/aqcompanytask/getpageorderby":
                        setTaskListData(data);
                        break;
                    case "api/aqcompanytask/deletetask":
                        setDelFromTaskListData(data);
                        break;
                }
            }
        });

        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                // Any reply outside the normal string path shows a generic error toast and stops
                // the refresh spinner.
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                ActivityUtil.toActivityForResult(mContext, AddTaskActivity.class, mAddTask);
                break;
            case R.id.llyt_filter:
                // The filter drawer is on the right edge, so the same button opens or closes it
                // depending on its current state.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            //重置
            case R.id.btn_reset:
                // Reset restores the placeholder text and clears every condition but sends no
                // request, so the rows already on screen stay until the next load.
                mTvBegintime.setText(R.string.label_input);
                mTvEndtime.setText(R.string.label_input);
                mRgStatus.clearCheck();
                mEtMember.setText("");
                mCBeginTime = mCEndTime = mCMember = mCStatus = null;
                mIsFiltered = false;
                break;
            //查询按钮
            case R.id.btn_confirm:
                // Dates still showing the placeholder text are copied as-is and later dropped by
                // addCondition; the status was already captured by the radio listener.
                mCBeginTime = mTvBegintime.getText().toString();
                mCEndTime = mTvEndtime.getText().toString();
                mCMember = mEtMember.getText().toString();
                // Page 0 makes the success handler replace mNewsList with the filtered result
                // instead of appending to it.
                mPagenumber = 0;
                mIsFiltered = true;
                getTaskListDataByCondition();
                break;
            case R.id.tv_begintime:
                // The picker opens on today's date formatted yyyy-MM-dd until a begin date has
                // been picked, then on that date; the last argument tells getDate which field to
                // fill.
                getDate(mTvBegintime, (mCBeginTime == null) ? DateUtil.getCurDateStr("yyyy-MM-dd") : mCBeginTime, 2, 1);
                break;
            case R.id.tv_endtime:
                getDate(mTvEndtime, (mCEndTime == null) ? DateUtil.getCurDateStr("yyyy-MM-dd") : mCEndTime, 2, 2);
                break;
        }
    }

    /**
     * Sends one where clause, companyusername Equal the stored username, ordered by Id descending;
     * logicals stays empty because a single clause needs no joining operator.
     */
    private void getTaskListData() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> bindMap = new HashMap<>();
        bindMap.put("pagenumber", String.valueOf(mPagenumber));
        bindMap.put("pagesize", String.valueOf(mPagesize));
        bindMap.put("Key", sp.getToken());

        Map<String, Object> map = new HashMap<>();
        List<String> whereClausePropertyNames = new ArrayList<>();
        whereClausePropertyNames.add("companyusername");
        List<Object> whereClausePropertyValues = new ArrayList<>();
        whereClausePropertyValues.add(sp.getUsername());
        List<String> filterOperators = new ArrayList<>();
        filterOperators.add("Equal");
        List<String> logicals = new ArrayList<>();
        map.put("WhereClausePropertyNames", whereClausePropertyNames);
        map.put("WhereClausePropertyValues", whereClausePropertyValues);
        map.put("OrderbyPropertyName", "Id");
        map.put("FilterOperators", filterOperators);
        map.put("OrderByDirection", "Descending");
        map.put("Logicals", logicals);
        map.put("Shape", null);
        map.put("SpatialRelation", "Contains");
        bindMap.put("expressionjson", JSONUtil.toJson(map));

        // A GET whose reply reaches the shared listener under this method path and is handled by
        // setTaskListData.
        dataRequest.submit(mContext, null, null, "GET", "api/aqcompanytask/getpageorderby",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanytask/getpageorderby"), "",
                HttpStringFactory.onBuildParam(mContext, bindMap));
    }

    /**
     * Starts from the same username clause and adds up to four optional clauses; for example, with
     * only status and member set, names become companyusername, status, membernames, operators
     * become Equal, Equal, Contains, and logicals become And, And.
     */
    private void getTaskListDataByCondition() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> bindMap = new HashMap<>();
        bindMap.put("pagenumber", String.valueOf(mPagenumber));
        bindMap.put("pagesize", String.valueOf(mPagesize));
        bindMap.put("Key", sp.getToken());

        Map<String, Object> map = new HashMap<>();
        List<String> whereClausePropertyNames = new ArrayList<>();
        whereClausePropertyNames.add("companyusername");
        List<Object> whereClausePropertyValues = new ArrayList<>();
        whereClausePropertyValues.add(sp.getUsername());
        List<String> filterOperators = new ArrayList<>();
        filterOperators.add("Equal");
        List<String> logicals = new ArrayList<>();
        addCondition(whereClausePropertyNames, whereClausePropertyValues, filterOperators, logicals, "starttime", mCBeginTime, "GreaterThanOrEqual");
        addCondition(whereClausePropertyNames, whereClausePropertyValues, filterOperators, logicals, "endtime", mCEndTime, "LessThanOrEqual");
        addCondition(whereClausePropertyNames, whereClausePropertyValues, filterOperators, logicals, "status", mCStatus, "Equal");
        addCondition(whereClausePropertyNames, whereClausePropertyValues, filterOperators, logicals, "membernames", mCMember, "Contains");
        map.put("WhereClausePropertyNames", whereClausePropertyNames);
        map.put("WhereClausePropertyValues", whereClausePropertyValues);
        map.put("OrderbyPropertyName", "Id");
        map.put("FilterOperators", filterOperators);
        map.put("OrderByDirection", "Descending");
        map.put("Logicals", logicals);
        map.put("Shape", null);
        map.put("SpatialRelation", "Contains");
        bindMap.put("expressionjson", JSONUtil.toJson(map));

        dataRequest.submit(mContext, null, null, "GET", "api/aqcompanytask/getpageorderby",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanytask/getpageorderby"), "",
                HttpStringFactory.onBuildParam(mContext, bindMap));
    }

    //条件已设置（非空、非“请选择”）时加入查询
    private void addCondition(List<String> names, List<Object> values, List<String> operators, List<String> logicals,
                              String name, String value, String operator) {
        // Skips null, empty and placeholder values, so the date condition drops out when no date
        // has been picked; otherwise all four lists grow together, keeping entry i in each list on
        // the same clause.
        if (TextUtils.isEmpty(value) || value.equals(getString(R.string.label_input))) {
            return;
        }
        // Each added clause appends one And, so logicals always holds one fewer entry than names.
        names.add(name);
        values.add(value);
        operators.add(operator);
        logicals.add("And");
    }

    @SuppressWarnings("unchecked")
    protected void setTaskListData(String json) {
        // Only code 1000 goes on to the success handler; every other code closes the progress
        // dialog, stops the refresh spinner and shows the server's msg when one is present.
        Map result = JSONUtil.toMap(json);
        if (result.get("code") != null) {
            int code = Integer.valueOf(result.get("code").toString());
            switch (code) {
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                case 1000:
                    getTaskListDataSucc(result);
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
            }
        } else {
            // A reply with no code at all gets the generic data-error toast.
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getTaskListDataSucc(Map<String, Object> result) {
        // The rows are read from the result key as a list of maps.
        List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("result");
        // A refresh reply stops the spinner and always replaces the list, whatever page number is
        // stored.
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            mNewsList = list;
            // With a page size of 15, a reply of 15 rows leaves loading open, while 7 rows sets
            // mIsNoData and shows the end footer.
            if (list.size() == mPagesize) {
                mIsNoData = false;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
            }
        } else {
            // Page 0 covers the first load, filter confirm and a return from add/edit, all of
            // which replace the list; later pages are appended.
            if (mPagenumber == 0) {
                mNewsList = list;
            } else {
                mNewsList.addAll(list);
            }
            if (list.size() == mPagesize) {
                mIsNoData = false;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
            }
        }

        mNewsAdapter.setDatas(mNewsList);
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Clearing the flag keeps a later load-more reply from being handled as a refresh.
        mIsRefresh = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void delFromTaskList(final Map data) {

        // Nothing is sent unless the positive button is pressed; cancelling only closes the
        // dialog, and the stored position and row stay set.
        Dialog.showMessage(mContext, getString(R.string.dlg_del_item), getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Dialog.showProgress(mContext, R.string.data_submiting);
                Map<String, String> bindMap = new HashMap<>();
                bindMap.put("Key", sp.getToken());
                // The row's Id value is sent as taskid after String.valueOf turns it into text.
                bindMap.put("taskid", String.valueOf(data.get("Id")));

                dataRequest.submit(mContext, null, null, "GET", "api/aqcompanytask/deletetask",
                        HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanytask/deletetask"), "",
                        HttpStringFactory.onBuildParam(mContext, bindMap));
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected void setDelFromTaskListData(String json) {
        // Same code handling as the list reply, but without stopRefresh, because a delete has
        // nothing to do with the refresh spinner.
        Map result = JSONUtil.toMap(json);
        if (result.get("code") != null) {
            int code = Integer.valueOf(result.get("code").toString());
            switch (code) {
                case -999:
                    Dialog.closeProgress(mContext);
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                case 1000:
                    getDelFromTaskListSucc(result);
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getDelFromTaskListSucc(Map<String, Object> result) {
        // Removes the stored row map from mNewsList and tells the adapter which position was
        // removed; mPosition is not reset afterwards.
        Toast.shot(mContext, R.string.toast_oper_succ);
        if (mPosition != -1) {
            //操作集合
            mNewsList.remove(mPositionMap);
            mNewsAdapter.notifyItemRemoved(mPosition);
        }
    }

    /**
     * A new picker is created on each call and anchored at the bottom of the drawer layout; on
     * submit, type 1 writes the picked day to the begin condition and any other type writes it to
     * the end condition, and the chosen TextView shows the same text.
     */
    private void getDate(final TextView tvDate, String date, int selectType, final int type) {
        mSelectDate = new SelectDate(this, date, selectType);
        mSelectDate.showAtLocation(this.findViewById(R.id.drawer_layout), Gravity.BOTTOM, 0, 0);
        mSelectDate.setOnSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    mCBeginTime = mSelectDate.getDayText();
                    tvDate.setText(mCBeginTime);
                    mSelectDate.dismiss();
                } else {
                    mCEndTime = mSelectDate.getDayText();
                    tvDate.setText(mCEndTime);
                    mSelectDate.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // resultCode is not checked, so returning from add or edit reloads the first unfiltered
        // page even when nothing changed; page 0 makes the reply replace the list.
        switch (requestCode) {
            case mAddTask:
            case mEditTask:
                mPagenumber = 0;
                mIsFiltered = false;
                getTaskListData();
                break;
        }
    }
}
