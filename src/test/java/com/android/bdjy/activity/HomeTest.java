/*
 * Robolectric tests of the personal and company home screens against a local test backend. Each
 * test logs in with a seeded phone number, starts the home activity from the intent the login
 * produced, and waits for the news list to fill. The list adapter holds a header and a footer as
 * well as the news rows, so n rows give an item count of n + 2. The helpers wait on that count and
 * a closed progress dialog, scroll to the end to load the next page, and click the bottom tabs to
 * check which activity each one opens.
 */
package com.android.bdjy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.focus.FocusHomeActivityForCompany;
import com.android.bdjy.activity.focus.FocusHomeActivityForPersonal;
import com.android.bdjy.activity.mine.MineHomeActivityForCompany;
import com.android.bdjy.activity.mine.MineHomeActivityForPersonal;
import com.android.bdjy.activity.news.NewsDetailActivity;
import com.android.bdjy.activity.shop.ShopHomeActivity;
import com.android.bdjy.activity.task.TaskHomeActivityForCompany;
import com.android.bdjy.activity.taskp.TaskHomeActivityForPersonal;
import com.android.bdjy.activity.test.TestHomeActivity;

import backend.BackendServer;

import org.brisarex.android.util.JSONUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页（个人、企业）：轮播与第一页新闻、下拉刷新、上拉加载到底、点开新闻、底部标签。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** 个人首页：轮播三条、新闻第一页 15 条，上拉到第二页 3 条后到底，发布一条三图新闻后下拉刷新回到第一页并显示它，点开新闻和轮播，底部标签。 */
    @Test
    public void personalHomeShowsBannerPagesNewsAndOpensDetail() {
        BackendServer backend = TestEnv.startBackend();
        // Logs in as a seeded personal account and uses the intent that login started.
        Intent home = TestEnv.loginAs("13800000001");
        final HomeActivityForPersonal activity = TestEnv.start(HomeActivityForPersonal.class, home);
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_news);
        // Fifteen rows make up the first page.
        awaitRows(rv, 15);
        // The banner's first child is its ViewPager.
        ViewPager banner = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        assertTrue(TestEnv.texts(activity.findViewById(R.id.banner)).contains("安全生产月：人人讲安全"));
        assertTrue(TestEnv.texts(rv).contains("施工现场安全管理新规发布"));
        assertTrue(TestEnv.texts(rv).contains("安监站"));

        // Scrolling to the end loads page two, which has 3 more rows: 15 + 3 = 18.
        scrollToEnd(rv);
        awaitRows(rv, 18);
        // A second scroll at the end finds no more data, so the count stays at 18.
        scrollToEnd(rv);
        TestEnv.settle();
        // 18 news rows plus the header and the footer.
        assertEquals(18 + 2, rv.getAdapter().getItemCount());
        // The footer shows its end marker once the list has no more pages.
        assertEquals(View.VISIBLE, footer(rv).findViewById(R.id.ll_end).getVisibility());
        assertFalse(spinning());

        // A news item with three thumbnails, added straight to the backend's aqnewsdata rows.
        Map<String, Object> news = JSONUtil.toMap("{\"Id\": 100, \"title\": \"脚手架搭设验收新规\", \"author\": \"安监站\", "
                + "\"showtime\": \"2024-06-30 09:00:00\", \"typeid\": 3, \"thumbnail_pic_s\": \"upload/a.jpg\", "
                + "\"thumbnail_pic_s02\": \"upload/b.jpg\", \"thumbnail_pic_s03\": \"upload/c.jpg\"}");
        backend.rows("aqnewsdata").add(news);
        // A refresh reloads page one, so the count drops from 18 back to 15 rows.
        TestEnv.pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.refresh_news));
        awaitRows(rv, 15);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh_news)).isRefreshing());

        rv.scrollToPosition(0);
        TestEnv.settle();
        // Position 0 is the header, so position 1 holds the news item just added.
        assertTrue(TestEnv.texts(rv.findViewHolderForAdapterPosition(1).itemView).startsWith("脚手架搭设验收新规 | 安监站"));
        // Position 2 is now the former first item, the one with Id 1.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        NewsDetailActivity detail = TestEnv.next(activity, NewsDetailActivity.class);
        // The detail screen receives the clicked item as JSON in the from extra.
        Map<String, Object> item = JSONUtil.toMap(detail.getIntent().getStringExtra("from"));
        assertEquals("施工现场安全管理新规发布", item.get("title"));
        // String.valueOf lets the id compare equal whether the JSON parser gave a number or text.
        assertEquals("1", String.valueOf(item.get("Id")));

        banner.getChildAt(0).performClick();
        Intent bannerDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), bannerDetail.getComponent().getClassName());
        // The first banner page opens its item with typeid 1.
        assertEquals("1", String.valueOf(JSONUtil.toMap(bannerDetail.getStringExtra("from")).get("typeid")));

        assertTabs(activity, TaskHomeActivityForPersonal.class, FocusHomeActivityForPersonal.class,
                TestHomeActivity.class, MineHomeActivityForPersonal.class);
    }

    /** 企业首页：新闻显示，底部标签打开企业的各个界面；服务器连不上时下拉刷新提示数据异常，刷新圈停下。 */
    @Test
    public void companyHomeShowsNewsAndCompanyTabs() {
        BackendServer backend = TestEnv.startBackend();
        Intent home = TestEnv.loginAs("13900000000");
        // This account's login routes to the company home screen.
        assertEquals(HomeActivityForCompany.class.getName(), home.getComponent().getClassName());
        HomeActivityForCompany activity = TestEnv.start(HomeActivityForCompany.class, home);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_news);
        awaitRows(rv, 15);
        assertTrue(TestEnv.texts(rv).contains("施工现场安全管理新规发布"));
        assertEquals(3, ((ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertTabs(activity, ShopHomeActivity.class, FocusHomeActivityForCompany.class,
                TaskHomeActivityForCompany.class, MineHomeActivityForCompany.class);

        // With the backend stopped, the next refresh request cannot connect.
        backend.stop();
        TestEnv.refreshFails(activity, (SwipeRefreshLayout) activity.findViewById(R.id.refresh_news));
    }

    /** 服务器连不上：上拉时提示数据异常，进度框照样关闭，列表不变；下拉刷新时刷新圈停下。 */
    @Test
    public void failedRequestShowsErrorAndClosesProgress() {
        BackendServer backend = TestEnv.startBackend();
        Intent home = TestEnv.loginAs("13800000001");
        HomeActivityForPersonal activity = TestEnv.start(HomeActivityForPersonal.class, home);
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_news);
        awaitRows(rv, 15);
        backend.stop();
        // Scrolling to the end asks for page two, which now fails.
        scrollToEnd(rv);
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && !spinning();
            }
        });
        assertEquals(activity.getString(R.string.toast_data_err), ShadowToast.getTextOfLatestToast());
        // Still 15 rows plus the header and the footer: the failed page added nothing.
        assertEquals(15 + 2, rv.getAdapter().getItemCount());
        TestEnv.refreshFails(activity, (SwipeRefreshLayout) activity.findViewById(R.id.refresh_news));
    }

    // ---- helpers

    static boolean spinning() {
        // True only while the latest dialog is a showing ProgressDialog; having no dialog counts
        // as not spinning.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** 等到列表有 n 条数据（另有头、尾各一）且进度框已关。 */
    static void awaitRows(final RecyclerView rv, final int n) {
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() == n + 2 && !spinning();
            }
        });
        // Settles afterwards so that layout and posted UI tasks finish before the assertions.
        TestEnv.settle();
    }

    static View footer(RecyclerView rv) {
        // Scrolls to the last position first, because findViewHolderForAdapterPosition finds only
        // views that are laid out.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestEnv.settle();
        return rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView;
    }

    /** 上拉：滑到列表底部。 */
    static void scrollToEnd(RecyclerView rv) {
        // 100000 px is more than the list holds; RecyclerView stops at the end.
        rv.scrollBy(0, 100000);
        TestEnv.settle();
    }

    private static void assertTabs(Activity home, Class<?> task, Class<?> focus, Class<?> test, Class<?> mine) {
        // Index 0 is the home tab itself, which is expected to start the current class again.
        int[] ids = {R.id.bottom_home, R.id.bottom_task, R.id.bottom_focus, R.id.bottom_test, R.id.bottom_mine};
        Class<?>[] expected = {home.getClass(), task, focus, test, mine};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(expected[i].getName(), intent.getComponent().getClassName());
        }
        // Nothing was started beyond the five tab clicks checked above.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
