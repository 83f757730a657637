/*
 * Shared helpers for the tests in this package, plus tests for the personal and company "mine"
 * pages and the update notice. openMine logs in, starts the given home screen, taps the bottom
 * "mine" tab and waits until the profile text arrives from the server. stored finds backend rows,
 * type fills fields, and saveAndReturn and opens stand in for the result and launch handling that
 * the real framework would do. The tests check that each menu entry starts the expected screen,
 * that the VIP centre shows the account phone and closes, and that the update notice closes.
 */
package com.android.bdjy.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.*;
import com.android.bdjy.activity.login.ResetActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 我的（个人、企业）、VIP 中心、更新提示。 */
@RunWith(RobolectricTestRunner.class)
public class MineHomeTest {

    /** 登录后点底部“我的”，等到资料从服务器到达（显示 name）。 */
    static <T extends Activity> T openMine(String phone, Class<? extends Activity> homeClass, Class<T> mineClass, String name) {
        // loginAs returns the intent for the home screen the login flow would open, which start
        // then launches as homeClass.
        Intent home = TestEnv.loginAs(phone);
        Activity homeScreen = TestEnv.start(homeClass, home);
        homeScreen.findViewById(R.id.bottom_mine).performClick();
        T mine = TestEnv.next(homeScreen, mineClass);
        // Once the name is shown the profile request has completed, so callers start from server
        // data.
        waitText(mine, name);
        return mine;
    }

    static void waitText(final Activity a, final String text) {
        // Searches all text under the decor view for a substring, so a match anywhere on screen
        // counts.
        TestEnv.waitFor(() -> TestEnv.texts(a.getWindow().getDecorView()).contains(text));
    }

    /** 后端 table 中 field 等于 value 的行。 */
    static java.util.Map<String, Object> stored(backend.BackendServer b, String table, String field, Object value) {
        for (java.util.Map<String, Object> r : b.rows(table)) {
            // value.equals needs the same boxed type as the stored value, e.g. a Long never equals
            // an Integer with the same number; the first match wins, and null means no row, which
            // the deletion checks use.
            if (value.equals(r.get(field))) {
                return r;
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    /** 点保存，等表单关闭，把它的结果交回列表。 */
    static void saveAndReturn(Activity form, Activity list) {
        form.findViewById(R.id.btn_ok).performClick();
        // Saving waits for a server reply, so the form finishes asynchronously.
        TestEnv.waitFor(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not deliver results between activities by itself. The form's own
        // starting intent is the request the list made, which lets the list's onActivityResult see
        // it and reload.
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
    }

    /** 点击 id，断言启动了 expected。 */
    static void opens(Activity a, int id, Class<?> expected) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue, so repeated opens calls each
        // check their own click; nothing is actually launched.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void personalMineShowsProfileAndMenuOpensScreens() {
        TestEnv.startBackend();
        MineHomeActivityForPersonal mine = openMine("13800000001", HomeActivityForPersonal.class,
                MineHomeActivityForPersonal.class, "张伟");
        opens(mine, R.id.llyt_setting, MineSettingActivity.class);
        opens(mine, R.id.llyt_record, RecordListActivityForPersonal.class);
        opens(mine, R.id.llyt_test_record, TestRecordListActivity.class);
        mine.findViewById(R.id.llyt_pwd).performClick();
        Intent pwd = shadowOf(mine).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), pwd.getComponent().getClassName());
        // Unlike the company menu, the personal password entry is also checked for its "from"
        // extra.
        assertEquals("IS_CHANGE_PWD", pwd.getStringExtra("from"));
    }

    @Test
    public void companyMineShowsProfileMenuAndVipCentre() {
        TestEnv.startBackend();
        MineHomeActivityForCompany mine = openMine("13900000000", HomeActivityForCompany.class,
                MineHomeActivityForCompany.class, "平安建设集团");
        opens(mine, R.id.llyt_setting, MineSettingActivity.class);
        opens(mine, R.id.llyt_record, RecordListActivityForCompany.class);
        opens(mine, R.id.llyt_member_manage, ManageMemberActivity.class);
        opens(mine, R.id.llyt_invoice_get, InvoiceListActivity.class);
        opens(mine, R.id.llyt_pwd, ResetActivity.class);
        opens(mine, R.id.llyt_change_name, EnterpriseNameActivity.class);
        mine.findViewById(R.id.llyt_vip_go).performClick();
        VipCenterActivity vip = TestEnv.next(mine, VipCenterActivity.class);
        String shown = TestEnv.texts(vip.getWindow().getDecorView());
        // The VIP centre is expected to show the logged-in company account's phone.
        assertTrue(shown, shown.contains("13900000000"));
        vip.findViewById(R.id.btn_back).performClick();
        assertTrue(vip.isFinishing());
    }

    @Test
    public void updateNoticeButtonClosesIt() {
        // Started directly with an empty intent; this screen needs no backend or login.
        UpdateActivity update = TestEnv.start(UpdateActivity.class, new Intent());
        Button button = update.findViewById(R.id.notify_app);
        assertTrue(button.isShown());
        button.performClick();
        assertTrue(update.isFinishing());
    }
}
