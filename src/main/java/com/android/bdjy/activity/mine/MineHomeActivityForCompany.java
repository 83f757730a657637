/*
 * Shows the company user's profile header and a menu of links to other screens. onCreate binds the
 * views, shows the stored username as a placeholder, registers the click and network listeners,
 * then requests the user's record from api/identityuser/getall. The reply goes through setNetData
 * to getNetDataSucc, which saves the first record through sp.setMyInfo, loads the avatar with
 * Glide and sets the displayed name. Returning from the settings screen with RESULT_OK repeats the
 * request so edits show up.
 */
package com.android.bdjy.activity.mine;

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

public class MineHomeActivityForCompany extends BaseActivity {
    /**
     * Request code for the settings screen; it is the only code that onActivityResult reacts to.
     */
    private static final int M_MODIFY_DATA = 4001;

    private LinearLayout mLlytProfile;
    private RoundImageView mIvProfile;
    private TextView mTvName;
    private LinearLayout mLlytVipGo;
    private LinearLayout mLlytFirst;
    private LinearLayout mLlytPwd;
    private LinearLayout mLlytSetting;
    private LinearLayout mLlytMemberManage;
    private LinearLayout mLlytRecord;
    private LinearLayout mLlytInvoiceGet;
    private LinearLayout mLlytChangeName;
    private LinearLayout mWindowBottom;

    /**
     * Hold the last getall result list and its first record; each successful load replaces both.
     */
    private List mMyInfoList = new ArrayList();
    private Map mMyInfoMap = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_home_for_company);
        findViewById();
        initData();
        setListener();
        getNetData();
    }

    @Override
    protected void findViewById() {
        mLlytProfile = (LinearLayout) findViewById(R.id.llyt_profile);
        mIvProfile = (RoundImageView) findViewById(R.id.iv_profile);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mLlytVipGo = (LinearLayout) findViewById(R.id.llyt_vip_go);
        mLlytFirst = (LinearLayout) findViewById(R.id.llyt_first);
        mLlytPwd = (LinearLayout) findViewById(R.id.llyt_pwd);
        mLlytSetting = (LinearLayout) findViewById(R.id.llyt_setting);
        mLlytMemberManage = (LinearLayout) findViewById(R.id.llyt_member_manage);
        mLlytRecord = (LinearLayout) findViewById(R.id.llyt_record);
        mLlytInvoiceGet = (LinearLayout) findViewById(R.id.llyt_invoice_get);
        mLlytChangeName = (LinearLayout) findViewById(R.id.llyt_change_name);
        mWindowBottom = (LinearLayout) findViewById(R.id.window_bottom);
    }

    @Override
    protected void initData() {
        // Placeholder until getNetDataSucc replaces it with NickName or UserName from the server.
        mTvName.setText(sp.getUsername());
    }

    @Override
    protected void setListener() {
        mIvProfile.setOnClickListener(this);
        mLlytVipGo.setOnClickListener(this);
        mTvName.setOnClickListener(this);
        mLlytPwd.setOnClickListener(this);
        mLlytSetting.setOnClickListener(this);
        mLlytMemberManage.setOnClickListener(this);
        mLlytRecord.setOnClickListener(this);
        mLlytInvoiceGet.setOnClickListener(this);
        mLlytChangeName.setOnClickListener(this);
        // Only api/identityuser/getall is routed; replies for any other method fall through the
        // switch unhandled.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                switch (params.method) {
                    case "api/identityuser/getall":
                        setNetData(data);
                        break;
                }
            }
        });
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                // Any other server message shows a generic data-error toast.
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llyt_vip_go:
                ActivityUtil.toActivity(mContext, VipCenterActivity.class);
                break;
            case R.id.llyt_pwd:
                intent = new Intent();
                // Password change reuses ResetActivity, marked by the "from" extra set to
                // IS_CHANGE_PWD.
                intent.putExtra("from", "IS_CHANGE_PWD");
                ActivityUtil.toActivity(mContext, ResetActivity.class, intent);
                break;
            case R.id.llyt_setting:
                // Settings is the only destination opened for a result; coming back with RESULT_OK
                // reloads the profile.
                ActivityUtil.toActivityForResult(mContext, MineSettingActivity.class, M_MODIFY_DATA);
                break;
            case R.id.llyt_record:
                ActivityUtil.toActivity(mContext, RecordListActivityForCompany.class);
                break;
            case R.id.llyt_member_manage:
                ActivityUtil.toActivity(mContext, ManageMemberActivity.class);
                break;
            case R.id.llyt_invoice_get:
                ActivityUtil.toActivity(mContext, InvoiceListActivity.class);
                break;
            case R.id.llyt_change_name:
                ActivityUtil.toActivity(mContext, EnterpriseNameActivity.class);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void getNetData() {

        Dialog.showProgress(mContext, R.string.waiting_loading);

        Map<String, String> param = new HashMap<>();
        param.put("Key", sp.getToken());

        // Query: UserName Equal the value of sp.getUsername(), highest Id first; Logicals holds a
        // single Or here, unlike the member query, which leaves it empty.
        Map map = new HashMap<>();
        List WhereClausePropertyNames = new ArrayList();
        WhereClausePropertyNames.add("UserName");
        List WhereClausePropertyValues = new ArrayList();
        WhereClausePropertyValues.add(sp.getUsername());
        List FilterOperators = new ArrayList();
        FilterOperators.add("Equal");
        List Logicals = new ArrayList();
        Logicals.add("Or");

        map.put("WhereClausePropertyNames", WhereClausePropertyNames);
        map.put("WhereClausePropertyValues", WhereClausePropertyValues);
        map.put("OrderbyPropertyName", "Id");
        map.put("FilterOperators", FilterOperators);
        map.put("OrderByDirection", "Descending");
        map.put("Logicals", Logicals);
        map.put("Shape", null);
        map.put("SpatialRelation", "Contains");

        param.put("expressionjson", JSONUtil.toJson(map));

        //提交服务器
        dataRequest.submit(mContext, null, null, "GET",
                "api/identityuser/getall", HttpConfig.
                        getBaseUrlPrefix(mContext, "api/identityuser/getall"), "", HttpStringFactory.onBuildParam(mContext, param));

    }

    /**
     * 获取数据
     *
     * @param s
     */
    @SuppressWarnings("unchecked")
    protected void setNetData(String s) {
        // Same code handling as the member list: 1000 goes to getNetDataSucc, any other code
        // closes progress and toasts msg when present, and a missing code toasts a generic error.
        Map map = JSONUtil.toMap(s);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code").toString())) {
                case 1000:
                    getNetDataSucc(map);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;

                case -2:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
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

    /**
     * 获取数据成功
     *
     * @param map
     */
    @SuppressWarnings("unchecked")
    private void getNetDataSucc(Map<String, Object> map) {
        // Only the first record is used; an empty result list makes get(0) throw
        // IndexOutOfBoundsException.
        mMyInfoList = (List) map.get("result");
        mMyInfoMap = (Map) mMyInfoList.get(0);

        // The whole record is saved as JSON through sp.setMyInfo before the views are updated.
        sp.setMyInfo(JSONUtil.toJson(mMyInfoMap));
        if (mMyInfoMap.get("Imgurl") != null) {
            // Imgurl is turned into a full address by HttpConfig.getImageUrlPrefix; Glide shows
            // the launcher icon while the image loads.
            String url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(mMyInfoMap.get("Imgurl")));
            Glide.with(mContext)
                    .load(url)
                    .placeholder(R.drawable.ic_launcher_round)
                    .into(mIvProfile);
        }

        // NickName wins when it is present and non-empty; otherwise UserName is shown, so a
        // NickName of "" falls back to UserName. The null check comes first because String.valueOf
        // would print a null NickName as "null".
        if (mMyInfoMap.get("NickName") != null && !"".equals(String.valueOf(mMyInfoMap.get("NickName")))) {
            mTvName.setText(String.valueOf(mMyInfoMap.get("NickName")));
        } else {
            mTvName.setText(String.valueOf(mMyInfoMap.get("UserName")));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first; after that, only M_MODIFY_DATA with RESULT_OK
        // triggers getNetData.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case M_MODIFY_DATA:
                if (resultCode == RESULT_OK) {
                    getNetData();
                }
                break;
        }
    }
}
