/*
 * Checks the personal user's news list, opened from the focus screen. It pages through the
 * backend's news to an end footer, and pull-to-refresh starts it over at the first page. A row
 * opens its detail with the news passed as JSON, and a refresh with the backend stopped goes
 * through TestEnv.refreshFails.
 */
package com.android.bdjy.activity.news;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.focus.FocusHomeActivityForPersonal;

import backend.BackendServer;

import org.brisarex.android.util.JSONUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 新闻列表（收藏页的“更多资讯”）：分页如首页，点一条打开它的详情。
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Test
    public void listPagesToTheEndAndOpensDetail() throws Exception {
        BackendServer backend = TestEnv.startBackend();
        TestEnv.loginAs("13800000001");
        FocusHomeActivityForPersonal focus = TestEnv.start(FocusHomeActivityForPersonal.class, new Intent());
        focus.findViewById(R.id.btn_ok).performClick();
        NewsListActivity list = TestEnv.next(focus, NewsListActivity.class);
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_news);
        // The first page holds 15 news rows.
        await(rv, 15);
        assertTrue(TestEnv.texts(rv).contains("安全生产月：人人讲安全"));

        // Scrolling far past the end triggers load more, and the second page brings the total to
        // 21 rows.
        rv.scrollBy(0, 100000);
        await(rv, 21);
        // A further scroll at the end must not add rows, so the count stays 22. The footer at
        // position 21 shows its end marker.
        rv.scrollBy(0, 100000);
        TestEnv.settle();
        assertEquals(22, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.ll_end).getVisibility());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.refresh_news);
        TestEnv.pullToRefresh(refresh);
        await(rv, 15);

        // The detail gets the chosen row as a JSON string in the from extra, and position 1 after
        // the refresh must carry this title.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        NewsDetailActivity detail = TestEnv.next(list, NewsDetailActivity.class);
        assertEquals("施工现场安全管理新规发布", JSONUtil.toMap(detail.getIntent().getStringExtra("from")).get("title"));

        // 服务器连不上：下拉刷新提示数据异常，刷新圈停下
        backend.stop();
        TestEnv.refreshFails(list, refresh);
    }

    private static void await(final RecyclerView rv, final int n) {
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                // The count adds the footer to n. The latest dialog must also be hidden, so the
                // wait ends only once the load and any dialog it showed are both done.
                return rv.getAdapter().getItemCount() == n + 1 && !d.isShowing();
            }
        });
        TestEnv.settle();
    }
}
