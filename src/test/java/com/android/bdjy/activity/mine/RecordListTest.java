/*
 * Tests the learning-record lists for personal and company accounts, each with an unfinished tab
 * and an all tab, and the completed-test list. The paged tests first copy one backend row fifteen
 * times so that a first page fills and a second page has something to load. waitRows polls the
 * adapter count minus its footer. loadMore scrolls to the bottom to trigger the next page. list
 * picks a tab's RecyclerView by screen position. Each test ends with refreshFailsAndStops, which
 * stops the backend and checks that every list's pull-to-refresh reports the failure and stops its
 * spinner.
 */
package com.android.bdjy.activity.mine;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.*;
import backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import java.util.*;

import static org.junit.Assert.*;

/** 学习记录（个人、企业：未完成、全部两个标签，分页），测试记录（已完成的测试，分页）。 */
@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

    /** 列表的行数（不含页脚），等到它等于 rows。 */
    static void waitRows(final RecyclerView rv, final int rows) {
        try {
            // getItemCount() - 1 leaves out the footer item that the adapter always appends.
            TestEnv.waitFor(() -> rv.getAdapter().getItemCount() - 1 == rows);
        } catch (AssertionError e) {
            // Replaces the timeout error with the actual count and the visible text, to show what
            // was loaded instead.
            throw new AssertionError("rows " + (rv.getAdapter().getItemCount() - 1) + " expected " + rows + ": " + TestEnv.texts(rv));
        }
    }

    /** 滑到底，加载下一页，等到有 rows 行。 */
    static void loadMore(RecyclerView rv, int rows) {
        TestEnv.settle();
        // A scroll far past any list height reaches the bottom, which is what triggers loading the
        // next page.
        rv.scrollBy(0, 100000);
        waitRows(rv, rows);
    }

    /** 复制 table 中 Id 为 id 的行 n 次（Id 用 -1、-2…，不占后端要分配的新 Id），标题字段 title 加序号。 */
    static void copies(BackendServer backend, String table, long id, int n, String title) {
        List<Map<String, Object>> rows = backend.rows(table);
        // The source row is found with a boxed Long Id; if it is missing, the copy constructor
        // below fails with a NullPointerException.
        Map<String, Object> source = MineHomeTest.stored(backend, table, "Id", id);
        for (int i = 0; i < n; i++) {
            // Each copy keeps every field of the source and changes only Id and the title, so
            // filters such as finished or unfinished treat the copies like the source.
            Map<String, Object> c = new LinkedHashMap<>(source);
            c.put("Id", -1L - i);
            c.put(title, "副本" + i);
            rows.add(c);
        }
    }

    /** 服务器连不上：每个列表下拉刷新都提示数据错误并停止转圈。 */
    static void refreshFailsAndStops(BackendServer backend, RecyclerView... lists) {
        // Stopped first, so every refresh that follows hits an unreachable server.
        backend.stop();
        for (RecyclerView rv : lists) {
            // The cast assumes each list's direct parent is its SwipeRefreshLayout.
            TestEnv.refreshFails(rv.getContext(), (SwipeRefreshLayout) rv.getParent());
        }
    }

    private static RecyclerView list(Activity a, int page) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        TestEnv.settle();
        // 页面按位置从左到右排
        View first = pager.getChildAt(0).getLeft() < pager.getChildAt(1).getLeft() ? pager.getChildAt(0) : pager.getChildAt(1);
        View second = first == pager.getChildAt(0) ? pager.getChildAt(1) : pager.getChildAt(0);
        return (RecyclerView) (page == 0 ? first : second).findViewById(R.id.rv_news);
    }

    @Test
    public void personalRecordsShowUnfinishedAndAllTasksPaged() {
        BackendServer backend = TestEnv.startBackend();
        // 15 copies plus the existing rows make 17 in the all tab, so the first page shows 15 and
        // a second page adds 2.
        copies(backend, "aqusertask", 2, 15, "taskname");
        MineHomeActivityForPersonal mine = MineHomeTest.openMine("13800000001", HomeActivityForPersonal.class,
                MineHomeActivityForPersonal.class, "张伟");
        mine.findViewById(R.id.llyt_record).performClick();
        RecordListActivityForPersonal records = TestEnv.next(mine, RecordListActivityForPersonal.class);
        RecyclerView unfinished = list(records, 0);
        RecyclerView all = list(records, 1);
        waitRows(unfinished, 1);
        waitRows(all, 15);
        assertTrue(TestEnv.texts(unfinished), TestEnv.texts(unfinished).contains("2025年第三季度安全培训"));
        assertTrue(TestEnv.texts(unfinished), TestEnv.texts(unfinished).contains("未学习"));
        // Tapping the second tab's title moves the pager to page index 1.
        records.findViewById(R.id.tv_course_introduce).performClick();
        assertEquals(1, ((ViewPager) records.findViewById(R.id.viewpager)).getCurrentItem());
        loadMore(all, 17);
        // A second scroll at the end must not load anything more, so the count stays at 17.
        loadMore(all, 17);   // 到底：不再加载
        assertTrue(TestEnv.texts(all), TestEnv.texts(all).contains("消防安全专项培训") && TestEnv.texts(all).contains("已学完"));
        refreshFailsAndStops(backend, unfinished, all);
    }

    @Test
    public void companyRecordsShowUnfinishedAndAllTasks() {
        BackendServer backend = TestEnv.startBackend();
        MineHomeActivityForCompany mine = MineHomeTest.openMine("13900000000", HomeActivityForCompany.class,
                MineHomeActivityForCompany.class, "平安建设集团");
        mine.findViewById(R.id.llyt_record).performClick();
        RecordListActivityForCompany records = TestEnv.next(mine, RecordListActivityForCompany.class);
        RecyclerView unfinished = list(records, 0);
        RecyclerView all = list(records, 1);
        waitRows(unfinished, 1);
        waitRows(all, 2);
        assertTrue(TestEnv.texts(unfinished), TestEnv.texts(unfinished).contains("2025年第三季度安全培训"));
        assertFalse(TestEnv.texts(unfinished), TestEnv.texts(unfinished).contains("消防安全专项培训"));
        // The company's all tab shows completion as a percentage rather than a status word.
        assertTrue(TestEnv.texts(all), TestEnv.texts(all).contains("消防安全专项培训") && TestEnv.texts(all).contains("完成100%"));
        refreshFailsAndStops(backend, unfinished, all);
    }

    @Test
    public void testRecordsShowFinishedTestsPaged() {
        BackendServer backend = TestEnv.startBackend();
        copies(backend, "aquserpaper", 2, 15, "papername");
        MineHomeActivityForPersonal mine = MineHomeTest.openMine("13800000001", HomeActivityForPersonal.class,
                MineHomeActivityForPersonal.class, "张伟");
        mine.findViewById(R.id.llyt_test_record).performClick();
        TestRecordListActivity records = TestEnv.next(mine, TestRecordListActivity.class);
        RecyclerView rv = records.findViewById(R.id.rv_news);
        waitRows(rv, 15);
        // 服务器连不上时加载更多失败；服务器回来后再加载的仍是第二页
        backend.stop();
        // Clearing old toasts lets the null check below detect only the toast from the failed
        // load.
        ShadowToast.reset();
        TestEnv.settle();
        rv.scrollBy(0, 100000);
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A new backend starts from fresh data, so the copies are added again to rebuild the same
        // two pages.
        backend = TestEnv.startBackend();
        copies(backend, "aquserpaper", 2, 15, "papername");
        rv.scrollBy(0, -100000);
        // 16 = the 15 first-page rows plus the one row on page two, so the failed attempt did not
        // move the page counter forward.
        loadMore(rv, 16);
        assertTrue(TestEnv.texts(rv), TestEnv.texts(rv).contains("消防安全测试"));
        // The row shown on the first page does not appear again, confirming that the second load
        // did not reload page one.
        assertFalse(TestEnv.texts(rv), TestEnv.texts(rv).contains("建筑安全综合测试"));
        refreshFailsAndStops(backend, rv);
    }
}
