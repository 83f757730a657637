/*
 * Tests changing the password from the password row of the "mine" page, which opens ResetActivity
 * in change mode. Each test starts a fresh backend and reads what the app stored through
 * SharePreferenceUtil. On success the page finishes into the company home, and the backend and
 * local store both hold the MD5 of the new password. On a wrong original password the server's
 * message is shown, nothing is started, and the seeded password stays.
 */
package com.android.bdjy.activity.login;

import android.content.Intent;
import android.view.View;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.HomeActivityForCompany;
import com.android.bdjy.activity.mine.MineHomeActivityForCompany;
import com.android.bdjy.activity.mine.MineHomeActivityForPersonal;
import com.android.bdjy.util.SharePreferenceUtil;

import org.brisarex.android.util.MD5Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static com.android.bdjy.activity.login.RegisterTest.text;
import static com.android.bdjy.activity.login.RegisterTest.type;
import static com.android.bdjy.activity.login.RegisterTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 修改密码：我的页面的密码行 -> ResetActivity（修改模式）。 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private BackendServer backend;
    private SharePreferenceUtil sp;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
        sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
    }

    @Test
    public void changesPasswordAndStaysLoggedIn() {
        TestEnv.loginAs("13900000000");
        // The token before the change is kept, so the test can prove a new one was stored.
        String oldToken = sp.getToken();
        final ResetActivity reset = change(MineHomeActivityForCompany.class, "123456", "111111");
        // The request completes asynchronously, so the test polls until the page finishes rather
        // than settling once.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        assertEquals(HomeActivityForCompany.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // Both the backend row and the local store must hold the MD5 of the new password, not the
        // plain text.
        assertEquals(MD5Util.md5("111111"), user(backend, "13900000000").get("Pwd"));
        assertEquals(MD5Util.md5("111111"), sp.getPassword());
        assertEquals("", backend.lastQuery("api/identityuser/ChangePassword")); // 密码不在 URL 里
        assertTrue(sp.isLoginStatue());
        assertFalse(oldToken.equals(sp.getToken()));
    }

    @Test
    public void wrongOriginalPasswordShowsServerMessage() {
        TestEnv.loginAs("13800000001");
        ResetActivity reset = change(MineHomeActivityForPersonal.class, "999999", "111111");
        // Only a settle here: on refusal the page never finishes, so there is nothing to poll for.
        TestEnv.settle();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        assertNull(shadowOf(reset).getNextStartedActivity());
        // The seeded account's password must still be the MD5 of "123456".
        assertEquals(MD5Util.md5("123456"), user(backend, "13800000001").get("Pwd"));
    }

    /** 从我的页面的密码行打开修改密码页，填入原密码和两次新密码并确认。 */
    private static ResetActivity change(Class<? extends android.app.Activity> mineClass, String original, String pwd) {
        // The "mine" page is started directly with an empty intent, after whatever login the
        // caller set up.
        android.app.Activity mine = TestEnv.start(mineClass, new Intent());
        mine.findViewById(R.id.llyt_pwd).performClick();
        ResetActivity reset = TestEnv.next(mine, ResetActivity.class);
        assertEquals(reset.getString(R.string.title_change_pwd), text(reset, R.id.tv_mytitle));
        // A visible original-password row is what tells change mode apart from set and reset,
        // where it is hidden.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.llyt_original_pwd).getVisibility());
        type(reset, R.id.et_original_pwd, original);
        type(reset, R.id.et_new_pwd, pwd);
        // The same new password goes in both fields, so only the server decides the outcome.
        type(reset, R.id.et_confirm_pwd, pwd);
        reset.findViewById(R.id.btn_confirm).performClick();
        return reset;
    }
}
