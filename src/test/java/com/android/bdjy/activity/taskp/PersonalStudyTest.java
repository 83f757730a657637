/*
 * Drives the personal user's study flow end to end through a real backend server: the task home
 * with its four state tabs, a task's lesson list with introductions, a lesson's chapter list, and
 * the video player that saves progress. Each test seeds or edits the backend's in-memory table
 * rows, opens screens through the task tab with openTasks, openLessons, openChapters and play, and
 * checks both the lists shown and the rows the server stored. Progress is read back straight from
 * the backend rows after the player returns its result. The helpers build on one another, so
 * openChapters always lands on the first lesson of the first not-started task.
 */
package com.android.bdjy.activity.taskp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.VodPlayerActivity;

import org.brisarex.android.util.JSONUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.android.bdjy.activity.shop.ShopTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的任务、任务的课程、学习章节（个人用户 13800000001）。 */
@RunWith(RobolectricTestRunner.class)
public class PersonalStudyTest {

    /**
     * Account used for logging in, for switching membership on and for matching the user's rows in
     * the aqusertask table.
     */
    private static final String USER = "13800000001";
    /**
     * Reassigned when lessonsAndTasksWithServerDown restarts the server on the same port, so
     * tearDown stops whichever instance is current.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        // A fresh server per test keeps row edits from one test out of the next.
        backend = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** 四个状态页各自的列表、分页到底、刷新；学习按钮打开任务的课程。 */
    @Test
    public void myTasksByStatePagedAndOpened() throws Exception {
        // Sixteen extra not-started tasks plus the one seeded task make 17. The first page of 15
        // gives an adapter count of 16, and the second page brings it to 18, so the count runs one
        // above the task rows.
        for (int i = 101; i <= 116; i++) {
            // Copies the first seeded row so each new task keeps its user, state, hours and date
            // (hence "未学习 | 5课时 | 2025-12-31"). The copy leaves the template row unchanged.
            Map<String, Object> t = new LinkedHashMap<>(backend.rows("aqusertask").get(0));
            // Id and taskid are both made distinct so each copy is a separate task on the server.
            t.put("Id", (long) i);
            t.put("taskid", (long) i);
            t.put("taskname", "任务" + i);
            backend.rows("aqusertask").add(t);
        }
        TaskHomeActivityForPersonal home = openTasks();
        RecyclerView notStarted = field(home, "mRvNews1");
        waitCount(notStarted, 16);
        assertShows(notStarted, "任务116 | 未学习 | 5课时 | 2025-12-31 | 开始学习");
        // A large scroll reaches the end of the list and triggers loading the next page.
        notStarted.scrollBy(0, 100000);
        waitCount(notStarted, 18);
        // A further scroll after the last page must not add rows; the count stays at 18.
        notStarted.scrollBy(0, 100000);
        TestEnv.settle();
        assertEquals(18, notStarted.getAdapter().getItemCount());
        assertShows(notStarted, "2025年第三季度安全培训");
        // Refreshing drops back to the first page only: 15 tasks, count 16.
        TestEnv.pullToRefresh((SwipeRefreshLayout) field(home, "swipeRefreshLayout1"));
        waitCount(notStarted, 16);

        // The tab buttons switch the pager as well as loading their own list; "studying" is pager
        // page 1.
        home.findViewById(R.id.tv_task_studying).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, ((RecyclerView) field(home, "mRvNews2")).getAdapter().getItemCount());
        home.findViewById(R.id.tv_task_all).performClick();
        waitCount((RecyclerView) field(home, "mRvNews4"), 16);
        home.findViewById(R.id.tv_task_studyed).performClick();
        RecyclerView done = field(home, "mRvNews3");
        // One finished task before this test finishes anything;
        // studyAChapterStoresProgressAndMovesTheTask raises the count to 3 after completing task
        // 1.
        waitCount(done, 2);
        assertShows(done, "消防安全专项培训 | 已学完 | 2课时 | 2024-05-31 | 复习");
        // The study button on a finished task ("复习") still opens that task's lesson list.
        done.getChildAt(0).findViewById(R.id.tv_study).performClick();
        LessonListActivityForPersonal lessons = TestEnv.next(home, LessonListActivityForPersonal.class);
        RecyclerView rv = (RecyclerView) lessons.findViewById(R.id.rv_news);
        waitCount(rv, 2);
        assertShows(rv, "消防安全知识 | 2课时");
    }

    /** 任务的课程列表与课程介绍；学习按钮打开该课程的章节。 */
    @Test
    public void taskLessonsWithIntroduction() throws Exception {
        LessonListActivityForPersonal lessons = openLessons();
        RecyclerView rv = (RecyclerView) lessons.findViewById(R.id.rv_news);
        // openLessons opened the first not-started task, whose two lessons are shown here.
        assertShows(rv, "建筑施工安全基础 | 3课时");
        assertShows(rv, "高处作业安全防护 | 2课时");
        // The description starts with the first lesson's introduction.
        TextView desc = (TextView) lessons.findViewById(R.id.tv_desc);
        assertEquals("施工现场常见危险源与防护措施。", desc.getText().toString());
        // Clicking a row selects that lesson. Switching to the introduction tab (pager page 1)
        // then shows its text instead of the first lesson's.
        rv.getChildAt(1).performClick();
        lessons.findViewById(R.id.tv_course_introduce).performClick();
        assertEquals(1, ((ViewPager) lessons.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("安全带、安全网与临边防护。", desc.getText().toString());

        rv.getChildAt(1).findViewById(R.id.tv_study).performClick();
        ChapterListActivityForPersonal chapters = TestEnv.next(lessons, ChapterListActivityForPersonal.class);
        // The chapter screen is titled with the lesson that was chosen.
        assertEquals("高处作业安全防护", ((TextView) chapters.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView crv = (RecyclerView) chapters.findViewById(R.id.rv_news);
        waitCount(crv, 3);
        assertShows(crv, "第1章 安全带的使用 | 时长：20分钟 | 视频");
    }

    /** 非会员不能播放；会员播放，返回后保存进度，列表与任务状态随之变化（开始 -> 进行中 -> 已完成）。 */
    @Test
    public void studyAChapterStoresProgressAndMovesTheTask() throws Exception {
        ChapterListActivityForPersonal chapters = openChapters();
        // The first play attempt is as a non-member. It shows the VIP toast and starts no
        // activity.
        chapters.findViewById(R.id.iv_play).performClick();
        TestEnv.settle();
        assertEquals(chapters.getString(R.string.toast_vip_check), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chapters).getNextStartedActivity());

        backend.setMember(USER, true);
        VodPlayerActivity player = play(chapters);
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("vod/vod-1"));
        // Duration 200000 ms with the position at 50000 ms is stored as progress 50000/200000 = 25
        // (percent) and lastvodhour 50, the position in seconds.
        shadowOf(video).setDuration(200000);
        // Fires the prepared callback by hand because the shadow VideoView never prepares on its
        // own. Without it the player treats the video as never opened.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(50000);
        player.onBackPressed();
        backFromPlayer(chapters, player);
        assertEquals(25L, chapter(1).get("progress"));
        assertEquals(50L, chapter(1).get("lastvodhour"));
        // Partial progress moves the task from "开始" to "进行中".
        assertEquals("进行中", task(1).get("status"));
        // The chapter list's own data must also reflect the saved progress without reopening the
        // screen.
        List<Map<String, Object>> shown = field(chapters, "mNewsList");
        assertEquals(25, ((Number) shown.get(0).get("progress")).intValue());

        // Rows with Id 2 to 4 are marked done directly in the backend, so finishing chapter 1 is
        // all that remains to complete the task.
        for (int id = 2; id <= 4; id++) {
            chapter(id).put("progress", 100L);
        }
        player = play(chapters);
        video = (VideoView) player.findViewById(R.id.video_view);
        shadowOf(video).setDuration(200000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Completion saves progress 100 and lastvodhour 200, the full 200000 ms duration in
        // seconds.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        backFromPlayer(chapters, player);
        assertEquals(100L, chapter(1).get("progress"));
        assertEquals(200L, chapter(1).get("lastvodhour"));
        assertEquals("已完成", task(1).get("status"));

        // A new task home must now list this task among the finished ones (count 3, up from 2).
        TaskHomeActivityForPersonal home = openTasks();
        home.findViewById(R.id.tv_task_studyed).performClick();
        RecyclerView done = field(home, "mRvNews3");
        waitCount(done, 3);
        assertShows(done, "2025年第三季度安全培训 | 已学完 | 5课时 | 2025-12-31 | 复习");
    }

    /** 视频没打开就离开播放器：不崩溃，不保存进度；章节在服务器上已不存在：显示服务器的拒绝，不播放。 */
    @Test
    public void playerLeftEarlyOrChapterGoneStoresNothing() throws Exception {
        backend.setMember(USER, true);
        ChapterListActivityForPersonal chapters = openChapters();
        VodPlayerActivity player = play(chapters);
        // Backing out before onPrepared fires simulates leaving before the video opened.
        player.onBackPressed();
        backFromPlayer(chapters, player);
        assertFalse(chapters.isFinishing());
        assertEquals(0L, chapter(1).get("progress"));
        // The task keeps its initial state because nothing was saved.
        assertEquals("开始", task(1).get("status"));

        // Removing the live row makes the server refuse the chapter. The app must show the
        // server's message and not open the player.
        backend.rows("aquserchapter").remove(chapter(1));
        chapters.findViewById(R.id.iv_play).performClick();
        TestEnv.settle();
        assertEquals("章节不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chapters).getNextStartedActivity());
    }

    /** 播放器报告播放完却没有时长：不崩溃，进度按学完（100）保存。 */
    @Test
    public void finishedVideoWithoutDurationCountsAsDone() throws Exception {
        backend.setMember(USER, true);
        ChapterListActivityForPersonal chapters = openChapters();
        VodPlayerActivity player = play(chapters);
        // Delivers the player's result directly: "finish" = 1 with no duration ever set. The
        // chapter must still be saved as 100.
        shadowOf(chapters).receiveResult(player.getIntent(), Activity.RESULT_OK, new Intent().putExtra("finish", 1));
        TestEnv.settle();
        assertEquals(100L, chapter(1).get("progress"));
    }

    /** 服务器不可达：加载更多失败后再加载，取的仍是那一页；首次加载失败后下拉刷新不崩溃；刷新圈都停下。 */
    @Test
    public void lessonsAndTasksWithServerDown() throws Exception {
        // Gives task 1 sixteen lessons so a second page exists: 15 + 1 shows count 16, then the
        // single lesson on page 2 brings it to 17.
        addLessons();
        TaskHomeActivityForPersonal home = openTasks();
        RecyclerView tasks = field(home, "mRvNews1");
        waitCount(tasks, 2);
        tasks.getChildAt(0).findViewById(R.id.tv_study).performClick();
        LessonListActivityForPersonal lessons = TestEnv.next(home, LessonListActivityForPersonal.class);
        RecyclerView rv = (RecyclerView) lessons.findViewById(R.id.rv_news);
        waitCount(rv, 16);

        // The port is kept so the restarted server answers at the address the app already uses.
        int port = backend.getPort();
        backend.stop();
        ShadowToast.reset();
        // Load-more while the server is down must fail with a toast.
        rv.scrollBy(0, 100000);
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The restarted server starts from its seed data, so the extra lessons are added again.
        backend = BackendServer.start(port);
        addLessons();
        // Scrolling away and back re-triggers load-more. A count of 17 shows the failed page was
        // fetched again and not skipped.
        rv.scrollBy(0, -100000);
        rv.scrollBy(0, 100000);
        waitCount(rv, 17); // 第二页的那一门

        backend.stop();
        ShadowToast.reset();
        // A second screen started from the same intent, with the server down, exercises a failed
        // first load.
        LessonListActivityForPersonal again = TestEnv.start(LessonListActivityForPersonal.class, lessons.getIntent());
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // 首次加载失败
        // Both refreshes must fail without crashing and stop their spinners.
        TestEnv.refreshFails(again, (SwipeRefreshLayout) field(again, "swipeRefreshLayout"));
        TestEnv.refreshFails(home, (SwipeRefreshLayout) field(home, "swipeRefreshLayout1"));
    }

    // ---------------------------------------------------------------- helpers

    /** 任务1 的课程共 16 门：第二页 1 门。 */
    private void addLessons() {
        // Fourteen copies of the first lesson row join the two seeded ones.
        for (int i = 101; i <= 114; i++) {
            Map<String, Object> l = new LinkedHashMap<>(backend.rows("aquserlesson").get(0));
            l.put("Id", (long) i);
            l.put("lessonname", "课程" + i);
            backend.rows("aquserlesson").add(l);
        }
    }

    private TaskHomeActivityForPersonal openTasks() throws Exception {
        // openTab, shared from ShopTest, logs in as USER and opens the task tab.
        return openTab(USER, R.id.bottom_task, TaskHomeActivityForPersonal.class);
    }

    /**
     * Opens the lessons of the first not-started task and waits for its two lessons plus one extra
     * item.
     */
    private LessonListActivityForPersonal openLessons() throws Exception {
        TaskHomeActivityForPersonal home = openTasks();
        RecyclerView rv = field(home, "mRvNews1");
        waitCount(rv, 2);
        rv.getChildAt(0).findViewById(R.id.tv_study).performClick();
        LessonListActivityForPersonal lessons = TestEnv.next(home, LessonListActivityForPersonal.class);
        waitCount((RecyclerView) lessons.findViewById(R.id.rv_news), 3);
        return lessons;
    }

    /**
     * Opens the chapters of the first lesson from openLessons and waits for the list to fill.
     */
    private ChapterListActivityForPersonal openChapters() throws Exception {
        LessonListActivityForPersonal lessons = openLessons();
        ((RecyclerView) lessons.findViewById(R.id.rv_news)).getChildAt(0).findViewById(R.id.tv_study).performClick();
        ChapterListActivityForPersonal chapters = TestEnv.next(lessons, ChapterListActivityForPersonal.class);
        waitCount((RecyclerView) chapters.findViewById(R.id.rv_news), 3);
        return chapters;
    }

    /**
     * Succeeds only for members: it waits for the chapter screen to start the player, then returns
     * that player.
     */
    private VodPlayerActivity play(final ChapterListActivityForPersonal chapters) {
        chapters.findViewById(R.id.iv_play).performClick();
        waitStarted(chapters);
        VodPlayerActivity player = TestEnv.next(chapters, VodPlayerActivity.class);
        // The "from" extra is JSON. String.valueOf makes the check pass whether canplay parses as
        // a number or a string.
        assertEquals("1", String.valueOf(JSONUtil.toMap(player.getIntent().getStringExtra("from")).get("canplay")));
        return player;
    }

    /**
     * The player must have finished itself. Its result is then delivered to the chapter screen,
     * and settle lets the progress request reach the server before rows are read.
     */
    private void backFromPlayer(ChapterListActivityForPersonal chapters, VodPlayerActivity player) {
        assertTrue(player.isFinishing());
        returnTo(chapters, player);
        TestEnv.settle();
    }

    /**
     * Returns the backend's own row map, so tests can edit it in place or remove it from the
     * table.
     */
    private Map<String, Object> chapter(int id) {
        return row("aquserchapter", id);
    }

    /**
     * Compares through String.valueOf because taskid is stored as a Long. An unknown task fails
     * the test with an AssertionError.
     */
    private Map<String, Object> task(int taskid) {
        for (Map<String, Object> r : backend.rows("aqusertask")) {
            if (String.valueOf(taskid).equals(String.valueOf(r.get("taskid"))) && USER.equals(r.get("username"))) {
                return r;
            }
        }
        throw new AssertionError("no task " + taskid);
    }

    /**
     * Matches on the "Id" column by string form for the same Long-versus-int reason.
     */
    private Map<String, Object> row(String table, int id) {
        for (Map<String, Object> r : backend.rows(table)) {
            if (String.valueOf(id).equals(String.valueOf(r.get("Id")))) {
                return r;
            }
        }
        throw new AssertionError("no row " + id + " in " + table);
    }

}
