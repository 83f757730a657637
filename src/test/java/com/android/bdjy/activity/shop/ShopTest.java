/*
 * Covers the course shop and a course's chapter screen for the company user against a local
 * backend, started fresh before each test and stopped after it. Tests seed extra rows straight
 * into the backend's tables and open the screens through login and the bottom tab. They then wait
 * for each RecyclerView to reach an expected item count that includes one footer item. Results of
 * child screens are fed back by hand through returnTo, since Robolectric does not deliver them.
 * The public static helpers are also used by tests in other packages.
 */
package com.android.bdjy.activity.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.FilterActivity;
import com.android.bdjy.activity.SearchActivity;
import com.android.bdjy.activity.VodPlayerActivity;

import org.brisarex.android.util.JSONUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 课程商城、课程首页（企业用户）。 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** 第一页、加载更多到底、下拉刷新、筛选、搜索、打开课程。 */
    @Test
    public void shopPagesSearchesFiltersAndOpensALesson() throws Exception {
        // Adds lessons 5 to 20, each a copy of a one-period lesson. Lesson 20 gets typeid 2, so
        // the shop must leave it out.
        for (int i = 5; i <= 20; i++) {
            lesson(i, "课程" + i, i == 20 ? 2 : 1);
        }
        final ShopHomeActivity shop = openShop();
        final RecyclerView rv = (RecyclerView) shop.findViewById(R.id.rv_news);
        // A first page of 15 lessons plus the footer makes 16.
        waitCount(rv, 16);
        assertShows(rv, "建筑施工安全基础 | 3课时");

        rv.scrollBy(0, 100000); // 第二页 4 门（typeid=2 的课程不在商城），到底
        // 15 + 4 + footer = 20, and 课程19 is the last shop lesson since 课程20 is filtered out.
        waitCount(rv, 20);
        rv.scrollBy(0, 100000); // 到底后不再请求
        TestEnv.settle();
        assertEquals(20, rv.getAdapter().getItemCount());
        assertShows(rv, "课程19 | 1课时");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_end).getVisibility());

        TestEnv.pullToRefresh((SwipeRefreshLayout) shop.findViewById(R.id.refresh_news));
        waitCount(rv, 16);

        shop.findViewById(R.id.llyt_filter).performClick();
        FilterActivity filter = TestEnv.next(shop, FilterActivity.class);
        RecyclerView video = (RecyclerView) filter.findViewById(R.id.rv_videolist);
        TestEnv.settle();
        video.getChildAt(1).performClick();
        filter.findViewById(R.id.btn_ok).performClick();
        // The filter screen returns its selection as a videoKey string, which contains true once
        // the second entry is checked.
        assertTrue(shadowOf(filter).getResultIntent().getStringExtra("videoKey").contains("true"));
        returnTo(shop, filter);
        waitCount(rv, 16); // 界面不把所选分类发给服务器：仍是全部课程的第一页

        shop.findViewById(R.id.llyt_search).performClick();
        SearchActivity search = TestEnv.next(shop, SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("消防");
        search.findViewById(R.id.search_btn).performClick();
        returnTo(shop, search);
        // The search word narrows the shop to one lesson plus the footer.
        waitCount(rv, 2);
        assertShows(rv, "消防安全知识 | 2课时");

        // The single matching row opens the chapter screen with that lesson's name as its title.
        rv.getChildAt(0).performClick();
        ChapterHomeActivity home = TestEnv.next(shop, ChapterHomeActivity.class);
        assertEquals("消防安全知识", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
    }

    /** 目录与介绍、选章节（加载下一页后仍是所选的）；非会员提示且不播放；会员播放所选章节，返回播放进度。 */
    @Test
    public void lessonHomePlaysOnlyForMembers() throws Exception {
        // Appends 16 chapters with ids 101 to 116, copied from the first chapter row, so the
        // chapter list needs two pages.
        for (int i = 101; i <= 116; i++) {
            Map<String, Object> c = new LinkedHashMap<>(backend.rows("aqlessonchapter").get(0));
            c.put("Id", (long) i);
            c.put("chaptername", "第" + i + "章");
            backend.rows("aqlessonchapter").add(c);
        }
        final ChapterHomeActivity home = openLesson(0);
        final RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_news);
        waitCount(rv, 16);
        assertShows(rv, "第1章 危险源辨识");
        assertShows(rv, "第2章 个人防护用品");
        TextView desc = (TextView) home.findViewById(R.id.tv_desc);
        assertEquals("危险源辨识的讲解。", desc.getText().toString());

        // The second chapter is selected before the next page loads. The description check below
        // then shows the selection survives rows being appended.
        rv.getChildAt(1).performClick();
        rv.scrollBy(0, 100000); // 第二页 3 章
        waitCount(rv, 19);
        home.findViewById(R.id.tv_course_introduce).performClick();
        // The introduce tab moves the pager to page 1, where the description belongs to the chosen
        // chapter.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("个人防护用品的讲解。", desc.getText().toString());

        home.findViewById(R.id.iv_play).performClick();
        TestEnv.settle();
        // A non-member gets the membership toast and no activity is started.
        assertEquals(home.getString(R.string.toast_vip_check), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // After membership is granted on the server, play must start the player for the selected
        // chapter's file.
        backend.setMember("13900000000", true);
        home.findViewById(R.id.iv_play).performClick();
        waitStarted(home);
        VodPlayerActivity player = TestEnv.next(home, VodPlayerActivity.class);
        assertEquals("vod-2", JSONUtil.toMap(player.getIntent().getStringExtra("from")).get("fileId"));
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("vod/vod-2"));
        // Simulating prepare and then completion makes the player finish with RESULT_OK and finish
        // set to 1. Its progress equals the whole duration.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(1, result.getIntExtra("finish", 0));
        assertEquals(result.getIntExtra("duration", 0), result.getIntExtra("progress", -1));
        returnTo(home, player);
    }

    /** 课程没有章节：播放提示先选章节，不查会员也不播放；服务器不可达：提示数据错误。 */
    @Test
    public void lessonWithoutChaptersAndServerDown() throws Exception {
        // Adds lesson 0, which has no chapters. openLesson clicks the first row, and the title
        // check shows it was this lesson.
        lesson(0, "新课程", 1);
        final ChapterHomeActivity home = openLesson(0);
        TestEnv.settle();
        assertEquals("新课程", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        // With no chapters, only the footer is left.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rv_news)).getAdapter().getItemCount());
        home.findViewById(R.id.iv_play).performClick();
        TestEnv.settle();
        assertEquals(home.getString(R.string.text_choose_one_chapter), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        backend.stop(); // 服务器不可达：刷新时提示数据错误
        TestEnv.refreshFails(home, (SwipeRefreshLayout) home.findViewById(R.id.refresh_news));
    }

    /** 服务器不可达：商城下拉刷新提示数据错误，刷新圈停下。 */
    @Test
    public void shopRefreshWithServerDown() throws Exception {
        ShopHomeActivity shop = openShop();
        // The unseeded shop is loaded when it shows 5 items, its lessons plus the footer.
        waitCount((RecyclerView) shop.findViewById(R.id.rv_news), 5);
        backend.stop();
        TestEnv.refreshFails(shop, (SwipeRefreshLayout) shop.findViewById(R.id.refresh_news));
    }

    // ---------------------------------------------------------------- helpers

    private void lesson(int id, String name, int typeid) {
        // Copying a full lesson row keeps every column the shop reads; only id, name and typeid
        // are replaced.
        Map<String, Object> row = new LinkedHashMap<>(backend.rows("aqlesson").get(3)); // 1课时
        row.put("Id", (long) id);
        row.put("lessonname", name);
        row.put("typeid", (long) typeid);
        backend.rows("aqlesson").add(row);
    }

    private ShopHomeActivity openShop() throws Exception {
        return openTab("13900000000", R.id.bottom_task, ShopHomeActivity.class);
    }

    private ChapterHomeActivity openLesson(int position) throws Exception {
        ShopHomeActivity shop = openShop();
        RecyclerView rv = (RecyclerView) shop.findViewById(R.id.rv_news);
        // Waits for one item per aqlesson row plus the footer, so every lesson must fit on the
        // first page.
        waitCount(rv, backend.rows("aqlesson").size() + 1);
        rv.getChildAt(position).performClick();
        return TestEnv.next(shop, ChapterHomeActivity.class);
    }

    // 以下小工具也供 taskp、test 包里的测试使用

    /** 登录，打开首页，点底部的标签，返回它打开的界面。 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openTab(String phone, int tabId, Class<T> cls) throws Exception {
        Intent intent = TestEnv.loginAs(phone);
        // loginAs returns an intent for the role's home screen. Its class is loaded by name, so
        // this helper works for either role.
        Activity main = TestEnv.start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        main.findViewById(tabId).performClick();
        return TestEnv.next(main, cls);
    }

    public static void assertShows(View view, String text) {
        String shown = TestEnv.texts(view);
        assertTrue(shown, shown.contains(text));
    }

    public static void waitCount(final RecyclerView rv, final int count) {
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Beyond the count, the list must have laid-out children and no pending layout, so
                // getChildAt and texts see the new rows right after.
                return rv.getAdapter().getItemCount() == count && rv.getChildCount() > 0 && !rv.isLayoutRequested();
            }
        });
    }

    public static void waitStarted(final Activity from) {
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in the queue, so TestEnv.next or getNextStartedActivity
                // can still take it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    /** 把 child 的结果交回启动它的 parent。 */
    public static void returnTo(Activity parent, Activity child) {
        // The child's own intent is the request the parent started, and receiveResult matches it
        // to recover the request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class. A field declared in a
        // superclass is therefore not found, and the call throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
