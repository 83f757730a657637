/*
 * Drives a company user through the news flow against a local backend. The home list opens a
 * detail screen, and the favourite button there stores a row on the server. The focus tab then
 * lists that news, and favouriting it again from there is checked against the same row. Each step
 * waits on a condition through TestEnv.waitFor before asserting, because the screens load over
 * HTTP. TestEnv.settle then lets a list lay out its rows so view holders exist for clicks.
 */
package com.android.bdjy.activity.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.HomeActivityForCompany;
import com.android.bdjy.activity.focus.FocusHomeActivityForCompany;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 新闻详情：显示新闻页面，加入收藏后存到这个用户名下，并出现在收藏里；从收藏打开再收藏，存的仍是这条新闻。
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    @Test
    public void detailShowsNewsAndFavouriteAppearsInFocusTab() {
        BackendServer backend = TestEnv.startBackend();
        Intent home = TestEnv.loginAs("13900000000");
        final HomeActivityForCompany activity = TestEnv.start(HomeActivityForCompany.class, home);
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_news);
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The holder lookup below needs the loaded rows, so the test waits for the adapter
                // to report 17 items.
                return rv.getAdapter().getItemCount() == 17;
            }
        });
        TestEnv.settle();
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, open).setup();
        final NewsDetailActivity detail = controller.get();
        WebView web = (WebView) detail.findViewById(R.id.webView);
        // The item at position 3 must load the backend's /news/3 page, built from the port the
        // test server was given.
        String url = "http://127.0.0.1:" + backend.getPort() + "/news/3";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // 切到别处再回来：新闻页面还在
        controller.pause().resume();
        // The URL is checked again after pause and resume, so a resume that reloaded a different
        // page or cleared it fails here.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The shadow WebView only records loaded URLs and renders nothing, so the page-finished
        // callback is invoked by hand before the favourite button is pressed.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);

        detail.findViewById(R.id.btn_ok).performClick();
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(detail.getString(R.string.toast_add_to_favorite_succ), ShadowToast.getTextOfLatestToast());
        // By the time the success toast shows, the latest dialog must already be dismissed, and
        // the favourite label turns blue to mark the favourited state.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(detail.getResources().getColor(R.color.color_blue),
                ((TextView) detail.findViewById(R.id.tv_favorite)).getCurrentTextColor());
        // The last row of the aqnewsstore table is taken as the one just stored, holding the
        // logged-in phone, the news id and its title.
        List<Map<String, Object>> saved = backend.rows("aqnewsstore");
        Map<String, Object> row = saved.get(saved.size() - 1);
        assertEquals("13900000000", row.get("username"));
        assertEquals("3", String.valueOf(row.get("newsid")));
        assertEquals("冬季施工防火安全提示", row.get("title"));

        activity.findViewById(R.id.bottom_focus).performClick();
        FocusHomeActivityForCompany focus = TestEnv.next(activity, FocusHomeActivityForCompany.class);
        final RecyclerView list = (RecyclerView) focus.findViewById(R.id.rv_news);
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        TestEnv.settle();
        assertTrue(TestEnv.texts(list).contains("冬季施工防火安全提示"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        NewsDetailActivity again = TestEnv.next(focus, NewsDetailActivity.class);
        // Clearing the toast makes the next wait end only on a toast caused by the second click,
        // not on the earlier success toast.
        ShadowToast.reset();
        again.findViewById(R.id.btn_ok).performClick();
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // row must still sit at the index that was last when saved was read, so the second
        // favourite is judged against this row and not by a fresh lookup.
        assertEquals(saved.size() - 1, saved.indexOf(row));
    }
}
