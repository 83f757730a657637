/*
 * Runs three password flows on one screen, chosen by the "from" intent extra: setting a password
 * during registration, resetting one with a verification code, or changing one using the old
 * password. initData adapts the title and the old-password row to the mode, and clickButton
 * validates the two new-password fields before posting to the matching endpoint. Every response
 * comes back through the single string listener set in setListener, which dispatches on
 * params.method to a parser. Each success path stores the MD5 of the new password and then sends a
 * login request, and a successful login stores the token and user type and opens the home screen
 * for that type.
 */
package com.android.bdjy.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.activity.HomeActivityForCompany;
import com.android.bdjy.activity.HomeActivityForPersonal;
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
import org.brisarex.android.util.MD5Util;

/**
 * 重置密码界面
 */
public class ResetActivity extends BaseActivity {
    // 用户输入的短信验证码，由服务器校验
    private String localCaptcha = "";
    // 标题
    private TextView mTvMytitle;
    // 返回按钮
    private LinearLayout btn_back;
    // 原密码布局
    private LinearLayout mLlytOriginalPwd;
    // 原密码输入框
    private EditText mEtOriginalPwd;
    // 新密码输入框
    private EditText mEtNewPwd;
    // 确认密码输入框
    private EditText mEtConfirmPwd;
    // 确认按钮
    private Button btn_confirm;

    /**
     * Holds the "from" extra; initData and clickButton both switch on it, so the layout shown and
     * the request sent stay in step, with any unrecognised value taking the change-password path
     * in both.
     */
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        // Views must be bound first, because initData writes to the title and the old-password row
        // and setListener attaches handlers to the buttons.
        findViewById();
        initData();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back button leaves the screen without sending any request.
                closeInput();
                finish();
                break;
            case R.id.btn_confirm:
                clickButton();
                break;
            default:
                break;
        }
    }

    @Override
    protected void findViewById() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        mLlytOriginalPwd = (LinearLayout) findViewById(R.id.llyt_original_pwd);
        mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
        mEtOriginalPwd = (EditText) findViewById(R.id.et_original_pwd);
        mEtNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        mEtConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        mFrom = getIntent().getStringExtra("from");

        switch (mFrom) {
            case "IS_SET_PWD":
                // 设置密码
                mTvMytitle.setText(R.string.title_set_pwd);
                mLlytOriginalPwd.setVisibility(View.GONE);
                // The code is read only in the set and reset modes, so in change mode localCaptcha
                // keeps its initial empty string and is never sent.
                localCaptcha = getIntent().getStringExtra("localCaptcha");
                break;
            case "IS_RESET_PWD":
                // 重置密码
                mTvMytitle.setText(R.string.title_reset_pwd);
                mLlytOriginalPwd.setVisibility(View.GONE);
                localCaptcha = getIntent().getStringExtra("localCaptcha");
                break;
            case "IS_CHANGE_PWD":
            // Any mode value other than the two above shows the old-password row, which changePwd
            // reads.
            default:
                // 修改密码
                mTvMytitle.setText(R.string.title_change_pwd);
                mLlytOriginalPwd.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        // One listener receives the replies of all four endpoints; its case labels repeat the
        // method strings passed to dataRequest.submit in this class, so renaming an endpoint means
        // changing both places.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {

            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                switch (params.method) {
                    case "api/identityuser/RemoteRegist":
                        setRegister(data);
                        break;
                    case "api/identityuser/ResetPassword":
                        setResetPwd(data);
                        break;
                    case "api/identityuser/ChangePassword":
                        setChangePwd(data);
                        break;
                    case "api/identityuser/RemoteLogin":
                        setLogin(data);
                        break;
                    default:
                        break;
                }
            }
        });

        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {

            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                // Any other kind of reply gets the same generic error toast, whichever request
                // caused it.
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // Registration sends the username and type from sp, the value of sp.getIMEI() as "ip", and
        // the code taken from the intent.
        Map<String, String> map = new HashMap<>();
        map.put("username", sp.getUsername());
        // Only the MD5 of the trimmed password is sent; the success handler recomputes the same
        // hash from the field so the stored value matches.
        map.put("Pwd", MD5Util.md5(mEtNewPwd.getText().toString().trim()));
        map.put("ip", sp.getIMEI());
        map.put("type", sp.getCheckUsertype());
        map.put("verifycode", localCaptcha);

        dataRequest.submit(mContext, null, null, "POST",
                "api/identityuser/RemoteRegist",
                HttpConfig.getBaseUrlPrefix(mContext,
                        "api/identityuser/RemoteRegist"),
                "", HttpStringFactory.onBuildParam(mContext, map));
    }

    /**
     * 处理注册信息
     */
    protected void setRegister(String message) {
        // Only code 1000 counts as success; -999, -2, -1 and every other code just toast the
        // server's "msg" when it is present, and a reply without "code" shows the generic error,
        // e.g. {"code":"1000"} calls rgsSucc while {"code":"-2","msg":"x"} toasts "x".
        Map<String, String> map = JSONUtil.toSimpleMap(message);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code"))) {
                case 1000:
                    // 数据请求成功
                    rgsSucc();
                    break;
                case -999:
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -2:
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -1:
                default:
                    // 数据请求失败
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
            }
        } else {
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * 注册成功
     */
    private void rgsSucc() {
        // The hash is saved through sp.setPassword before login() runs, because login() reads the
        // password back with sp.getPassword().
        sp.setPassword(MD5Util.md5(mEtNewPwd.getText().toString().trim()));
        login();
    }

    /**
     * 处理点击
     */
    private void clickButton() {
        // Both fields are trimmed and must each be at least six characters before they are
        // compared, e.g. "abc12" fails the length check, while "abc123" and " abc123" pass and
        // match.
        String newPwd = mEtNewPwd.getText().toString().trim();
        if (newPwd.length() < 6) {
            Toast.shot(mContext, R.string.toast_check_pwd);
            return;
        }

        String confirmPwd = mEtConfirmPwd.getText().toString().trim();
        if (confirmPwd.length() < 6) {
            Toast.shot(mContext, R.string.toast_check_pwd);
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            Toast.shot(mContext, R.string.toast_check_pwd_twice);
            return;
        }

        // Runs only after validation passes, so each request builder can assume the new password
        // is at least six characters.
        switch (mFrom) {
            case "IS_SET_PWD":
                // 设置密码
                register();
                break;
            case "IS_RESET_PWD":
                // 重置密码
                resetPwd();
                break;
            case "IS_CHANGE_PWD":
            default:
                // 修改密码
                changePwd();
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        // Unlike registration, the reset request carries no ip or type, only the username, the
        // hashed new password and the code.
        Map<String, String> map = new HashMap<>();
        map.put("username", sp.getUsername());
        map.put("Pwd", MD5Util.md5(mEtNewPwd.getText().toString().trim()));
        map.put("verifycode", localCaptcha);
        dataRequest.submit(mContext, null, null, "POST",
                "api/identityuser/ResetPassword",
                HttpConfig.getBaseUrlPrefix(mContext,
                        "api/identityuser/ResetPassword"),
                "", HttpStringFactory.onBuildParam(mContext, map));
    }

    /**
     * 处理重置密码信息
     */
    protected void setResetPwd(String message) {
        // Same code handling as setRegister: only 1000 moves on to resetPwdSucc, other codes only
        // toast "msg" when present.
        Map<String, String> map = JSONUtil.toSimpleMap(message);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code"))) {
                case 1000:
                    // 数据请求成功
                    resetPwdSucc();
                    break;
                case -999:
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -2:
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -1:
                default:
                    // 数据请求失败
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
            }
        } else {
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * 重置密码成功
     */
    private void resetPwdSucc() {
        // Stores the new hash first so the login that follows uses the new password.
        sp.setPassword(MD5Util.md5(mEtNewPwd.getText().toString().trim()));
        login();
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        Map<String, String> map = new HashMap<>();
        // The change request authenticates with the token under "Key" plus the MD5 of the old
        // password, and sends no verification code.
        map.put("Key", sp.getToken());
        map.put("username", sp.getUsername());
        map.put("oldPwd", MD5Util.md5(mEtOriginalPwd.getText().toString().trim()));
        map.put("Pwd", MD5Util.md5(mEtNewPwd.getText().toString().trim()));
        dataRequest.submit(mContext, null, null, "POST",
                "api/identityuser/ChangePassword",
                HttpConfig.getBaseUrlPrefix(mContext,
                        "api/identityuser/ChangePassword"),
                "", HttpStringFactory.onBuildParam(mContext, map));
    }

    /**
     * 处理修改密码信息
     */
    protected void setChangePwd(String message) {
        // Same code handling as the other parsers; only code 1000 reaches changePwdSucc.
        Map<String, String> map = JSONUtil.toSimpleMap(message);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code"))) {
                case 1000:
                    // 数据请求成功
                    changePwdSucc();
                    break;
                case -999:
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -2:
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -1:
                default:
                    // 数据请求失败
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
            }
        } else {
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * 修改密码成功
     */
    private void changePwdSucc() {
        // As in the other success paths, the new hash is saved before logging in again with it.
        sp.setPassword(MD5Util.md5(mEtNewPwd.getText().toString().trim()));
        login();
    }

    /**
     * 登录
     */
    private void login() {
        // Progress is shown while the login request is pending; all three success paths converge
        // here.
        Dialog.showProgress(mContext, R.string.waiting_logining);
        Map<String, String> map = new HashMap<>();
        map.put("username", sp.getUsername());
        // The password sent is the hash just saved, and verifycode is the fixed string "0" since
        // no code is entered for this login.
        map.put("Pwd", sp.getPassword());
        map.put("ip", sp.getIMEI());
        map.put("verifycode", "0");
        dataRequest.submit(mContext, null, null, "POST",
                "api/identityuser/RemoteLogin",
                HttpConfig.getBaseUrlPrefix(mContext, "api/identityuser/RemoteLogin"),
                "", HttpStringFactory.onBuildParam(mContext, map));
    }

    /**
     * 处理登录信息
     */
    protected void setLogin(String message) {
        // Only code 1000 passes the whole parsed map on, because loginSucc needs its "token" and
        // "type" entries.
        Map<String, String> map = JSONUtil.toSimpleMap(message);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code"))) {
                case 1000:
                    // 数据请求成功
                    loginSucc(map);
                    break;
                case -999:
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -2:
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -1:
                default:
                    // 数据请求失败
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
            }
        } else {
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * 登录成功
     */
    private void loginSucc(Map<String, String> map) {
        // Marks the session as logged in with auto-login on, and the "type" from the reply
        // replaces whatever type was stored before, which decides the home screen below.
        sp.setLoginStatus(true);
        sp.setAutoLogin(true);
        sp.setToken(map.get("token"));
        sp.setCheckUsertype(map.get("type"));
        enterHome();
    }

    /**
     * 进入首页
     */
    private void enterHome() {
        closeInput();
        Intent i = new Intent();
        // Clearing the task and starting a new one means the back key from the home screen cannot
        // return to this or earlier login screens.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the exact string "0" opens the personal home screen; any other value, null
        // included, opens the company home screen.
        if("0".equals(sp.getCheckUsertype()))
        {i.setClass(mContext, HomeActivityForPersonal.class);}
        else {i.setClass(mContext, HomeActivityForCompany.class);}
        startActivity(i);
        // This screen is finished as well, after the home screen has been started.
        finish();
    }


}
