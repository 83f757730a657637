/*
 * Exercises the search screen for a personal user. Typed words, hot words and history entries each
 * open NewsListActivity filtered by that word. Each search is recorded, so a new SearchActivity
 * started from the same intent lists it. A search finishes the search screen, so the test starts a
 * fresh one for each case. titles waits for the results and returns the list's text.
 */
package com.android.bdjy.activity.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.HomeActivityForPersonal;
import com.android.bdjy.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 搜索：输入、热词、历史都打开标题含该词的新闻列表；搜过的词存在本机，下次列出。
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void wordHotWordAndHistoryOpenMatchingNews() {
        TestEnv.startBackend();
        Intent home = TestEnv.loginAs("13800000001");
        HomeActivityForPersonal activity = TestEnv.start(HomeActivityForPersonal.class, home);
        activity.findViewById(R.id.llyt_search).performClick();
        Intent searchIntent = shadowOf(activity).getNextStartedActivity();
        SearchActivity search = TestEnv.start(SearchActivity.class, searchIntent);

        search.findViewById(R.id.search_btn).performClick();
        // Clicking search with the field empty must start no activity.
        assertNull("empty word searches nothing", shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.et_search)).setText("架子工");
        search.findViewById(R.id.search_btn).performClick();
        // A search with a word finishes the search screen while opening the results.
        assertTrue(search.isFinishing());
        String text = titles(TestEnv.next(search, NewsListActivity.class), 2);
        assertTrue(text.contains("架子工高处作业注意事项") && text.contains("架子工持证上岗要求"));

        search = TestEnv.start(SearchActivity.class, searchIntent);
        GridView hot = (GridView) search.findViewById(R.id.gv_hot);
        // The hot word at position 0 is clicked without typing anything. History later lists this
        // word above the typed one.
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        text = titles(TestEnv.next(search, NewsListActivity.class), 2);
        assertTrue(text.contains("建筑工人安全帽佩戴规范") && text.contains("工人安全意识提升经验"));

        search = TestEnv.start(SearchActivity.class, searchIntent);
        ListView history = (ListView) search.findViewById(R.id.lv_history);
        // History holds both searches with the most recent first: the hot word at 0 and the typed
        // word at 1.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("工人", history.getAdapter().getItem(0));
        assertEquals("架子工", history.getAdapter().getItem(1));
        history.performItemClick(history.getChildAt(1), 1, 1);
        NewsListActivity list = TestEnv.next(search, NewsListActivity.class);
        // Picking a history entry passes its word as the key extra. The list then shows only
        // matches for that word, without the titles the other search found.
        assertEquals("架子工", list.getIntent().getStringExtra("key"));
        assertFalse(titles(list, 2).contains("工人安全意识提升经验"));
    }

    /** 等列表加载完（n 条加底部一条），返回它显示的文字。 */
    private static String titles(NewsListActivity list, final int n) {
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_news);
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() == n + 1;
            }
        });
        TestEnv.settle();
        return TestEnv.texts(rv);
    }
}
