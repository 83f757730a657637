/*
 * Tests the two flows that share RgsActivity (phone number plus SMS code) and ResetActivity (set a
 * password): registering and resetting a forgotten password. It also tests the user agreement
 * page. The "from" extra picks the mode, "IS_REGISTER" or "IS_RESET_PWD". The SMS code is taken
 * from the backend once the app shows its sent toast. The static helpers user, type and text are
 * shared with other tests in this package.
 */
package com.android.bdjy.activity.login;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.HomeActivityForCompany;
import com.android.bdjy.activity.HomeActivityForPersonal;
import com.android.bdjy.activity.WebViewActivity;

import org.brisarex.android.util.MD5Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 注册、忘记密码（RgsActivity -> ResetActivity）、用户协议。 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
        TestEnv.grantPermissions();
    }

    @Test
    public void registerCreatesAccountAndLogsIn() throws Exception {
        LoginActivity login = TestEnv.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_rgs).performClick();
        RgsActivity rgs = TestEnv.next(login, RgsActivity.class);
        assertEquals(rgs.getString(R.string.label_register), text(rgs, R.id.tv_mytitle));
        // Choosing enterprise makes the new account type 1, which opens the company home.
        rgs.findViewById(R.id.rb_enterprise).performClick();
        ResetActivity reset = confirmCode(rgs, "13700000001");
        assertEquals(reset.getString(R.string.title_set_pwd), text(reset, R.id.tv_mytitle));
        // In set-password mode the original-password row is hidden; in change mode it is visible.
        assertEquals(View.GONE, reset.findViewById(R.id.llyt_original_pwd).getVisibility());
        Intent home = setPassword(reset, "654321", "654321");
        assertEquals(HomeActivityForCompany.class.getName(), home.getComponent().getClassName());
        Map<String, Object> user = user(backend, "13700000001");
        assertEquals(MD5Util.md5("654321"), user.get("Pwd"));
        // Compared through String.valueOf, so a stored number or string both match.
        assertEquals("1", String.valueOf(user.get("type")));
        // 密码、验证码在请求体里，不在 URL 里
        assertEquals("", backend.lastQuery("api/identityuser/RemoteRegist"));
        assertEquals("", backend.lastQuery("api/identityuser/RemoteLogin"));
    }

    @Test
    public void wrongCodeDifferingPasswordsOrTakenPhoneGoNoFurther() throws Exception {
        // 没填验证码：不往下走
        RgsActivity rgs = rgs("IS_REGISTER", null);
        type(rgs, R.id.et_phone, "13700000002");
        ShadowToast.reset();
        rgs.findViewById(R.id.tv_get_captcha).performClick();
        // The code is fetched but not typed, so confirming with an empty captcha field hits the
        // local check.
        String code = waitForCode(rgs);
        rgs.findViewById(R.id.btn_confirm).performClick();
        assertEquals(rgs.getString(R.string.toast_check_captcha), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rgs).getNextStartedActivity());

        // 验证码不对：服务器拒绝，消息显示出来，不建用户
        type(rgs, R.id.et_captcha, code.equals("0000") ? "1111" : "0000");
        rgs.findViewById(R.id.btn_confirm).performClick();
        // With a wrong code the app still moves on to the password page. The code is rejected only
        // when the password is submitted.
        ResetActivity reset = TestEnv.next(rgs, ResetActivity.class);
        type(reset, R.id.et_new_pwd, "654321");
        type(reset, R.id.et_confirm_pwd, "654321");
        reset.findViewById(R.id.btn_confirm).performClick();
        TestEnv.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(user(backend, "13700000002"));
        assertNull(shadowOf(reset).getNextStartedActivity());

        // 两次密码不同、密码太短：不发送，不建用户
        rgs = rgs("IS_REGISTER", null);
        reset = confirmCode(rgs, "13700000002");
        type(reset, R.id.et_new_pwd, "654321");
        type(reset, R.id.et_confirm_pwd, "654322");
        reset.findViewById(R.id.btn_confirm).performClick();
        TestEnv.settle();
        assertEquals(reset.getString(R.string.toast_check_pwd_twice), ShadowToast.getTextOfLatestToast());
        // The confirmation "65432" is both different and too short. The length message is the one
        // expected.
        type(reset, R.id.et_confirm_pwd, "65432");
        reset.findViewById(R.id.btn_confirm).performClick();
        TestEnv.settle();
        assertEquals(reset.getString(R.string.toast_check_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(user(backend, "13700000002"));
        assertFalse(reset.isFinishing());

        // 已注册的手机号：服务器拒绝，消息显示出来
        reset = confirmCode(rgs("IS_REGISTER", null), "13800000002");
        type(reset, R.id.et_new_pwd, "654321");
        type(reset, R.id.et_confirm_pwd, "654321");
        reset.findViewById(R.id.btn_confirm).performClick();
        TestEnv.settle();
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5Util.md5("123456"), user(backend, "13800000002").get("Pwd"));
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordResetsIt() throws Exception {
        LoginActivity login = TestEnv.start(LoginActivity.class, new Intent());
        // The phone typed on the login page is carried into RgsActivity, as the assertion on its
        // field shows.
        type(login, R.id.et_phone, "13800000002");
        login.findViewById(R.id.tv_forget).performClick();
        RgsActivity rgs = TestEnv.next(login, RgsActivity.class);
        assertEquals(rgs.getString(R.string.label_forget), text(rgs, R.id.tv_mytitle));
        assertEquals("13800000002", text(rgs, R.id.et_phone));
        // null keeps the prefilled phone.
        ResetActivity reset = confirmCode(rgs, null);
        assertEquals(reset.getString(R.string.title_reset_pwd), text(reset, R.id.tv_mytitle));
        Intent home = setPassword(reset, "abcdef", "abcdef");
        assertEquals(HomeActivityForPersonal.class.getName(), home.getComponent().getClassName());

        // After the reset the old password is refused and the new one logs in, which is shown by
        // LoginActivity finishing.
        LoginTest.attempt("13800000002", "123456");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(LoginTest.attempt("13800000002", "abcdef").isFinishing());
        assertEquals("", backend.lastQuery("api/identityuser/ResetPassword")); // 密码、验证码不在 URL 里

        // 未注册的手机号：服务器拒绝
        reset = confirmCode(rgs("IS_RESET_PWD", ""), "13700000003");
        type(reset, R.id.et_new_pwd, "abcdef");
        type(reset, R.id.et_confirm_pwd, "abcdef");
        reset.findViewById(R.id.btn_confirm).performClick();
        TestEnv.settle();
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertNull(user(backend, "13700000003"));
    }

    @Test
    public void agreementLinkOpensAgreementPage() {
        RgsActivity rgs = rgs("IS_REGISTER", null);
        rgs.findViewById(R.id.tv_argeement).performClick();
        WebViewActivity web = TestEnv.next(rgs, WebViewActivity.class);
        assertEquals(web.getString(R.string.label_agreement), text(web, R.id.tv_mytitle));
        WebView view = (WebView) web.findViewById(R.id.webView);
        assertEquals("file:///android_asset/agreement.html", shadowOf(view).getLastLoadedUrl());

        // 地址里只是含有 "code" 字样：照常显示；之后带 code 参数的跳转：带着它返回
        WebViewClient client = shadowOf(view).getWebViewClient();
        // This URL contains the letters "code" only inside "barcode", with no code parameter.
        client.onPageStarted(view, "file:///android_asset/barcode.html", null);
        assertFalse(web.isFinishing());
        client.onPageStarted(view, "http://127.0.0.1/back?code=abc", null);
        assertTrue(web.isFinishing());
        // The value of the code query parameter comes back to the caller as the "code" extra of
        // the result intent.
        assertEquals("abc", shadowOf(web).getResultIntent().getStringExtra("code"));
    }

    /**
     * Starts RgsActivity directly. from selects the mode, and phone, null or empty in these tests,
     * is passed as the "phone" extra.
     */
    private static RgsActivity rgs(String from, String phone) {
        Intent intent = new Intent();
        intent.putExtra("from", from);
        intent.putExtra("phone", phone);
        return TestEnv.start(RgsActivity.class, intent);
    }

    /** 输入手机号（null 则用已填的），取短信验证码，填入并确认，打开设置密码页。 */
    private ResetActivity confirmCode(RgsActivity rgs, String phone) throws Exception {
        if (phone != null) {
            type(rgs, R.id.et_phone, phone);
        }
        // Clearing toasts makes waitForCode see only the sent toast from this request.
        ShadowToast.reset();
        rgs.findViewById(R.id.tv_get_captcha).performClick();
        type(rgs, R.id.et_captcha, waitForCode(rgs));
        // The sent toast must still be the latest after the code is typed, so no error toast came
        // in between.
        assertEquals(rgs.getString(R.string.toast_sms_success), ShadowToast.getTextOfLatestToast());
        rgs.findViewById(R.id.btn_confirm).performClick();
        return TestEnv.next(rgs, ResetActivity.class);
    }

    /** 等到短信发送成功的提示，取服务器发出的验证码（真机上是短信收到的）。 */
    private String waitForCode(final RgsActivity rgs) {
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rgs.getString(R.string.toast_sms_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The phone is read back from the field, so this works when the caller passed no phone.
        return backend.smsCode(text(rgs, R.id.et_phone));
    }

    private static Intent setPassword(final ResetActivity reset, String pwd, String again) {
        type(reset, R.id.et_new_pwd, pwd);
        type(reset, R.id.et_confirm_pwd, again);
        reset.findViewById(R.id.btn_confirm).performClick();
        // The password request is asynchronous, so the test polls until ResetActivity finishes
        // before reading the started home intent.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        Intent home = shadowOf(reset).getNextStartedActivity();
        assertNotNull(home);
        return home;
    }

    /**
     * Scans the backend's "identityuser" rows for a matching "UserName". It returns null when none
     * matches, which the tests use to prove no account was created.
     */
    static Map<String, Object> user(BackendServer backend, String phone) {
        for (Map<String, Object> u : backend.rows("identityuser")) {
            if (phone.equals(u.get("UserName"))) {
                return u;
            }
        }
        return null;
    }

    /**
     * Replaces the field's whole text. The cast assumes the id belongs to an EditText.
     */
    static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
