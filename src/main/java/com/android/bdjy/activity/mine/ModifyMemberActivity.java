/*
 * Edits a member whose record arrives as a JSON string in the "from" intent extra, and sends the
 * changes to the server. onCreate binds the views, fills the form from the parsed map, and only
 * then registers the listeners. As a result, the radio buttons checked during prefill do not fire
 * the gender listener, and initData sets mGender directly instead. mGender is shared state:
 * initData sets it first, the radio listener overwrites it, and modifyMember reads it. The reply
 * comes back through dataRequest to setModifyMember, which either finishes with RESULT_OK or
 * closes the progress dialog and shows the server message.
 */
package com.android.bdjy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.view.RoundImageView;

/**
 * @description: 编辑管理员
 */

public class ModifyMemberActivity extends BaseActivity {

    private LinearLayout mLlytWindow;
    private RelativeLayout mWindowTop;
    private LinearLayout mBtnBack;
    private TextView mTvMytitle;
    private RoundImageView mIvProfile;
    private EditText mEtName;
    private EditText mEtAge;
    private EditText mEtMobile;
    private RadioGroup mRgUsergender;

    private RadioButton mRbMale;
    private RadioButton mRbFemale;

    private Button mBtnOk;


    /**
     * Parsed member record from the "from" extra; it is only read while prefilling the form.
     */
    private Map mUser;
    /**
     * Gender text that gets submitted; it always holds one of the male or female label strings.
     */
    private String mGender;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_member);

        // This order matters: initData writes into views that findViewById must have bound first.
        findViewById();
        initData();
        setListener();
    }


    /**
     * 初始化组件
     */
    @Override
    protected void findViewById() {
        mLlytWindow = findViewById(R.id.llyt_window);
        mWindowTop = findViewById(R.id.windowTop);
        mBtnBack = findViewById(R.id.btn_back);
        mTvMytitle = findViewById(R.id.tv_mytitle);
        mIvProfile = findViewById(R.id.iv_profile);
        mEtName = findViewById(R.id.et_name);
        mEtAge = findViewById(R.id.et_age);
        mEtMobile = findViewById(R.id.et_mobile);
        mRgUsergender = findViewById(R.id.rg_usergender);
        mRbMale = findViewById(R.id.rb_male);
        mRbFemale = findViewById(R.id.rb_female);

        mBtnOk = findViewById(R.id.btn_ok);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        String str = intent.getStringExtra("from");
        // The keys read below (NickName, employeeusername, age, gender) must match the fields of
        // the JSON the caller sends.
        mUser = JSONUtil.toMap(str);

        if (mUser.get("NickName") != null) {
            mEtName.setText(String.valueOf(mUser.get("NickName")));
        }
        if (mUser.get("employeeusername") != null) {
            mEtMobile.setText(String.valueOf(mUser.get("employeeusername")));
        }
        if (mUser.get("age") != null) {
            mEtAge.setText(String.valueOf(mUser.get("age")));
        }
        if (mUser.get("gender") != null) {
            String gender = getString(R.string.label_usergender_male);
            // Only an exact match with the male label checks male; any other non-null value checks
            // female, the same as a missing gender.
            if (gender.equals(String.valueOf(mUser.get("gender")))) {
                mRbMale.setChecked(true);
            } else {
                mRbFemale.setChecked(true);
            }
        } else {
            mRbFemale.setChecked(true);

        }
        // 未设置性别时与选中的"女"保持一致
        mGender = mUser.get("gender") != null
                ? String.valueOf(mUser.get("gender"))
                : getString(R.string.label_usergender_female);

    }
    /**
     * 设置监听器
     */
    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);

        mBtnOk.setOnClickListener(this);

        // Every checkedId other than rb_male maps to the female label.
        mRgUsergender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_male){
                    mGender = getString(R.string.label_usergender_male);
                }else{
                    mGender = getString(R.string.label_usergender_female);
                }
            }
        });

        // 设置异步加载器监听器
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                // Replies are routed by the method path given to submit; only the edit call is
                // handled here, and any other path is ignored.
                String method = params.method;
                switch (method) {
                    case "api/aqcompanyusers/editmyuser": // 编辑成员
                        setModifyMember(data);
                        break;
                }

            }
        });

        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                // Non-standard replies just show the generic data error toast.
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.btn_ok:
                modifyMember();
                break;
        }
    }

    /**
     * Reads the form, shows a progress dialog and sends the edit request. Fields are trimmed but
     * not validated, so an empty name, age or mobile is sent as an empty string. The token and
     * company username come from sp, not from the form.
     */
    private void modifyMember() {
        Dialog.showProgress(mContext, R.string.data_submiting);
        Map<String, String> param = new HashMap<>();
        param.put("Key", sp.getToken());
        param.put("companyusername", sp.getUsername());
        param.put("employeeusername", mEtMobile.getText().toString().trim());
        param.put("fullname", mEtName.getText().toString().trim());
        param.put("employeegender", mGender);
        param.put("employeeage", mEtAge.getText().toString().trim());

        // The path string here is the same one matched in onGetString, so it has to stay in step
        // with that switch.
        dataRequest.submit(
                mContext,
                null,
                null,
                "GET",
                "api/aqcompanyusers/editmyuser",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanyusers/editmyuser"),
                "",
                HttpStringFactory.onBuildParam(mContext, param));

    }
    /**
     * 设置编辑管理员结果
     */
    @SuppressWarnings({"WrongConstant", "StringEquality"})
    protected void setModifyMember(String result) {
        // A reply with no "code" key goes to the generic error toast in the else branch.
        Map<String, Object> resultMap = JSONUtil.toMap(result);

        if (resultMap.get("code") != null) {
            int code = Integer.valueOf(resultMap.get("code").toString());
            // Only 1000 counts as success. Every other code, whether it is -999, -2, -1 or
            // unlisted, closes the progress dialog and shows "msg" when present, otherwise
            // nothing.
            switch (code) {
                case 1000:
                    getModifyMemberSucc(resultMap);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (resultMap.get("msg") != null) {
                        Toast.shot(mContext, resultMap.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (resultMap.get("msg") != null) {
                        Toast.shot(mContext, resultMap.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (resultMap.get("msg") != null) {
                        Toast.shot(mContext, resultMap.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (resultMap.get("msg") != null) {
                        Toast.shot(mContext, resultMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * 编辑管理员成功
     */
    private void getModifyMemberSucc(Map<String, Object> map) {
        // Hands RESULT_OK to the activity that started this one for a result, then closes this
        // screen.
        setResult(RESULT_OK);
        finish();
    }

}
