/*
 * Shows the enterprise name held in the shared preferences helper sp and lets the user change it.
 * On confirm it writes the trimmed text back to sp and closes. Nothing is sent to a server and no
 * result is set for the caller.
 */
package com.android.bdjy.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;

import org.brisarex.android.dialog.Toast;

/**
 * 企业名称
 */
public class EnterpriseNameActivity extends BaseActivity{

    private LinearLayout mLlytWindow;   // 窗口
    private RelativeLayout mWindowTop;  // 横幅
    private LinearLayout mBtnBack;  // 返回
    private TextView mTvMytitle;    // 标题
    private EditText mEtName;   // 输入框
    private LinearLayout mLlytInput;
    private Button mBtnConfirm; // 确定按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_name);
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
        mEtName = (EditText) findViewById(R.id.et_name);
        mLlytInput = (LinearLayout) findViewById(R.id.llyt_input);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initData() {
        // The input starts filled with the stored name, so confirming without edits writes the
        // same value again.
        mEtName.setText(sp.getEnterpriseName());
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.btn_confirm:
                String name = mEtName.getText().toString().trim();
                // The text is trimmed before this test, so an input of only spaces is rejected
                // here and the stored name stays as it was.
                if("".equals(name)){
                    Toast.shot(mContext, R.string.toast_content_check);
                    return;
                }
                // The new name takes effect only through sp. The screen then finishes without
                // calling setResult.
                sp.setEnterpriseName(name);
                Toast.shot(mContext, R.string.toast_oper_succ);
                finish();
                break;
        }
    }
}
