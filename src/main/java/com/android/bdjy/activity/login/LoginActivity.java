/*
 * Phone-and-password login screen. Text watchers keep flags on whether the phone and password
 * inputs look valid. Pressing login validates again and shows a progress dialog. It then either
 * stores the device id through sp or opens GrantActivity, and posts the phone, the MD5 of the
 * password, that id and a fixed verify code to api/identityuser/RemoteLogin through dataRequest.
 * The reply reaches the string listener, which passes only RemoteLogin replies to setLogin.
 * setLogin reads the numeric code: 1000 goes to loginSucc, which saves credentials and the token
 * and opens a home screen chosen by the returned type. Registration and password reset both open
 * RgsActivity and differ only in the "from" extra.
 */
package com.android.bdjy.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.activity.GrantActivity;
import com.android.bdjy.activity.HomeActivityForCompany;
import com.android.bdjy.activity.HomeActivityForPersonal;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.util.PhoneInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.MD5Util;
import org.brisarex.android.util.StringUtil;
import org.brisarex.android.util.ValidateUtil;

public class LoginActivity extends BaseActivity {
    private final String TAG = LogUtil.makeLogTag(LoginActivity.class);

    private LinearLayout btn_back;

    private EditText et_phone, et_pwd;//电话、密码
    private Button btn_login;//登录按钮

    private TextView tv_rgs, tv_forget;//注册、忘记密码

    /**
     * Written only by the two text watchers and read only by setEnableBtnConfirm; login()
     * validates on its own and ignores them.
     */
    private boolean isPhoneIn = false, isPwdIn = false;//是否输入正常电话号码、密码

    /**
     * Static and protected, so it is reachable from this package and subclasses; onCreate
     * overwrites it with the most recently created instance.
     */
    protected static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the layout is inflated, so the reference exists even if a later step in
        // onCreate fails.
        instance = this;
        setContentView(R.layout.activity_login);

        findViewById();
        initData();
        setListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.btn_login://登录
                login();
                break;
            case R.id.tv_rgs://注册
                Intent intent = new Intent();
                intent.putExtra("from", "IS_REGISTER");
                ActivityUtil.toActivity(mContext, RgsActivity.class, intent);
                break;
            case R.id.tv_forget://忘记密码
                // Same target as registration; besides the different "from" value, it also
                // forwards the trimmed phone currently typed, which may be empty.
                Intent intent2 = new Intent();
                intent2.putExtra("from", "IS_RESET_PWD");
                intent2.putExtra("phone", et_phone.getText().toString().trim());
                ActivityUtil.toActivity(mContext, RgsActivity.class, intent2);
                break;
        }
    }


    @Override
    protected void findViewById() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_rgs = (TextView) findViewById(R.id.tv_rgs);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
    }

    @Override
    protected void initData() {

        // Prefills the phone box with the username that loginSucc stores, which is the trimmed
        // phone from the last successful login.
        if(!"".equals(sp.getUsername())) {
            et_phone.setText(sp.getUsername());
        }
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_rgs.setOnClickListener(this);
        tv_forget.setOnClickListener(this);

        //输入手机号监控
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Both ValidateUtil checks must pass. The warning toast fires only when the text
                // is exactly 11 characters and still invalid, so a 10-character partial entry
                // clears the flag silently.
                if (ValidateUtil.isMobileNumber(s.toString()) && ValidateUtil.isMobileUnsigned(s.toString())) {
                    isPhoneIn = true;
                } else {
                    if (s.length()==11) {
                        Toast.shot(mContext, R.string.toast_check_phone);
                    }
                    isPhoneIn = false;
                }
            }
        });

        //输入密码监控
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Measures the untrimmed text, while login() trims first. For example, "12345 "
                // sets the flag here, but login() sees "12345" (length 5) and rejects it.
                if (s.length() >= 6) {
                    isPwdIn = true;
                } else {
                    isPwdIn = false;
                }
            }
        });

        //Http连接获得字符串数据
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                // One listener serves every request made through dataRequest, so replies are
                // filtered by the method name the request was submitted with.
                if("api/identityuser/RemoteLogin".equals(params.method)) {
                    setLogin(data);
                }
            }
        });

        //Http连接获得其他消息回调，相当于报错
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    //设置按钮是否可点击
    protected void setEnableBtnConfirm() {
        // Enabled either when both watcher flags hold, or when the trimmed phone is exactly 11
        // characters and the trimmed password is at least 6. The second branch does not check the
        // phone format: "00000000000" with "abcdef" still enables the button.
        if ((isPhoneIn && isPwdIn) || (et_phone.getText().toString().trim().length() == 11
                && et_pwd.getText().toString().trim().length() >= 6)) {
            btn_login.setEnabled(true);
        } else {
            btn_login.setEnabled(false);
        }
    }

    //-------------------------------------登陆--------------------------------------------
    private void login() {
        // The dialog opens before validation, so every early return below must close it. Each one
        // also re-enables the login button.
        Dialog.showProgress(mContext, R.string.waiting_logining);

        String phone = et_phone.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            Toast.shot(mContext, R.string.toast_login_phone);
            btn_login.setEnabled(true);
            Dialog.closeProgress(mContext);
            return;
        } else if (!ValidateUtil.isMobileNumber(et_phone) || !ValidateUtil.isMobileUnsigned(et_phone)) {
            Toast.shot(mContext, R.string.toast_check_phone);
            btn_login.setEnabled(true);
            Dialog.closeProgress(mContext);
            return;
        } else if (StringUtil.isEmpty(pwd)) {
            Toast.shot(mContext, R.string.toast_login_pwd);
            btn_login.setEnabled(true);
            Dialog.closeProgress(mContext);
            return;
        } else if (pwd.length() < 6) {
            Toast.shot(mContext, R.string.toast_check_pwd);
            btn_login.setEnabled(true);
            Dialog.closeProgress(mContext);
            return;
        }

        //if has not android.Manifest.permission.READ_PHONE_STATE >> Grant
        if(GrantActivity.hasPermission(mContext, android.Manifest.permission.READ_PHONE_STATE))
            sp.setIMEI(PhoneInfoUtils.getImeiOrMeid(mContext));
        else
            ActivityUtil.toActivity(mContext, GrantActivity.class);



        Map<String, String> params = new HashMap<String, String>();
        // Both fields are read and trimmed again, giving the same values as phone and pwd above.
        // The password leaves only as its MD5 digest, the "ip" key carries the stored device id,
        // and verifycode is always "0".
        params.put("username", et_phone.getText().toString().trim());//username就是Phone！！！
        params.put("Pwd", MD5Util.md5(et_pwd.getText().toString().trim()));
        params.put("ip", sp.getIMEI());
        params.put("verifycode", "0");

        // The call returns before the reply arrives. The result comes back through the listeners
        // registered in setListener, which must therefore have run before any login.
        dataRequest.submit(mContext, null, null, "POST", "api/identityuser/RemoteLogin", HttpConfig.getBaseUrlPrefix(mContext, "api/identityuser/RemoteLogin"), "",
                HttpStringFactory.onBuildParam(mContext, params));
    }

    protected void setLogin(String json) {
        // A missing "code" key takes the else branch. A non-numeric code makes Integer.valueOf
        // throw a NumberFormatException inside the listener.
        Map<String, String> map = JSONUtil.toSimpleMap(json);

        if (map.get("code") != null) {
            int code = Integer.valueOf(map.get("code"));
            switch (code) {
                case 1000://成功
                    loginSucc(map);
                    break;
                // The codes -1, -2 and -999 are handled identically: re-enable the button, close
                // the dialog and toast the server's msg if present. The default branch closes the
                // dialog and shows msg but leaves the button state unchanged.
                case -1:
                    btn_login.setEnabled(true);
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -2:
                    btn_login.setEnabled(true);
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                case -999:
                    btn_login.setEnabled(true);
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg"));
                    }
                    break;
            }
        } else {
            btn_login.setEnabled(true);
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void loginSucc(Map<String, String> map) {
        // The saved password is the MD5 digest, matching what was sent. The token and type are
        // copied from the reply as-is, so a missing key passes null.
        sp.setLoginStatus(true);
        sp.setAutoLogin(true);
        sp.setUsername(et_phone.getText().toString().trim());
        sp.setPassword(MD5Util.md5(et_pwd.getText().toString().trim()));
        sp.setToken(map.get("token"));
        // 0 表示个人，     1 表示企业
        sp.setCheckUsertype(map.get("type"));
        closeInput();

        // "0".equals tolerates a null type. Only exactly "0" opens the personal home; any other
        // value, null included, opens the company home.
        if("0".equals(sp.getCheckUsertype())) {
            ActivityUtil.toActivityWithClose(mContext, HomeActivityForPersonal.class);
        } else {
            ActivityUtil.toActivityWithClose(mContext, HomeActivityForCompany.class);
        }
    }



    //密码星号方式显示
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Holds the source reference rather than a copy, so length() follows later edits. charAt
         * ignores the index and always returns '*'.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }
            public char charAt(int index) {
                return '*';
            }
            public int length() {
                return mSource.length();
            }
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }
}
