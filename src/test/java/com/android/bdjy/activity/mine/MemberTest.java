/*
 * Drives the company member-management screen end to end against a local backend. It adds fifteen
 * extra members so the list is longer than a screen, then opens the screen from the company "mine"
 * page. From there it tests the letter side bar, search by character or pinyin,
 * cancel-then-confirm deletion from a search result, adding a member with phone checks and a
 * duplicate rejection, and editing with a not-found rejection, then logs in as the new member. One
 * backend and one list are shared by every step, so each row count depends on the edits made
 * before it.
 */
package com.android.bdjy.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.*;
import com.android.bdjy.view.SideBar;
import backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 成员管理（企业）：按拼音 A-Z 排序、字母条跳转、搜索、删除（确认后）、添加、修改，新成员能以个人用户登录。 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /** 屏幕上显示 name 的成员行，没有则 null。 */
    private static View row(RecyclerView rv, String name) {
        // Only attached children are scanned, meaning rows currently laid out on screen, so null
        // means "not visible" rather than "not in the list"; the first assertion that a Z member
        // is absent relies on this.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tv_name);
            // Children without a tv_name view are skipped by the null check instead of failing.
            if (tv != null && name.contentEquals(tv.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static void touchLetter(SideBar bar, String letter) {
        // A letter missing from SideBar.letters gives -1, which would place the touch half a cell
        // above the bar.
        int index = java.util.Arrays.asList(SideBar.letters).indexOf(letter);
        // Aims at the vertical centre of the letter's cell, assuming the letters are spread evenly
        // over the bar; e.g. with 26 letters on a 520-pixel bar, index 25 gives 25.5 * 520 / 26 =
        // 510. The 0.5f makes the whole product float, so nothing is truncated before the
        // division.
        float y = (index + 0.5f) * bar.getHeight() / SideBar.letters.length;
        // A down and an up at the same point form a complete tap; settle then lets the list finish
        // its jump.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        TestEnv.settle();
    }

    private static void toast(final String text) {
        // Polls, because the toast only appears after an asynchronous server reply.
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void membersSortedJumpedSearchedDeletedAddedAndModified() {
        BackendServer backend = TestEnv.startBackend();
        List<Map<String, Object>> members = backend.rows("aqcompanyusers");
        for (int i = 0; i < 15; i++) {   // 15 名 A 开头的成员，让列表长过一屏
            // members is the backend's live table (the later size check of 17 relies on this), so
            // each copy of row 1 is a new map and the template row itself is never changed.
            Map<String, Object> m = new LinkedHashMap<>(members.get(1));
            // Negative Ids (-1 to -15) stay clear of the positive Ids the backend hands out.
            m.put("Id", -1L - i);
            m.put("UserName", "安全员" + i);
            m.put("NickName", "安全员" + i);
            m.put("employeeusername", "1360000000" + i);
            members.add(m);
        }
        MineHomeActivityForCompany mine = MineHomeTest.openMine("13900000000", HomeActivityForCompany.class,
                MineHomeActivityForCompany.class, "平安建设集团");
        mine.findViewById(R.id.llyt_member_manage).performClick();
        ManageMemberActivity list = TestEnv.next(mine, ManageMemberActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_news);
        // 18 rows = the 15 added members plus the 3 already in the table; the count leaves out the
        // footer item.
        RecordListTest.waitRows(rv, 18);
        TestEnv.settle();
        String top = TestEnv.texts(rv);
        assertTrue(top, top.startsWith("A | 安全员"));
        assertNull(row(rv, "张伟"));

        // 字母条：跳到 Z、L
        SideBar bar = list.findViewById(R.id.sidrbar);
        touchLetter(bar, "Z");
        assertNotNull(row(rv, "张伟"));
        String shown = TestEnv.texts(rv);
        assertTrue(shown, shown.contains("L | 李娜 | 13800000002") && shown.indexOf("李娜") < shown.indexOf("W | 王芳")
                && shown.indexOf("王芳") < shown.indexOf("Z | 张伟"));

        // 搜索：汉字或拼音
        EditText search = list.findViewById(R.id.filter_edit);
        search.setText("王");
        TestEnv.settle();
        // getItemCount() - 1 leaves out the footer, so exactly one member matches.
        assertEquals(1, rv.getAdapter().getItemCount() - 1);
        assertNotNull(row(rv, "王芳"));
        search.setText("zhang");
        TestEnv.settle();
        assertEquals(1, rv.getAdapter().getItemCount() - 1);
        assertNotNull(row(rv, "张伟"));
        search.setText("");
        TestEnv.settle();
        // Clearing the filter brings back all 18 members.
        assertEquals(18, rv.getAdapter().getItemCount() - 1);

        // 删除（在搜索结果里）：取消不删，确认后删，搜索结果和全部成员里都不再有
        search.setText("王");
        TestEnv.settle();
        // tv_terminal is the row's delete control; cancelling must leave the backend row in place.
        row(rv, "王芳").findViewById(R.id.tv_terminal).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.settle();
        assertNotNull(MineHomeTest.stored(backend, "aqcompanyusers", "employeeusername", "13800000003"));
        row(rv, "王芳").findViewById(R.id.tv_terminal).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes on the server asynchronously, so the success toast is awaited before
        // the row is looked up.
        toast(list.getString(R.string.toast_oper_succ));
        assertNull(MineHomeTest.stored(backend, "aqcompanyusers", "employeeusername", "13800000003"));
        TestEnv.settle();
        assertEquals(0, rv.getAdapter().getItemCount() - 1);
        search.setText("");
        // The full list now has one member fewer, 17.
        RecordListTest.waitRows(rv, 17);
        TestEnv.settle();
        assertNull(row(rv, "王芳"));

        // 添加：手机号检查（不提交）、服务器拒绝已有成员、成功
        list.findViewById(R.id.btn_ok).performClick();
        AddMemberActivity add = TestEnv.next(list, AddMemberActivity.class);
        MineHomeTest.type(add, R.id.et_name, "赵六");
        MineHomeTest.type(add, R.id.et_age, "40");
        MineHomeTest.type(add, R.id.et_mobile, "12345");
        add.findViewById(R.id.btn_ok).performClick();
        // This toast is checked without waiting because the phone check runs locally and nothing
        // is sent.
        assertEquals(add.getString(R.string.toast_check_phone), ShadowToast.getTextOfLatestToast());
        MineHomeTest.type(add, R.id.et_mobile, "13800000001");
        add.findViewById(R.id.btn_ok).performClick();
        toast("该成员已存在");
        // Rejection by the server keeps the form open, and the unchanged size of 17 shows no row
        // was appended.
        assertFalse(add.isFinishing());
        assertEquals(17, members.size());
        MineHomeTest.type(add, R.id.et_mobile, "13700000009");
        add.findViewById(R.id.rb_female).performClick();
        // The returned result makes the list reload, which brings it back to 18.
        MineHomeTest.saveAndReturn(add, list);
        Map<String, Object> added = MineHomeTest.stored(backend, "aqcompanyusers", "employeeusername", "13700000009");
        assertEquals("赵六", added.get("NickName"));
        assertEquals("女", added.get("gender"));
        assertEquals("40", added.get("age"));
        RecordListTest.waitRows(rv, 18);
        // Position 18 is the footer, so scrolling there brings the end of the Z section into view,
        // where the new member sorts next to the existing one.
        rv.scrollToPosition(18);
        TestEnv.settle();
        shown = TestEnv.texts(rv);
        assertTrue(shown, shown.contains("Z | 张伟 | 13800000001 | 编辑 | 删除 | 赵六 | 13700000009"));

        // 修改：改了手机号时服务器找不到该成员，显示拒绝；改名成功
        row(rv, "张伟").findViewById(R.id.tv_edit).performClick();
        ModifyMemberActivity modify = TestEnv.next(list, ModifyMemberActivity.class);
        assertEquals("13800000001", ((EditText) modify.findViewById(R.id.et_mobile)).getText().toString());
        // The server looks members up by phone, so a changed phone makes it answer "not found".
        MineHomeTest.type(modify, R.id.et_mobile, "13711110000");
        modify.findViewById(R.id.btn_ok).performClick();
        toast("成员不存在");
        MineHomeTest.type(modify, R.id.et_mobile, "13800000001");
        MineHomeTest.type(modify, R.id.et_name, "张伟强");
        MineHomeTest.saveAndReturn(modify, list);
        assertEquals("张伟强", MineHomeTest.stored(backend, "aqcompanyusers", "employeeusername", "13800000001").get("NickName"));
        // The list reloads after the edit returns, so the new name is awaited.
        TestEnv.waitFor(() -> TestEnv.texts(rv).contains("张伟强"));

        // 新成员以个人用户登录
        Intent home = TestEnv.loginAs("13700000009");
        // The member created through the company screen is routed to the personal home.
        assertEquals(HomeActivityForPersonal.class.getName(), home.getComponent().getClassName());
    }
}
