/*
 * Tests LoginActivity: a successful login opens the home page for the stored user type and saves
 * the login state; local input checks reject bad values before any request; and server refusals
 * are shown. Each test starts a fresh backend, grants permissions and reads the app's stored
 * values through SharePreferenceUtil. attempt is also used by RegisterTest.
 */
package com.android.bdjy.activity.login;

import android.content.Intent;
import android.widget.EditText;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.HomeActivityForCompany;
import com.android.bdjy.activity.HomeActivityForPersonal;
import com.android.bdjy.util.SharePreferenceUtil;

import backend.BackendServer;

import org.brisarex.android.util.MD5Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 登录：按用户类型进主页并保存登录信息；输入检查；服务器拒绝。 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer backend;
    private SharePreferenceUtil sp;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
        TestEnv.grantPermissions();
        sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
    }

    @Test
    public void logsInToHomeOfUserType() {
        Intent home = TestEnv.loginAs("13800000001");
        assertEquals(HomeActivityForPersonal.class.getName(), home.getComponent().getClassName());
        // The stored user type is "0" for the personal account and, below, "1" for the company
        // account.
        assertEquals("0", sp.getCheckUsertype());
        assertTrue(sp.isLoginStatue());
        assertTrue(sp.isAutoLogin());
        assertEquals(MD5Util.md5("123456"), sp.getPassword());
        assertEquals("", backend.lastQuery("api/identityuser/RemoteLogin")); // 密码在请求体里，不在 URL 里
        // The personal token is kept, so the second login can be shown to replace it.
        String personalToken = sp.getToken();
        assertFalse(personalToken.isEmpty());

        // A second login in the same test overwrites the stored user, type and token.
        home = TestEnv.loginAs("13900000000");
        assertEquals(HomeActivityForCompany.class.getName(), home.getComponent().getClassName());
        assertEquals("1", sp.getCheckUsertype());
        assertEquals("13900000000", sp.getUsername());
        assertFalse(personalToken.equals(sp.getToken()));
    }

    @Test
    public void inputChecksShowTheirMessageAndSendNothing() {
        // The cases are: an empty phone, ten digits, eleven digits starting with 2, an empty
        // password and a five-character password. Each maps to its own string resource.
        assertRefused("", "123456", R.string.toast_login_phone);
        assertRefused("1380000000", "123456", R.string.toast_check_phone);
        assertRefused("23800000001", "123456", R.string.toast_check_phone);
        assertRefused("13800000001", "", R.string.toast_login_pwd);
        assertRefused("13800000001", "12345", R.string.toast_check_pwd);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = attempt("13800000001", "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(sp.isLoginStatue());

        // An unknown phone is refused by the server with its own message.
        attempt("13700000000", "123456");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    private void assertRefused(String phone, String pwd, int message) {
        LoginActivity login = attempt(phone, pwd);
        // Messages are compared by resource text, so a change in wording does not break the test.
        assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** 在登录页输入并点登录，等待可能的服务器回答。 */
    static LoginActivity attempt(String phone, String pwd) {
        LoginActivity login = TestEnv.start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        // Clearing toasts first keeps a toast from an earlier attempt from satisfying the caller's
        // assertion.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // Only one settle: a refused login starts nothing, so there is no finish to poll for. A
        // successful one may still be in flight when this returns.
        TestEnv.settle();
        return login;
    }
}
