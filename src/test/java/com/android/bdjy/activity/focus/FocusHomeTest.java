/*
 * Robolectric tests for the favourites tab. They run against a local backend from TestEnv. The
 * main test seeds favourites over HTTP, reaches the list from the personal home's bottom tab, then
 * checks paging, opening a detail, reloading on resume, pull-to-refresh and deleting only after
 * confirmation, in both the list and the backend's "aqnewsstore" rows. The helper await polls
 * until the adapter holds n favourites plus one footer row and the latest dialog is closed. The
 * other tests cover a delete the server refuses and a refresh that fails once the backend stops.
 */
package com.android.bdjy.activity.focus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.HomeActivityForPersonal;
import com.android.bdjy.activity.news.NewsDetailActivity;

import backend.BackendServer;

import org.brisarex.android.util.JSONUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 收藏（底部“关注”标签）：列表、刷新、加载更多、打开、确认后删除（服务器上也删掉）。
 */
@RunWith(RobolectricTestRunner.class)
public class FocusHomeTest {

    /** 个人用户有 17 条收藏：第一页 15 条，上拉到 17 条后到底；点开一条，回来后重新加载第一页；刷新；删除前要确认，删掉后列表和服务器都没有它。 */
    @Test
    public void favouritesPageOpenAndDelete() throws Exception {
        BackendServer backend = TestEnv.startBackend();
        // Seeds 16 favourites, ids 3 through 18. The backend already holds one for this user (the
        // refused-delete test sees it alone), so the user has 17.
        for (int id = 3; id <= 18; id++) {
            favourite(backend, id, "收藏新闻" + id);
        }
        Intent home = TestEnv.loginAs("13800000001");
        HomeActivityForPersonal activity = TestEnv.start(HomeActivityForPersonal.class, home);
        activity.findViewById(R.id.bottom_focus).performClick();
        // Robolectric only records started activities, so the tab's intent is captured here and
        // the activity is built from it by hand.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(FocusHomeActivityForPersonal.class.getName(), tab.getComponent().getClassName());
        // The controller is kept so the lifecycle can be driven later, when the detail page is
        // left.
        ActivityController<FocusHomeActivityForPersonal> controller = Robolectric.buildActivity(FocusHomeActivityForPersonal.class, tab).setup();
        FocusHomeActivityForPersonal focus = controller.get();
        final RecyclerView rv = (RecyclerView) focus.findViewById(R.id.rv_news);
        // The first page holds 15 of the 17. "收藏新闻18", the newest seeded item, is among them.
        await(rv, 15);
        assertTrue(TestEnv.texts(rv).contains("收藏新闻18"));

        // Scrolling far past the end triggers load-more, giving 17 favourites plus the footer: 18
        // adapter items, with favourites at positions 0 to 16 and the footer at 17.
        rv.scrollBy(0, 100000);
        await(rv, 17);
        // Bringing position 17 on screen makes the footer's view holder exist, so its end marker
        // can be checked.
        rv.scrollToPosition(17);
        TestEnv.settle();
        assertTrue(TestEnv.texts(rv).contains("架子工高处作业注意事项"));
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(17).itemView.findViewById(R.id.ll_end).getVisibility());
        // Position 16 is the last favourite, the one the backend already held. Its title comes
        // back inside the detail page's "from" JSON extra.
        rv.findViewHolderForAdapterPosition(16).itemView.performClick();
        NewsDetailActivity detail = TestEnv.next(focus, NewsDetailActivity.class);
        assertEquals("架子工高处作业注意事项", JSONUtil.toMap(detail.getIntent().getStringExtra("from")).get("title"));
        // Pausing and resuming stands in for returning from the detail page. The list reloads from
        // the first page, so the count drops back to 15.
        controller.pause().resume();
        await(rv, 15);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) focus.findViewById(R.id.refresh_news);
        TestEnv.pullToRefresh(refresh);
        await(rv, 15);

        assertTrue(TestEnv.texts(rv).startsWith("收藏新闻18"));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status).performClick();
        // The negative button cancels, and the backend must still hold all 17 rows.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        TestEnv.settle();
        assertEquals(17, backend.rows("aqnewsstore").size());

        // n = 18 deletes "收藏新闻18" and waits for 14 rows; n = 17 waits for 13. After the first
        // delete 16 remain on the server, and a reload would show 15, so the counts prove the row
        // is dropped in place.
        for (int n = 18; n >= 17; n--) {
            rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status).performClick();
            confirm(DialogInterface.BUTTON_POSITIVE);
            await(rv, n - 4);
            assertEquals(focus.getString(R.string.toast_del_favorite_succ), ShadowToast.getTextOfLatestToast());
            assertFalse(n + " " + TestEnv.texts(rv), TestEnv.texts(rv).contains("收藏新闻" + n));
            assertFalse(titles(backend).contains("收藏新闻" + n));
        }
        // Deletes always hit the top row, so older favourites such as 16 must remain.
        assertTrue(TestEnv.texts(rv).contains("收藏新闻16"));
    }

    /** 服务器拒绝删除（这条已不在服务器上）：显示服务器的话，这一行留着，进度框关闭。 */
    @Test
    public void refusedDeleteShowsServerMessage() {
        BackendServer backend = TestEnv.startBackend();
        TestEnv.loginAs("13800000001");
        FocusHomeActivityForPersonal focus = TestEnv.start(FocusHomeActivityForPersonal.class, new Intent());
        final RecyclerView rv = (RecyclerView) focus.findViewById(R.id.rv_news);
        // Without seeding, only the favourite the backend already held is listed.
        await(rv, 1);
        // Emptying the table makes the delete refer to a record the server no longer has.
        backend.rows("aqnewsstore").clear();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
        // Two items means the favourite kept its row, plus the footer.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    /** 服务器连不上：下拉刷新提示数据异常，刷新圈停下（个人、企业的收藏页）。 */
    @Test
    public void failedRefreshStopsSpinner() {
        BackendServer backend = TestEnv.startBackend();
        TestEnv.loginAs("13800000001");
        android.app.Activity[] pages = {TestEnv.start(FocusHomeActivityForPersonal.class, new Intent()),
                TestEnv.start(FocusHomeActivityForCompany.class, new Intent())};
        // Only the company page is awaited before the backend is stopped.
        await((RecyclerView) pages[1].findViewById(R.id.rv_news), 1);
        // With the backend stopped, every later request from either page fails.
        backend.stop();
        for (android.app.Activity page : pages) {
            TestEnv.refreshFails(page, (SwipeRefreshLayout) page.findViewById(R.id.refresh_news));
        }
    }

    private static void confirm(int button) {
        // Asserting the dialog is showing makes a click that opened no dialog fail here, instead
        // of clicking a stale one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        TestEnv.settle();
    }

    /**
     * Joins every stored title with '|' so that contains checks can look for one title among the
     * backend's rows.
     */
    private static String titles(BackendServer backend) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> r : backend.rows("aqnewsstore")) {
            sb.append(r.get("title")).append('|');
        }
        return sb.toString();
    }

    /** 收藏数量 n 条（加底部一条）且进度框已关。 */
    private static void await(final RecyclerView rv, final int n) {
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The + 1 is the footer row: await(rv, 15) waits for 16 adapter items. Requiring
                // the latest dialog to be closed keeps a half-finished load from passing.
                return rv.getAdapter().getItemCount() == n + 1 && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Settling after the condition lets pending layout finish before view holders are looked
        // up.
        TestEnv.settle();
    }

    /** 准备数据：直接向后端替身收藏一条新闻。 */
    private static void favourite(BackendServer backend, int newsid, String title) throws Exception {
        // The JSON is built by concatenation, so a title must not contain quotes. The "username"
        // field ties the favourite to user 13800000001.
        String item = "{\"newsid\":\"" + newsid + "\",\"title\":\"" + title + "\",\"author\":\"a\",\"showtime\":\"2024-06-01\","
                + "\"url\":\"u\",\"username\":\"13800000001\"}";
        // The item travels URL-encoded in the query of the create endpoint. Opening the stream
        // sends the GET, and the body is never read.
        InputStream in = new URL("http://127.0.0.1:" + backend.getPort() + "/api/aqnewsstore/create?item="
                + URLEncoder.encode(item, "UTF-8")).openStream();
        in.close();
    }
}
