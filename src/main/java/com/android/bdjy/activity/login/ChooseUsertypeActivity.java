/*
 * Lets the user pick a personal or an enterprise account type from a radio group and acts on that
 * pick when confirm is pressed. onCreate binds the views first. setListener then wires the clicks
 * and the radio listener and checks the personal button, so mUsertype starts at "0" and follows
 * the checked id. On confirm, "0" is passed to sp.setCheckUsertype and the screen finishes. "1"
 * hands off to EnterpriseNameActivity through ActivityUtil.toActivityWithClose.
 */
package com.android.bdjy.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.activity.mine.EnterpriseNameActivity;
import com.android.bdjy.base.BaseActivity;

import org.brisarex.android.util.ActivityUtil;

public class ChooseUsertypeActivity extends BaseActivity {

    private LinearLayout mLlytWindow;
    private RelativeLayout mWindowTop;
    private LinearLayout mBtnBack;
    private TextView mTvMytitle;
    private LinearLayout mLlytInput;
    private RadioGroup mRgUsertype;
    private RadioButton mRbPersonal;
    private RadioButton mRbEnterprise;
    private Button mBtnConfirm;

    /**
     * 用户类型（0：个人用户；1：企业用户）
     */
    private String mUsertype = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_usertype);

        // Order matters: setListener dereferences the views that findViewById assigns, so swapping
        // these calls would throw a NullPointerException.
        findViewById();
        initData();
        setListener();
    }


    @Override
    protected void findViewById() {

        mLlytWindow = (LinearLayout) findViewById(R.id.llyt_window);
        mWindowTop = (RelativeLayout) findViewById(R.id.windowTop);
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
        mLlytInput = (LinearLayout) findViewById(R.id.llyt_input);
        mRgUsertype = (RadioGroup) findViewById(R.id.rg_usertype);
        mRbPersonal = (RadioButton) findViewById(R.id.rb_personal);
        mRbEnterprise = (RadioButton) findViewById(R.id.rb_enterprise);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        //选择了个人用户0或企业用户1
        mRgUsertype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_personal maps to "1", including the -1 that RadioGroup
                // reports when its check is cleared.
                if(checkedId == R.id.rb_personal) {
                    mUsertype = "0";
                } else {
                    mUsertype = "1";
                }
            }
        });

        // Checking after the listener is attached makes onCheckedChanged run, so mUsertype is set
        // from the UI rather than only from its "0" initializer.
        mRbPersonal.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.btn_confirm:
                // Only the personal choice records a type here; the enterprise choice records
                // nothing on this screen and moves on to EnterpriseNameActivity.
                if(mUsertype.equals("0")) {
                    sp.setCheckUsertype("0");
                    finish();
                } else {
                    ActivityUtil.toActivityWithClose(mContext, EnterpriseNameActivity.class);
                }
                break;
        }
    }

}
