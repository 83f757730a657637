/*
 * Runs the launch screen: it holds the splash layout for 1500 ms, records the screen size, then
 * decides where the user goes next. After the delay, autoLogin sends a first-time or upgraded
 * install to WhatsNewActivity and a user who never logged in to LoginActivity. A logged-in user
 * without auto login goes straight to the personal home, and an auto-login user goes through a
 * RemoteLogin POST. Server replies come back through the two dataRequest listeners set in
 * setListener, which pick setLogin or setAutoUpdate by the request's method path. Login success
 * stores the token and user type and opens the personal or company home, while every other login
 * outcome lands on LoginActivity.
 */
package com.android.bdjy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.android.bdjy.R;
import com.android.bdjy.activity.login.LoginActivity;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.service.UpdateService;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.ScreenState;

/*欢迎界面*/
public class WelcomeActivity extends BaseActivity {
    private final String TAG = LogUtil.makeLogTag(WelcomeActivity.class);

    /**
     * Splash container; initData starts the hold animation on it, so findViewById must run first.
     */
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // setListener runs right after initData, well before the delayed autoLogin can submit a
        // request, so the reply listeners are in place when a response arrives.
        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void findViewById() {
        layout = (LinearLayout) findViewById(R.id.ll_splash);
    }

    @Override
    protected void initData() {
        sp.setOpoType(0);
        // The AlphaAnimation goes from alpha 1 to alpha 1, so the layout stays fully opaque for
        // the 1500 ms. startAnimation is called in onPostExecute because that runs on the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            AlphaAnimation alphaAnimation;

            @Override
            protected Void doInBackground(Void... params) {
                alphaAnimation = new AlphaAnimation(1, 1);
                alphaAnimation.setDuration(1500);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                layout.startAnimation(alphaAnimation);
            }
        }.execute();

        // Nothing waits on this task. The width and height are written through sp whenever
        // doInBackground finishes, and no ordering against the delayed autoLogin is enforced.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ScreenState screenState = new ScreenState(WelcomeActivity.this);
                screenState.initScreenSize();
                sp.setScreenWidth(screenState.getScreenWidth());
                sp.setScreenHeight(screenState.getScreenHeight());
                return null;
            }
        }.execute();

        // The Handler is built on the thread running onCreate, so run() fires there after 1500 ms,
        // the same length as the hold animation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                autoLogin();
            }
        }, 1500);
    }

    @Override
    protected void setListener() {
        //异步加载监听
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            // Replies are routed by the request's method path. A reply for any other path is
            // ignored here.
            public void onGetString(String wsid, String data, HttpParams param) throws Exception {
                if ("api/identityuser/RemoteLogin".equals(param.method)) {
                    setLogin(data);
                } else if ("api/bskappversion/havenewversion".equals(param.method)) {
                    setAutoUpdate(data);
                }
            }
        });

        //数据加载失败监听
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            // Every failed request shows the error toast, but only a failed RemoteLogin leaves the
            // splash. A failed version check keeps the user on this screen.
            public void onOtherMessage(String wsid, String data, HttpParams param) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
                //自动登录失败：回到登录页
                if ("api/identityuser/RemoteLogin".equals(param.method)) {
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 进入主界面
     */
    private void enterHome() {
        // Always opens the personal home, whatever user type is stored. finish() removes the
        // splash so Back does not return to it.
        Intent home = new Intent();
        home.setClass(mContext, HomeActivityForPersonal.class);
        startActivity(home);
        closeInput();
        finish();
    }

    /**
     * 自动更新
     */
    private void autoUpdate() {
        // The map is empty, so the version request carries only what
        // HttpStringFactory.onBuildParam adds. The reply reaches setAutoUpdate through the
        // listener keyed on this path.
        Map<String, String> param = new HashMap<String, String>();
        dataRequest.submit(mContext, null, null, "POST",
                "api/bskappversion/havenewversion",
                HttpConfig.getBaseUrlPrefix(mContext, "api/bskappversion/havenewversion")
                , "", HttpStringFactory.onBuildParam(mContext, param));
    }

    /**
     * Handles the version-check reply. A missing "code" shows the generic error toast.
     */
    private void setAutoUpdate(String json) {
        Map<String, Object> data = JSONUtil.toMap(json);
        if (data.get("code") != null) {
            // The code is read through toString, so "1000" selects the success case. A value that
            // is not an integer string throws NumberFormatException from Integer.valueOf.
            switch (Integer.valueOf(data.get("code").toString())) {
                case 1000:
                    //获取新版本成功
                    showUpdateDialog(data);
                    break;
                case -2:
                    //失败时，读取消息键，显示消息数据msg
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg").toString());
                    break;
                // -1 is the only failure code that leaves the splash: it opens the personal home
                // and finishes. -2 and -999 only show "msg" when it is present, and unknown codes
                // do nothing.
                case -1:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg").toString());
                    startActivity(new Intent(mContext, HomeActivityForPersonal.class));
                    closeInput();
                    finish();
                    break;
                case -999:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg").toString());
                    break;
                default:
                    break;
            }
        } else Toast.shot(mContext, R.string.toast_data_err);
    }

    /**
     * 弹出更新提示
     */
    private void showUpdateDialog(final Map<String, Object> data) {
        // A missing "result" shows the error toast and stops.
        if (data.get("result") != null) {
            // An empty-string result means there is nothing to update, so the launch continues
            // into autoLogin. Otherwise "result" is cast to a map.
            if ("".equals(data.get("result"))) {
                autoLogin();
            } else {
                final Map<String, Object> jsonResult = (Map<String, Object>) data.get("result");
                // isForce is compared as the string "1", so any other value, including a
                // non-string 1, takes the optional-update branch.
                if ("1".equals(jsonResult.get("isForce"))) {
                    //强制更新
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Holo_Light_Dialog)
                            //更新提示
                            .setTitle(R.string.label_alert_update)
                            .setMessage(jsonResult.get("remark").toString())
                            .setCancelable(false)
                            //确定更新
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passes the download URL to UpdateService as the "url" extra.
                                    // After dismissing, nothing calls autoLogin, so the splash
                                    // stays open while the service runs.
                                    Intent intent = new Intent(mContext, UpdateService.class);
                                    intent.putExtra("url", jsonResult.get("url").toString());
                                    startService(intent);
                                    dialog.dismiss();
                                }
                            })
                            //取消更新
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining a forced update closes the splash without logging
                                    // in.
                                    finish();
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    //非强制更新
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            //提示
                            .setTitle(R.string.label_alert)
                            .setMessage(jsonResult.get("remark").toString())
                            //确定更新
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons of the optional dialog end in autoLogin, so
                                    // accepting starts the update service and the login flow
                                    // together.
                                    Intent intent = new Intent(mContext, UpdateService.class);
                                    intent.putExtra("url", jsonResult.get("url").toString());
                                    startService(intent);
                                    dialog.dismiss();
                                    autoLogin();
                                }
                            })
                            //取消更新
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    autoLogin();
                                }
                            }).
                                    create();
                    alertDialog.show();
                }
            }
        } else Toast.shot(mContext, R.string.toast_data_err);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Example: a stored previous version code of 3 with an installed code of 4 goes to
        // WhatsNewActivity and stores 4, so the next launch compares 4 < 4 and skips the guide.
        if (sp.isFirstOpen(mContext) ||
                sp.getPreVersionCode() < AppUtil.getVersionCode(mContext)) {
            // is first Open or when the user upgrade the version to open
            // the activity, should to show the new version functions.
            sp.setPreVersionCode(AppUtil.getVersionCode(mContext));
            sp.setFirstOpen(false);
            ActivityUtil.toActivityWithClose(mContext, WhatsNewActivity.class);
        } else {
            // 是否登录过 未登录过直接去登录 登录过到下一步
            if (sp.isLoginStatue()) {
                if (sp.isAutoLogin()) {
                    //是否为自动登录, 自动登录直接访问登录接口
                    login();
                } else {
                    //非自动登陆,直接进入程序主界面
                    enterHome();
                }
            } else {
                // With no recorded login, the splash is replaced by LoginActivity.
                ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
            }
        }
    }

    /**
     * 登录程序
     */
    private void login() {
        // Sends the stored username and password, the value from sp.getIMEI under "ip", and a
        // fixed verifycode of "0" as a POST.
        Map<String, String> param = new HashMap<String, String>();
        param.put("username", sp.getUsername());
        param.put("Pwd", sp.getPassword());
        param.put("ip", sp.getIMEI());
        param.put("verifycode", "0");
        dataRequest.submit(mContext, null, null, "POST",
                "api/identityuser/RemoteLogin",
                HttpConfig.getBaseUrlPrefix(mContext, "api/identityuser/RemoteLogin")
                , "", HttpStringFactory.onBuildParam(mContext, param));
    }

    /**
     * 登录数据解析
     */
    protected void setLogin(String json) {
        // Parses the RemoteLogin reply as a flat map of strings. Only code 1000 proceeds. Every
        // other code, listed or not, shows "msg" if present, hides the keyboard and replaces this
        // screen with LoginActivity.
        Map<String, String> data = JSONUtil.toSimpleMap(json);
        if (data.get("code") != null) {
            switch (Integer.valueOf(data.get("code"))) {
                case 1000:
                    //登录成功
                    loginSucc(data);
                    break;
                case -999:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg"));
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                    break;
                case -2:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg"));
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                    break;
                case -1:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg"));
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                    break;
                default:
                    if (data.get("msg") != null)
                        Toast.shot(mContext, data.get("msg"));
                    closeInput();
                    ActivityUtil.toActivityWithClose(mContext, LoginActivity.class);
                    break;
            }
        } else Toast.shot(mContext, R.string.toast_data_err);
    }

    /**
     * 登录成功，分别处理人才或企业的主界面
     */
    private void loginSucc(Map<String, String> data) {
        // Records the login state, token and type before navigating. The home screen is chosen
        // from the type that was just stored.
        sp.setLoginStatus(true);
        sp.setToken(data.get("token"));
        sp.setCheckUsertype(data.get("type"));
        // Type "0" opens the personal home. Any other value, including a missing type, opens the
        // company home.
        if ("0".equals(sp.getCheckUsertype())) {
            //进入人才首页
            ActivityUtil.toActivityWithClose(mContext, HomeActivityForPersonal.class);
        } else {
            //进入企业首页
            ActivityUtil.toActivityWithClose(mContext, HomeActivityForCompany.class);
        }
    }

}
