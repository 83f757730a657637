/*
 * Loads and shows the signed-in personal user's avatar and display name, and offers rows that open
 * the password, settings, record and test-record screens. onCreate binds views, shows the stored
 * username as a first value, registers listeners and then calls getNetData. getNetData sends a GET
 * to api/identityuser/getall filtered on that username. The reply goes through the method-name
 * check into setNetData. On code 1000 the first record is cached with sp.setMyInfo and rendered,
 * and MineSettingActivity later reads that cache. When settings come back with RESULT_OK, the same
 * fetch runs again so edits show.
 */
package com.android.bdjy.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.activity.login.ResetActivity;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.bumptech.glide.Glide;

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
import org.brisarex.android.view.RoundImageView;

public class MineHomeActivityForPersonal extends BaseActivity {

    // UI references
    private LinearLayout mLlytProfile;
    private RoundImageView mIvProfile;
    private TextView mTvName;
    private LinearLayout mLlytPwd;
    private LinearLayout mLlytSetting;
    private LinearLayout mLlytRecord;
    private LinearLayout mLlytTestRecord;

    /**
     * Holds the "result" list from the last successful load; replaced on each success.
     */
    private List mMyInfoList = new ArrayList();
    /**
     * First record of mMyInfoList; it is written to sp and drives the avatar and name.
     */
    private Map mMyInfoMap = new HashMap();

    /**
     * Request code for the settings screen; onActivityResult matches it to decide whether to
     * reload.
     */
    private static final int M_MODIFY_DATA = 4001;  //修改资料

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_home_for_personal);

        // findViewById must come first because initData and setListener use the view fields;
        // getNetData comes last so the response listener exists before any reply.
        findViewById();
        initData();
        setListener();

        getNetData();
    }

    @Override
    protected void findViewById() {
        mLlytProfile = findViewById(R.id.llyt_profile);
        mIvProfile = findViewById(R.id.iv_profile);
        mTvName = findViewById(R.id.tv_name);
        mLlytPwd = findViewById(R.id.llyt_pwd);
        mLlytSetting = findViewById(R.id.llyt_setting);
        mLlytRecord = findViewById(R.id.llyt_record);
        mLlytTestRecord = findViewById(R.id.llyt_test_record);
    }

    @Override
    protected void initData() {
        // Shown right away and kept if the load fails; getNetDataSucc overwrites it with the
        // nickname or username from the server.
        mTvName.setText(sp.getUsername());
    }

    @Override
    protected void setListener() {
        mIvProfile.setOnClickListener(this);
        mTvName.setOnClickListener(this);
        mLlytPwd.setOnClickListener(this);
        mLlytSetting.setOnClickListener(this);
        mLlytRecord.setOnClickListener(this);
        mLlytTestRecord.setOnClickListener(this);

        // Each reply on dataRequest arrives here, so it is checked by request path and only getall
        // is handled.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                String method = params.method;
                if (method.equals("api/identityuser/getall")) {
                    setNetData(data);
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
            case R.id.llyt_pwd:
                Intent intentPwd = new Intent();
                intentPwd.putExtra("from", "IS_CHANGE_PWD");
                ActivityUtil.toActivity(mContext, ResetActivity.class, intentPwd);
                break;

            case R.id.llyt_setting:
                // Started for a result so that a RESULT_OK return from settings can reload the
                // profile.
                ActivityUtil.toActivityForResult(mContext, MineSettingActivity.class, M_MODIFY_DATA);
                break;

            case R.id.llyt_record:
                ActivityUtil.toActivity(mContext, RecordListActivityForPersonal.class);
                break;

            case R.id.llyt_test_record:
                ActivityUtil.toActivity(mContext, TestRecordListActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the progress dialog; on every non-success path setNetData closes it again.
     */
    private void getNetData() {
        Dialog.showProgress(mContext, R.string.waiting_loading);

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Key", sp.getToken());

        Map expressions = new HashMap();

        // The condition lists are parallel, with index 0 of each describing one clause; here that
        // is UserName Equal <stored username>, ordered by Id descending.
        List whereClausePropertyNames = new ArrayList();
        whereClausePropertyNames.add("UserName");

        List whereClausePropertyValues = new ArrayList();
        whereClausePropertyValues.add(sp.getUsername());  //value

        List filterOperators = new ArrayList();
        filterOperators.add("Equal");   //逻辑

        List logicals = new ArrayList();
        logicals.add("Or");

        expressions.put("WhereClausePropertyNames", whereClausePropertyNames);
        expressions.put("WhereClausePropertyValues", whereClausePropertyValues);
        expressions.put("OrderbyPropertyName", "Id");
        expressions.put("FilterOperators", filterOperators);
        expressions.put("OrderByDirection", "Descending");
        expressions.put("Logicals", logicals);
        expressions.put("Shape", null);
        expressions.put("SpatialRelation", "Contains");

        // The expression map goes out as one JSON string under "expressionjson", next to the token
        // under "Key".
        parameters.put("expressionjson", JSONUtil.toJson(expressions));

        // The path string is also the method name that the response listener compares against.
        dataRequest.submit(mContext, null, null, "GET", "api/identityuser/getall",
                HttpConfig.getBaseUrlPrefix(mContext, "api/identityuser/getall"), "",
                HttpStringFactory.onBuildParam(mContext, parameters));
    }

    /**
     * A reply without "code" shows the generic data-error toast; 1000 leads to getNetDataSucc;
     * every other code, whether -999, -2, -1 or anything else, closes the dialog and shows "msg"
     * if present. Example: {"code":-2,"msg":"x"} closes the dialog and toasts "x".
     */
    protected void setNetData(String responseData) {
        Map responseMap = JSONUtil.toMap(responseData);
        if (responseMap.get("code") != null) {
            int code = Integer.valueOf(responseMap.get("code").toString());
            switch (code) {
                case 1000:
                    getNetDataSucc(responseMap);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                case -2:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                case -1:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;

                default:
                    Dialog.closeProgress(mContext);
                    if (responseMap.get("msg") != null) {
                        Toast.shot(mContext, responseMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * Expects "result" to be a list with at least one record; only element 0 is used.
     */
    private void getNetDataSucc(Map<String, Object> map) {
        mMyInfoList = (List) map.get("result");
        mMyInfoMap = (Map) mMyInfoList.get(0);

        // MineSettingActivity reads this JSON back with sp.getMyInfo to pre-fill its form.
        sp.setMyInfo(JSONUtil.toJson(mMyInfoMap));

        //用户头像
        if (mMyInfoMap.get("Imgurl") != null) {
            // The stored Imgurl goes through HttpConfig.getImageUrlPrefix to build the load
            // address; the launcher icon shows until it loads.
            String profile = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(mMyInfoMap.get("Imgurl")));

            Glide.with(mContext).load(profile).placeholder(R.drawable.ic_launcher_round).into(mIvProfile);
        }

        //用户名
        if (mMyInfoMap.get("NickName") != null && !"".equals(String.valueOf(mMyInfoMap.get("NickName")))) {
            // The nickname wins unless it is null or empty. Example: NickName "" and UserName
            // "abc" shows "abc".
            mTvName.setText(String.valueOf(mMyInfoMap.get("NickName")));
        } else {
            mTvName.setText(String.valueOf(mMyInfoMap.get("UserName")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or back-pressed settings screen returns a non-OK code and leaves this screen
        // as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case M_MODIFY_DATA:  //确定结束，刷新界面
                    getNetData();
                    break;

                default:
                    break;
            }
        }
    }
}
