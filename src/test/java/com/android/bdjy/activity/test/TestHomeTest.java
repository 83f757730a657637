/*
 * Checks the personal user's exam tab against a live backend: the "my exams" list and the practice
 * list each page 15 rows at a time and open their own web-view screen. The test seeds extra papers
 * in two tables, scrolls each list to load later pages, then taps a row and fetches the page the
 * web view loaded. The refresh test stops the server once both lists have loaded and expects the
 * refresh to fail and stop its spinner.
 */
package com.android.bdjy.activity.test;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import backend.BackendServer;

import static com.android.bdjy.activity.shop.ShopTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 考试（个人用户）：我的考试与模拟练习，各自分页；打开考试页、练习页。 */
@RunWith(RobolectricTestRunner.class)
public class TestHomeTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void myExamsAndPracticePapersPagedAndOpened() throws Exception {
        // Fifteen copies are added to each table. My exams: 1 seeded not-started exam + 15 = 16,
        // shown as 16 then 17. Practice: 3 seeded + 15 = 18, shown as 16 then 19.
        for (int i = 101; i <= 115; i++) {
            // Copies of the first seeded row keep its date and duration, which is why "试卷115"
            // lists the same details.
            Map<String, Object> p = new LinkedHashMap<>(backend.rows("aquserpaper").get(0));
            p.put("Id", (long) i);
            p.put("taskid", (long) i);
            p.put("papername", "试卷" + i);
            backend.rows("aquserpaper").add(p);
            Map<String, Object> c = new LinkedHashMap<>(backend.rows("aqcompanypaper").get(0));
            c.put("Id", (long) i);
            // Both "Id" and "id" are set so the copy is a distinct paper under either key.
            c.put("id", (long) i);
            c.put("name", "练习" + i);
            backend.rows("aqcompanypaper").add(c);
        }
        TestHomeActivity home = openTab("13800000001", R.id.bottom_test, TestHomeActivity.class);

        // 我的考试：只有未开始的（完成的“消防安全测试”不在内），15 条一页
        RecyclerView exams = field(home, "mRvNews");
        waitCount(exams, 16);
        assertShows(exams, "建筑安全综合测试 | 2025-12-31 | 时长：60分钟 | 开始考试");
        exams.scrollBy(0, 100000);
        waitCount(exams, 17);
        // Scrolling after the last page must leave the count at 17.
        exams.scrollBy(0, 100000);
        TestEnv.settle();
        assertEquals(17, exams.getAdapter().getItemCount());
        assertShows(exams, "试卷115");
        // The finished exam must never appear in "my exams", even after paging.
        assertTrue(!TestEnv.texts(exams).contains("消防安全测试"));
        // Returning to the top keeps child 0 as the first exam row before it is tapped.
        exams.scrollToPosition(0);
        TestEnv.settle();
        exams.getChildAt(0).findViewById(R.id.tv_study).performClick();
        TestWebViewActivity exam = TestEnv.next(home, TestWebViewActivity.class);
        // The "from" extra tells the screens apart: "1" for an exam here, "2" for a practice paper
        // below.
        assertEquals("1", exam.getIntent().getStringExtra("from"));
        assertTrue(page(exam).contains("<h1>建筑安全综合测试</h1>"));

        // 模拟练习：公司的全部试卷
        home.findViewById(R.id.tv_course_introduce).performClick();
        RecyclerView practice = field(home, "mRvNews2");
        waitCount(practice, 16);
        assertShows(practice, "建筑安全综合测试 | 2025-12-31 | 时长：60分钟 | 开始考试");
        practice.scrollBy(0, 100000);
        waitCount(practice, 19);
        practice.scrollToPosition(1);
        TestEnv.settle();
        // Position 1 of the practice list is the fire-safety paper, which stays practisable
        // although it is finished as an exam.
        practice.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_study).performClick();
        PracticeTestWebViewActivity paper = TestEnv.next(home, PracticeTestWebViewActivity.class);
        assertEquals("2", paper.getIntent().getStringExtra("from"));
        assertTrue(page(paper).contains("<h1>消防安全测试</h1>"));
    }

    /** 服务器不可达：我的考试下拉刷新提示数据错误，刷新圈停下。 */
    @Test
    public void refreshWithServerDownStops() throws Exception {
        TestHomeActivity home = openTab("13800000001", R.id.bottom_test, TestHomeActivity.class);
        waitCount((RecyclerView) field(home, "mRvNews"), 2);
        final RecyclerView practice = field(home, "mRvNews2");
        // The practice list waits for its three seeded papers plus one extra item.
        TestEnv.waitFor(() -> practice.getAdapter().getItemCount() == 3 + 1);
        backend.stop();
        TestEnv.refreshFails(home, (SwipeRefreshLayout) field(home, "swipeRefreshLayout"));
    }

    /** 网页界面加载的地址，以及服务器在该地址给出的页面。 */
    private static String page(Activity screen) throws Exception {
        // The URL the web view last loaded is fetched again over HTTP to read the page the server
        // returns there.
        String url = shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the whole stream a single token. The try block closes the
            // stream.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

}
