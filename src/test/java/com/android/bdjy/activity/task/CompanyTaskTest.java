/*
 * Tests the company task screens end to end against a local backend that each test starts before
 * and stops after. Seed rows go straight into the backend's tables, and the screens are opened
 * through login and the bottom tab. Assertions read both what the lists show and the rows the
 * server stored. These include the per-member task, lesson, chapter and paper rows that an added
 * or edited task creates. Child screens are started from the intents their parents recorded, and
 * their results are passed back by hand. Many waits advance the main looper in fixed steps,
 * because list loads, dialogs and the drawer animation all run as posted work.
 */
package com.android.bdjy.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.adapter.TaskHomeForCompanyAdapter;

import org.brisarex.android.util.JSONUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company task list and its filter, adding a task, editing a task: through the real screens over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTaskTest {

    /**
     * The company account logs in for every test and owns the seeded tasks, which is why the list
     * shows them.
     */
    private static final String COMPANY = "13900000000";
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
    public void companyTaskList_pagesRefreshesFiltersDeletesAndOpensEdit() throws Exception {
        // Seeds tasks 101 to 120 for this company, all 已完成 for the later status filter. It also
        // seeds one task of another company that must never appear.
        for (int i = 1; i <= 20; i++) {
            Map<String, Object> t = task(100 + i, COMPANY, "批量任务" + i);
            t.put("status", "已完成");
            backend.rows("aqcompanytask").add(t);
        }
        backend.rows("aqcompanytask").add(task(200, "13911111111", "别家公司的任务"));
        final TaskHomeActivityForCompany home = openTaskHome("批量任务20");
        final RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_news);
        assertEquals(15 + 1, rv.getAdapter().getItemCount()); // first page + footer, newest first
        assertTrue(TestEnv.texts(rv.getChildAt(0)).contains("批量任务20"));

        // load more: the second page holds the rest (22 of this company), then the end
        rv.scrollBy(0, 100000);
        until(() -> rv.getAdapter().getItemCount() == 22 + 1);
        rv.scrollBy(0, 100000);
        // A second scroll at the end must not request again, and pump gives any posted load time
        // to show.
        pump();
        assertEquals(View.VISIBLE, rv.findViewById(R.id.ll_end).getVisibility());
        assertFalse(TestEnv.texts(rv).contains("别家公司的任务"));

        // back from adding a task after paging: the list starts again at the first page, new task on top
        backend.rows("aqcompanytask").add(task(250, COMPANY, "新加的任务"));
        // The task goes straight into the backend, so the add screen is never filled. Handing back
        // RESULT_OK with no data is what makes the home reload.
        home.findViewById(R.id.btn_ok).performClick();
        Intent addIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), addIntent.getComponent().getClassName());
        shadowOf(home).receiveResult(addIntent, Activity.RESULT_OK, null);
        // The list was left at its end, so it is moved to the top for the new row to be laid out
        // before its text is read.
        rv.scrollToPosition(0);
        untilText(rv, "新加的任务");
        // The reload replaced the appended pages, leaving one page and the footer.
        assertEquals(15 + 1, rv.getAdapter().getItemCount());

        // refresh shows a task added meanwhile
        backend.rows("aqcompanytask").add(task(300, COMPANY, "刷新后的任务"));
        TestEnv.pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.refresh_news));
        rv.scrollToPosition(0);
        untilText(rv, "刷新后的任务");

        // the filter drawer: dates from SelectDate, a status, a member; confirm asks the list again
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.llyt_filter).performClick();
        for (int i = 0; i < 20; i++) { // no drawing under Robolectric: run the slide as a frame would
            // Twenty 50 ms steps give the drawer a second of looper time, and computeScroll
            // advances its settle animation at each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        View panel = drawer.getChildAt(1); // rows hold a tv_begintime too
        panel.findViewById(R.id.tv_begintime).performClick();
        // pickDate takes a 1-based month, and the field shows the date back as yyyy-MM-dd.
        pickDate(2025, 7, 1);
        panel.findViewById(R.id.tv_endtime).performClick();
        pickDate(2025, 12, 31);
        assertEquals("2025-07-01", ((TextView) panel.findViewById(R.id.tv_begintime)).getText().toString());
        assertEquals("2025-12-31", ((TextView) panel.findViewById(R.id.tv_endtime)).getText().toString());
        panel.findViewById(R.id.btn_confirm).performClick(); // dates: only the task inside them
        // Only one task lies between July and December 2025, because task() gives the seeded ones
        // January dates.
        untilRows(rv, "2025年第三季度安全培训");
        panel.findViewById(R.id.btn_reset).performClick();
        assertEquals("请选择", ((TextView) panel.findViewById(R.id.tv_begintime)).getText().toString());
        ((RadioButton) panel.findViewById(R.id.rb_processed)).setChecked(true);
        panel.findViewById(R.id.btn_confirm).performClick(); // status only, the dates are cleared
        // The status matches 21 tasks, which is more than a page, so the first page first fills to
        // 15 plus the footer.
        until(() -> rv.getAdapter().getItemCount() == 15 + 1);
        rv.scrollBy(0, 100000); // load more pages through the 21 matches only, each once
        until(() -> rv.getAdapter().getItemCount() > 15 + 1);
        pump();
        Set<String> expected = new HashSet<>();
        expected.add("消防安全专项培训");
        for (int i = 1; i <= 20; i++) {
            expected.add("批量任务" + i);
        }
        // The adapter's private mDatas list is read by reflection to check every loaded row, not
        // only those laid out on screen.
        Field datas = TaskHomeForCompanyAdapter.class.getDeclaredField("mDatas");
        datas.setAccessible(true);
        List<String> shown = new ArrayList<>();
        for (Object r : (List<?>) datas.get(rv.getAdapter())) {
            assertEquals("已完成", ((Map<?, ?>) r).get("status"));
            shown.add(String.valueOf(((Map<?, ?>) r).get("name")));
        }
        // 21 entries with 21 distinct names means no page was appended twice and no match was
        // skipped.
        assertEquals(21, shown.size());
        assertEquals(expected, new HashSet<>(shown));
        panel.findViewById(R.id.btn_reset).performClick();
        ((EditText) panel.findViewById(R.id.et_member)).setText("张伟");
        panel.findViewById(R.id.btn_confirm).performClick(); // member only
        // The member filter leaves exactly these two tasks.
        untilRows(rv, "2025年第三季度安全培训", "消防安全专项培训");

        // delete: cancel keeps it, confirm removes it from the list and the server
        TestEnv.pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.refresh_news));
        // The refresh brings back 刷新后的任务, which the member filter had left out, so its row can be
        // deleted.
        untilText(rv, "刷新后的任务");
        // tv_terminal asks for confirmation in an alert dialog. The negative button must leave
        // both the list and the server table unchanged.
        row(rv, "刷新后的任务").findViewById(R.id.tv_terminal).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestEnv.settle();
        assertTrue(TestEnv.texts(rv).contains("刷新后的任务"));
        assertTrue(backend.rows("aqcompanytask").toString().contains("刷新后的任务"));
        row(rv, "刷新后的任务").findViewById(R.id.tv_terminal).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("确定删除"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast marks the server's answer to the delete, and pump then lets the list drop the
        // row.
        until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        pump();
        assertFalse(TestEnv.texts(rv).contains("刷新后的任务"));
        assertFalse(backend.rows("aqcompanytask").toString().contains("刷新后的任务"));
        // a second delete right after: the row that moved up goes, and only that row
        row(rv, "新加的任务").findViewById(R.id.tv_terminal).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This wait is on the server table, because the success toast from the first delete would
        // already satisfy a toast check.
        until(() -> !backend.rows("aqcompanytask").toString().contains("新加的任务"));
        pump();
        assertFalse(TestEnv.texts(rv).contains("新加的任务"));
        // The neighbouring row still shows, so only the chosen row was removed.
        assertTrue(TestEnv.texts(rv).contains("批量任务20"));

        // a row's edit opens EditTaskActivity for that task
        row(rv, "批量任务20").findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the task as JSON in from, and 批量任务20 was seeded with Id 120.
        assertEquals("120", String.valueOf(JSONUtil.toMap(edit.getStringExtra("from")).get("Id")));
    }

    /** Server unreachable: pulling the task list, the paper or the course picker shows the error and the spinner stops. */
    @Test
    public void refreshWithServerDown_stopsTheSpinner() throws Exception {
        TaskHomeActivityForCompany home = openTaskHome("消防安全专项培训");
        backend.stop();
        TestEnv.refreshFails(home, (SwipeRefreshLayout) home.findViewById(R.id.refresh_news));
        ShadowToast.reset();
        // The paper picker gets an empty JSON object and the course picker an empty array as from.
        // Resetting the toast before each start makes the next wait end on that screen's own
        // failed first load.
        AddPaperActivity paper = TestEnv.start(AddPaperActivity.class, new Intent().putExtra("from", "{}"));
        until(() -> ShadowToast.getTextOfLatestToast() != null); // the first load fails too
        TestEnv.refreshFails(paper, (SwipeRefreshLayout) paper.findViewById(R.id.refresh_news));
        ShadowToast.reset();
        AddCourseActivity course = TestEnv.start(AddCourseActivity.class, new Intent().putExtra("from", "[]"));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        TestEnv.refreshFails(course, (SwipeRefreshLayout) course.findViewById(R.id.refresh_news));
    }


    @Test
    public void addTask_withAllPickers_isSavedListedAndAssignedToMembers() throws Exception {
        // Adds papers 4 to 20 for this company, so the paper picker needs more than one page.
        for (int i = 4; i <= 20; i++) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("Id", (long) i);
            p.put("companyusername", COMPANY);
            p.put("name", "试卷" + i);
            p.put("duration", 30L);
            backend.rows("aqcompanypaper").add(p);
        }
        TaskHomeActivityForCompany home = openTaskHome("消防安全专项培训");
        home.findViewById(R.id.btn_ok).performClick();
        Intent addIntent = shadowOf(home).getNextStartedActivity();
        final AddTaskActivity add = TestEnv.start(AddTaskActivity.class, addIntent);

        ((EditText) add.findViewById(R.id.et_taskname)).setText("新员工入场培训");
        // The time control opens a date popup twice, first for the start and then for the end, and
        // joins the two dates with 至.
        add.findViewById(R.id.iv_taskexectime).performClick();
        pickDate(2025, 8, 1);
        pickDate(2025, 8, 31);
        assertEquals("2025-08-01至2025-08-31", ((TextView) add.findViewById(R.id.tv_taskexectime)).getText().toString());

        add.findViewById(R.id.iv_task_member).performClick();
        // Each picker is started from the intent the add screen recorded, so giveBack returns its
        // result under the right request code.
        Intent i = shadowOf(add).getNextStartedActivity();
        AddPersonActivity person = TestEnv.start(AddPersonActivity.class, i);
        RecyclerView people = (RecyclerView) person.findViewById(R.id.rv_news);
        untilText(people, "王芳");
        // Clicking a row toggles it. 李娜 and 王芳 become the members, stored later as user ids 2 and
        // 3.
        row(people, "李娜").performClick();
        row(people, "王芳").performClick();
        pump();
        person.findViewById(R.id.btn_ok).performClick();
        giveBack(add, i, person);
        pump();
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.rv_task_member)).getAdapter().getItemCount());

        add.findViewById(R.id.iv_task_type).performClick();
        i = shadowOf(add).getNextStartedActivity();
        AddTaskTypeActivity type = TestEnv.start(AddTaskTypeActivity.class, i);
        ListView types = (ListView) type.findViewById(R.id.lv_type);
        // getView builds the row at position 2 directly, since the ListView need not have laid-out
        // children. That row is the 岗前培训 type.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        giveBack(add, i, type);
        assertEquals("岗前培训", ((TextView) add.findViewById(R.id.tv_tasktype)).getText().toString());

        add.findViewById(R.id.iv_task_course).performClick();
        i = shadowOf(add).getNextStartedActivity();
        AddCourseActivity course = TestEnv.start(AddCourseActivity.class, i);
        RecyclerView courses = (RecyclerView) course.findViewById(R.id.rv_news);
        untilText(courses, "消防安全知识");
        // Two courses are chosen, and the server later stores them as lesson ids 1 and 3.
        row(courses, "建筑施工安全基础").performClick();
        row(courses, "消防安全知识").performClick();
        pump();
        course.findViewById(R.id.btn_ok).performClick();
        giveBack(add, i, course);
        pump();
        assertTrue(TestEnv.texts(add.findViewById(R.id.rv_task_course)).contains("消防安全知识"));

        ((EditText) add.findViewById(R.id.et_task_content)).setText("入场前完成学习");

        // the paper picker pages: the 18th paper is on the second page
        add.findViewById(R.id.iv_task_paper).performClick();
        i = shadowOf(add).getNextStartedActivity();
        AddPaperActivity paper = TestEnv.start(AddPaperActivity.class, i);
        final RecyclerView papers = (RecyclerView) paper.findViewById(R.id.rv_news);
        untilText(papers, "建筑安全综合测试");
        // 15 papers plus the footer; the second page brings it to 20 papers.
        assertEquals(15 + 1, papers.getAdapter().getItemCount());
        papers.scrollBy(0, 100000);
        until(() -> papers.getAdapter().getItemCount() == 20 + 1);
        // Scrolling to position 17 lays out the 试卷18 row, so row can find it among the children.
        papers.scrollToPosition(17);
        untilText(papers, "试卷18");
        row(papers, "试卷18").performClick();
        pump();
        paper.findViewById(R.id.btn_ok).performClick();
        giveBack(add, i, paper);
        assertEquals("试卷18", ((TextView) add.findViewById(R.id.tv_taskpaper)).getText().toString());

        add.findViewById(R.id.btn_ok).performClick();
        until(() -> add.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The add screen's own result is passed back, and the home must then show the new task as
        // its first child.
        shadowOf(home).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_news);
        untilText(rv, "新员工入场培训");
        assertTrue(TestEnv.texts(rv.getChildAt(0)).contains("新员工入场培训"));

        // Exactly one stored task has this name, and its starttime keeps only the start date of
        // the picked range.
        Map<String, Object> saved = only(backend.rows("aqcompanytask"), "name", "新员工入场培训");
        Object tid = saved.get("Id");
        assertEquals("2025-08-01", saved.get("starttime"));
        assertEquals("岗前培训", saved.get("typename"));
        assertEquals("18", String.valueOf(saved.get("paperid")));
        assertEquals("[2, 3]", String.valueOf(saved.get("userids")));
        assertEquals("[1, 3]", String.valueOf(saved.get("lessonids")));
        // Each chosen member gets one task row and a row for each of the 2 courses. Each also gets
        // 4 chapter rows across those courses and a paper row naming 试卷18.
        for (String member : new String[]{"13800000002", "13800000003"}) {
            assertEquals(1, rowsOf("aqusertask", tid, member).size());
            assertEquals(2, rowsOf("aquserlesson", tid, member).size());
            assertEquals(4, rowsOf("aquserchapter", tid, member).size());
            assertEquals("试卷18", rowsOf("aquserpaper", tid, member).get(0).get("papername"));
        }
        // 13800000001 was not chosen, so no task row is made for it.
        assertTrue(rowsOf("aqusertask", tid, "13800000001").isEmpty());
    }

    @Test
    public void addTask_eachMissingFieldShowsItsMessageAndSendsNothing() throws Exception {
        // The add screen is started directly after login, with no home screen behind it.
        TestEnv.loginAs(COMPANY);
        AddTaskActivity add = TestEnv.start(AddTaskActivity.class, new Intent());
        int before = backend.rows("aqcompanytask").size();

        // Fields are checked in screen order, and each message appears only once the fields before
        // it are filled. A name of spaces counts as empty.
        assertRefused(add, "任务名称未填写");
        ((EditText) add.findViewById(R.id.et_taskname)).setText("  ");
        assertRefused(add, "任务名称未填写");
        ((EditText) add.findViewById(R.id.et_taskname)).setText("检查任务");
        assertRefused(add, "执行时间未填写");
        add.findViewById(R.id.iv_taskexectime).performClick();
        pickDate(2025, 9, 1);
        pickDate(2025, 9, 30);
        assertRefused(add, "请选择参与人");
        // feed stands in for each picker by delivering its JSON result under the screen's own
        // request code.
        feed(add, AddTaskActivity.mAddPerson, "[{\"employeeid\":2,\"UserName\":\"李娜\"}]");
        assertRefused(add, "请选择任务类型");
        feed(add, AddTaskActivity.mAddTaskType, "{\"Id\":1,\"name\":\"安全培训\"}");
        assertRefused(add, "请选择培训课程");
        feed(add, AddTaskActivity.mAddCourse, "[{\"Id\":2,\"lessonname\":\"高处作业安全防护\"}]");
        assertRefused(add, "任务内容未填写");
        // No refused attempt reached the server.
        assertEquals(before, backend.rows("aqcompanytask").size());

        // the paper is optional: sent as -1 and no user paper row
        ((EditText) add.findViewById(R.id.et_task_content)).setText("内容");
        // With no paper chosen, the task is saved with paperid -1, and member 13800000002 gets no
        // paper row.
        add.findViewById(R.id.btn_ok).performClick();
        TestEnv.settle();
        assertTrue(add.isFinishing());
        Map<String, Object> saved = only(backend.rows("aqcompanytask"), "name", "检查任务");
        assertEquals("-1", String.valueOf(saved.get("paperid")));
        assertTrue(rowsOf("aquserpaper", saved.get("Id"), "13800000002").isEmpty());

        // the pickers refuse to return nothing
        AddPaperActivity paper = TestEnv.start(AddPaperActivity.class, new Intent().putExtra("from", "{}"));
        TestEnv.settle();
        // Each picker starts with an empty selection, so pressing OK must show the toast and keep
        // the screen open.
        paper.findViewById(R.id.btn_ok).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        assertFalse(paper.isFinishing());
        AddPersonActivity person = TestEnv.start(AddPersonActivity.class, new Intent().putExtra("from", "[]"));
        TestEnv.settle();
        ShadowToast.reset();
        person.findViewById(R.id.btn_ok).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        assertFalse(person.isFinishing());
    }


    @Test
    public void editTask_opensFilledFromServer_savesChange_listShowsIt() throws Exception {
        TaskHomeActivityForCompany home = openTaskHome("2025年第三季度安全培训");
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv_news);
        row(rv, "2025年第三季度安全培训").findViewById(R.id.tv_edit).performClick();
        final EditTaskActivity edit = TestEnv.next(home, EditTaskActivity.class);
        final RecyclerView members = (RecyclerView) edit.findViewById(R.id.rv_task_member);
        final RecyclerView courses = (RecyclerView) edit.findViewById(R.id.rv_task_course);
        // The edit screen fills itself from the server, and the wait is for its one member and its
        // two courses.
        until(() -> members.getAdapter().getItemCount() == 1 && courses.getAdapter().getItemCount() == 2);
        assertEquals("2025年第三季度安全培训", ((EditText) edit.findViewById(R.id.et_taskname)).getText().toString());
        assertEquals("2025-07-01至2025-12-31", ((TextView) edit.findViewById(R.id.tv_taskexectime)).getText().toString());
        assertEquals("安全培训", ((TextView) edit.findViewById(R.id.tv_tasktype)).getText().toString());
        assertEquals("建筑安全综合测试", ((TextView) edit.findViewById(R.id.tv_taskpaper)).getText().toString());
        assertTrue(((EditText) edit.findViewById(R.id.et_task_content)).getText().toString().startsWith("2025年第三季度"));
        assertTrue(TestEnv.texts(members).contains("13800000001"));
        assertTrue(TestEnv.texts(courses).contains("建筑施工安全基础"));
        assertTrue(TestEnv.texts(courses).contains("高处作业安全防护"));

        // add a member through the picker (the current one comes pre-checked), rename, save
        edit.findViewById(R.id.iv_task_member).performClick();
        Intent i = shadowOf(edit).getNextStartedActivity();
        AddPersonActivity person = TestEnv.start(AddPersonActivity.class, i);
        RecyclerView people = (RecyclerView) person.findViewById(R.id.rv_news);
        untilText(people, "王芳");
        // The current member's row comes checked, so adding 王芳 keeps 张伟 as well.
        assertTrue(((android.widget.CheckBox) row(people, "张伟").findViewById(R.id.cb_check)).isChecked());
        row(people, "王芳").performClick();
        pump();
        person.findViewById(R.id.btn_ok).performClick();
        giveBack(edit, i, person);
        ((EditText) edit.findViewById(R.id.et_taskname)).setText("第三季度安全培训（修订）");
        edit.findViewById(R.id.btn_ok).performClick();
        until(() -> edit.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // Task 1 now has user ids 1 and 3 and keeps lesson ids 1 and 2. The added member
        // 13800000003 gets a task row and 4 chapter rows.
        Map<String, Object> task = only(backend.rows("aqcompanytask"), "Id", 1L);
        assertEquals("第三季度安全培训（修订）", task.get("name"));
        assertEquals("[1, 3]", String.valueOf(task.get("userids")));
        assertEquals("[1, 2]", String.valueOf(task.get("lessonids")));
        assertEquals(1, rowsOf("aqusertask", 1L, "13800000003").size());
        assertEquals(4, rowsOf("aquserchapter", 1L, "13800000003").size());

        // Only the result code is passed back. The home then reloads, and the renamed row shows 2
        // members.
        shadowOf(home).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        untilText(rv, "第三季度安全培训（修订）");
        assertTrue(TestEnv.texts(row(rv, "第三季度安全培训（修订）")).contains("2人"));
    }

    @Test
    public void editTask_serverRefusalIsShownAndScreenStays() throws Exception {
        TestEnv.loginAs(COMPANY);
        // Task 2 is opened directly through the from JSON. The wait makes sure it has loaded
        // before its server row is removed.
        final EditTaskActivity edit = TestEnv.start(EditTaskActivity.class, new Intent().putExtra("from", "{\"Id\":2}"));
        final RecyclerView courses = (RecyclerView) edit.findViewById(R.id.rv_task_course);
        until(() -> courses.getAdapter().getItemCount() == 1);
        backend.rows("aqcompanytask").remove(only(backend.rows("aqcompanytask"), "Id", 2L));
        edit.findViewById(R.id.btn_ok).performClick();
        // Saving a task the server no longer has shows the server's message, and the edit screen
        // stays open.
        until(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private TaskHomeActivityForCompany openTaskHome(String expectRow) throws Exception {
        // Logs in as the company, starts the home class named in the returned intent and opens the
        // task tab. It returns once expectRow shows, meaning the first page has loaded.
        Intent homeIntent = TestEnv.loginAs(COMPANY);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(homeIntent.getComponent().getClassName());
        Activity company = TestEnv.start(cls, homeIntent);
        TestEnv.settle();
        company.findViewById(R.id.bottom_test).performClick();
        TaskHomeActivityForCompany home = TestEnv.next(company, TaskHomeActivityForCompany.class);
        untilText((RecyclerView) home.findViewById(R.id.rv_news), expectRow);
        return home;
    }

    /**
     * Builds a task row with the columns the list reads. Its dates lie in January 2025, outside
     * the filter's July to December range, and its member and lesson id lists start empty.
     */
    private static Map<String, Object> task(long id, String company, String name) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("Id", id);
        t.put("companyusername", company);
        t.put("name", name);
        t.put("starttime", "2025-01-01 00:00:00");
        t.put("endtime", "2025-02-01 00:00:00");
        t.put("lessonnum", 1L);
        t.put("usernum", 1L);
        t.put("userids", new ArrayList<Long>());
        t.put("lessonids", new ArrayList<Long>());
        return t;
    }

    /**
     * Advances the main looper five steps of 50 ms, 250 ms in all, so posted callbacks and layout
     * can run.
     */
    private static void pump() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Each check first advances the main looper by 20 ms, so work the screens post keeps running
     * while the test waits.
     */
    private static void until(final Callable<Boolean> condition) {
        TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    private static void untilText(final View view, final String text) {
        until(() -> TestEnv.texts(view).contains(text));
    }

    /** Waits until the list holds just these tasks (and its footer). */
    private static void untilRows(final RecyclerView rv, final String... names) {
        // The count makes the match exact: two names need exactly 3 items, the footer included.
        until(() -> rv.getAdapter().getItemCount() == names.length + 1
                && java.util.Arrays.stream(names).allMatch(n -> TestEnv.texts(rv).contains(n)));
    }

    /**
     * Only attached children are searched, so the row must be scrolled into view. The error lists
     * all the text that is shown.
     */
    private static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (TestEnv.texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + TestEnv.texts(rv));
    }

    /** Sets the date on the latest SelectDate popup and presses its 确定. */
    private static void pickDate(int year, int month, int day) {
        // The date popup is the latest PopupWindow recorded for the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        List<View> all = new ArrayList<>();
        flatten(popup.getContentView(), all);
        Button ok = null;
        for (View v : all) {
            // DatePicker months start at 0, so pickDate(2025, 7, 1) sets month 6 and the field
            // then shows 2025-07-01.
            if (v instanceof DatePicker) {
                ((DatePicker) v).updateDate(year, month - 1, day);
            } else if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) {
                // The OK button is found by its 确定 label.
                ok = (Button) v;
            }
        }
        ok.performClick();
        assertFalse(popup.isShowing());
    }

    private static void flatten(View v, List<View> into) {
        // Adds each view before its children, walking the whole tree depth first.
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                flatten(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** Hands a finished picker's result back to the screen that started it. */
    private static void giveBack(Activity from, Intent request, Activity picker) {
        // The picker must have finished before its result is handed back.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void feed(Activity to, int requestCode, String data) {
        Intent request = new Intent();
        // startActivityForResult records the empty intent with the request code, so receiveResult
        // can match it and deliver the data to the screen.
        to.startActivityForResult(request, requestCode);
        shadowOf(to).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", data));
    }

    private void assertRefused(Activity add, String message) {
        // Resetting first makes the check read the toast from this click only.
        ShadowToast.reset();
        add.findViewById(R.id.btn_ok).performClick();
        TestEnv.settle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    private static Map<String, Object> only(List<Map<String, Object>> rows, String field, Object value) {
        Map<String, Object> found = null;
        for (Map<String, Object> r : rows) {
            // Values are compared as strings, so 1L matches a stored 1 or "1". A second match
            // fails at once, and no match fails after the loop.
            if (String.valueOf(value).equals(String.valueOf(r.get(field)))) {
                assertNull("two rows with " + field + "=" + value, found);
                found = r;
            }
        }
        assertTrue("no row with " + field + "=" + value, found != null);
        return found;
    }

    private List<Map<String, Object>> rowsOf(String table, Object taskId, String username) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : backend.rows(table)) {
            // taskid is compared in string form, while username must equal the given phone
            // exactly.
            if (String.valueOf(taskId).equals(String.valueOf(r.get("taskid"))) && username.equals(r.get("username"))) {
                out.add(r);
            }
        }
        return out;
    }
}
