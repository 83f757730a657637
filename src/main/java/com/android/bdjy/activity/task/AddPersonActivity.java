/*
 * Lists every member of the logged-in user's company in a single request, lets the user tick
 * several and returns them as JSON. It follows the course picker, but with no paging or refresh,
 * and it tells members apart by employeeid. Members chosen earlier arrive in "from"; fetched rows
 * are marked ifSelect against them, and tick events add or remove by employeeid.
 */
package com.android.bdjy.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.bdjy.R;
import com.android.bdjy.adapter.AddPaperAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;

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
 * 选择参与人：企业的全部成员，可多选，返回选中成员的列表（data）
 */
public class AddPersonActivity extends BaseActivity {

    private LinearLayout mBtnBack; // 返回
    private RecyclerView mRvNews; // 成员列表
    private Button mBtnOk; // 确定

    private AddPaperAdapter mNewsAdapter;
    // 成员列表数据
    private List mSourceDateList = new ArrayList();
    // 已选的成员（按 employeeid 区分）
    private List mSelectedList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person);
        findViewById();
        initData();
        setListener();
        getMemberData();
    }

    @Override
    protected void findViewById() {
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mRvNews = (RecyclerView) findViewById(R.id.rv_news);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initData() {
        mRvNews.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        mNewsAdapter = new AddPaperAdapter(mContext);
        // No footer is set, so the adapter's row count is just the member count.
        mNewsAdapter.setTextKey("UserName");
        mRvNews.setAdapter(mNewsAdapter);

        // 已选的参与人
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

        // 勾选 / 取消勾选成员
        mNewsAdapter.setOnItemCheckListener(new AddPaperAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(int position, boolean isCheck, Map itemData) {
                // The state is stored in the row's map, so the redraw after the change shows it.
                itemData.put("ifSelect", isCheck ? "true" : "false");
                int index = indexOfSelected(itemData);
                // Add only if absent and remove only if present, keyed by employeeid.
                if (isCheck && index == -1) {
                    mSelectedList.add(itemData);
                } else if (!isCheck && index != -1) {
                    mSelectedList.remove(index);
                }
                mNewsAdapter.notifyDataSetChanged();
            }
        });

        // Only the getall reply is handled; other method names are ignored.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                switch (params.method) {
                    case "api/aqcompanyusers/getall":
                        setMemberData(data);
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
                // An empty selection is refused with a toast.
                if (mSelectedList.isEmpty()) {
                    Toast.shot(mContext, R.string.toast_choose_least);
                    return;
                }
                Intent intent = new Intent();
                // Returns the selection list as JSON, including members from "from" that are not
                // in the fetched list.
                intent.putExtra("data", JSONUtil.toJson(mSelectedList));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    // 成员在已选列表中的位置，没有则为-1
    private int indexOfSelected(Map member) {
        // employeeid values are compared by their String.valueOf text.
        String id = String.valueOf(member.get("employeeid"));
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (id.equals(String.valueOf(((Map) mSelectedList.get(i)).get("employeeid")))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取企业的全部成员
     */
    @SuppressWarnings("unchecked")
    private void getMemberData() {
        Dialog.showProgress(mContext, R.string.waiting_loading);

        Map<String, String> param = new HashMap<>();
        // The user token goes under "Key".
        param.put("Key", sp.getToken());

        // The expression filters companyusername Equal to the stored username, one entry in each
        // parallel list, sorted by Id ascending.
        Map map = new HashMap<>();
        List WhereClausePropertyNames = new ArrayList();
        WhereClausePropertyNames.add("companyusername");
        List WhereClausePropertyValues = new ArrayList();
        WhereClausePropertyValues.add(sp.getUsername());
        List FilterOperators = new ArrayList();
        FilterOperators.add("Equal");
        List Logicals = new ArrayList();
        map.put("WhereClausePropertyNames", WhereClausePropertyNames);
        map.put("WhereClausePropertyValues", WhereClausePropertyValues);
        map.put("OrderbyPropertyName", "Id");
        map.put("FilterOperators", FilterOperators);
        map.put("OrderByDirection", "Ascending");
        map.put("Logicals", Logicals);
        map.put("Shape", null);
        map.put("SpatialRelation", "Contains");

        param.put("expressionjson", JSONUtil.toJson(map));

        // GET request; the reply comes back in onGetString under "api/aqcompanyusers/getall".
        dataRequest.submit(mContext, null, null, "GET",
                "api/aqcompanyusers/getall", HttpConfig.
                        getBaseUrlPrefix(mContext, "api/aqcompanyusers/getall"), "", HttpStringFactory.onBuildParam(mContext, param));
    }

    protected void setMemberData(String s) {
        Map map = JSONUtil.toMap(s);
        // Code 1000 is success; any other code closes the dialog and shows msg if present, and a
        // reply with no code shows a generic error.
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code").toString())) {
                case 1000:
                    getMemberDataSucc(map);
                    break;
                case -999:
                case -1:
                case -2:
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

    /**
     * 获取成员成功，标记已选的成员
     */
    @SuppressWarnings("unchecked")
    private void getMemberDataSucc(Map<String, Object> map) {
        List list = (List) map.get("result");
        for (int i = 0; i < list.size(); i++) {
            Map member = (Map) list.get(i);
            // Members already in the selection come back ticked.
            member.put("ifSelect", indexOfSelected(member) == -1 ? "false" : "true");
        }
        // The whole fetched list replaces what was shown.
        mSourceDateList = list;
        mNewsAdapter.setDatas(mSourceDateList);
    }
}
