/*
 * Robolectric tests of the start flow. GrantActivity asks for permissions and then opens
 * WelcomeActivity, which after a delay opens the guide, the login screen or a home screen,
 * depending on the saved preferences. Each test gets a fresh backend; splash() runs this chain and
 * returns the welcome screen once it has started its next activity. saveLogin writes the
 * preferences of a returning user, and one test changes them case by case, including with a
 * stopped backend, to reach each branch of the welcome screen.
 */
package com.android.bdjy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.login.LoginActivity;
import com.android.bdjy.util.SharePreferenceUtil;

import backend.BackendServer;

import org.brisarex.android.util.MD5Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 启动：授权 -> 欢迎页 -> 引导页 / 自动登录 / 主页；拒绝授权时的对话框。 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer backend;
    private SharePreferenceUtil sp;

    @Before
    public void setUp() {
        // A new backend for each test; startBackend puts its address in a system property.
        backend = TestEnv.startBackend();
        // Preferences of the test application, which the screens under test also read.
        sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstOpenShowsGuideThenLogin() throws Exception {
        // Fresh preferences read as first open, so the welcome screen goes to the guide.
        Activity whatsNew = TestEnv.next(splash(), WhatsNewActivity.class);
        ViewPager pager = (ViewPager) whatsNew.findViewById(R.id.whatsnew_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Nothing starts before the user swipes past the last page.
        assertNull(shadowOf(whatsNew).getNextStartedActivity());
        TestEnv.swipePastLastPage(pager);
        TestEnv.next(whatsNew, LoginActivity.class);
        // Leaving the guide clears the first-open flag.
        assertFalse(sp.isFirstOpen(whatsNew));
    }

    @Test
    public void savedLoginLogsInByTypeOrOpensHome() throws Exception {
        // The company account with auto-login turned on.
        saveLogin("13900000000", true);
        Activity welcome = splash();
        TestEnv.next(welcome, HomeActivityForCompany.class);
        assertTrue(welcome.isFinishing());
        // Login stored user type 1 for this account, and the company home screen opened.
        assertEquals("1", sp.getCheckUsertype());
        assertFalse(sp.getToken().isEmpty());
        // An empty query string on the login request shows that the credentials went in the body.
        assertEquals("", backend.lastQuery("api/identityuser/RemoteLogin")); // 密码不在 URL 里

        saveLogin("13800000001", true);
        TestEnv.next(splash(), HomeActivityForPersonal.class);
        assertEquals("0", sp.getCheckUsertype());

        // 已登录但未选自动登录：不请求，直接进主页
        saveLogin("13800000002", false);
        // The token is cleared, so an empty token afterwards proves no login request ran.
        sp.setToken("");
        TestEnv.next(splash(), HomeActivityForPersonal.class);
        assertEquals("", sp.getToken());

        // 保存的密码已失效：显示服务器消息并回到登录页
        sp.setAutoLogin(true);
        // Auto-login with a wrong password hash; the server's error text is shown as a toast.
        sp.setPassword(MD5Util.md5("bad-pwd"));
        TestEnv.next(splash(), LoginActivity.class);
        assertEquals("密码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // 连不上服务器：提示数据异常并回到登录页
        backend.stop();
        Activity welcome2 = splash();
        TestEnv.next(welcome2, LoginActivity.class);
        assertTrue(welcome2.isFinishing());
        assertEquals(welcome2.getString(R.string.toast_data_err), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionShowsDialog() {
        GrantActivity grant = TestEnv.start(GrantActivity.class, new Intent());
        // The permissions GrantActivity requested when it started.
        String[] asked = shadowOf(grant).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length > 0);
        // Takes the started intent off the queue, so the null check below sees only new starts.
        shadowOf(grant).getNextStartedActivity(); // 系统的权限申请框
        int[] results = new int[asked.length];
        // Only the first permission is denied; the other entries stay 0, which is
        // PERMISSION_GRANTED.
        results[0] = PackageManager.PERMISSION_DENIED;
        grant.onRequestPermissionsResult(16, asked, results);
        TestEnv.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(grant.getString(R.string.text_permit_dialog, grant.getString(R.string.app_name)),
                shadowOf(dialog).getMessage().toString());
        // A refusal does not move on to the welcome screen.
        assertNull(shadowOf(grant).getNextStartedActivity());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The negative button finishes the grant screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestEnv.settle();
        assertTrue(grant.isFinishing());
    }

    /** 授权后经由 GrantActivity 打开欢迎页，等它跳转（1.5 秒延时，可能还有一次登录请求）。 */
    private Activity splash() {
        // Permissions are granted, so GrantActivity goes straight to the welcome screen.
        TestEnv.grantPermissions();
        GrantActivity grant = TestEnv.start(GrantActivity.class, new Intent());
        final Activity welcome = TestEnv.next(grant, WelcomeActivity.class);
        // 1600 ms passes the welcome delay with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // A login reply, if any, comes from a background thread, so this waits for a recorded
        // start; peek leaves it for next() to take.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(welcome).peekNextStartedActivity() != null;
            }
        });
        return welcome;
    }

    private void saveLogin(String phone, boolean auto) throws Exception {
        // Not the first open and the same version code, so the welcome screen skips the guide.
        sp.setFirstOpen(false);
        sp.setPreVersionCode(org.brisarex.android.util.AppUtil.getVersionCode(RuntimeEnvironment.getApplication()));
        sp.setLoginStatus(true);
        sp.setAutoLogin(auto);
        sp.setUsername(phone);
        // The stored password is the MD5 of the seed password 123456.
        sp.setPassword(MD5Util.md5("123456"));
        // Cleared, so a later user-type assertion shows that login set it.
        sp.setCheckUsertype("");
    }
}
