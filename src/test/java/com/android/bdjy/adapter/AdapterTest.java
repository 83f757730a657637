/*
 * Unit-tests several list adapters outside any screen, building and binding single rows the way a
 * RecyclerView would. The rows helper makes map rows whose main key holds "第i行", so each bound row
 * can be checked by its text. The tests cover the row offset when only a header is set, positions
 * that reach the numbers used as header or footer type codes, and the click listener that the
 * footer adapter's ViewHolder wires up.
 */
package com.android.bdjy.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.android.bdjy.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** 列表适配器：不设头/尾时末行仍是内容行，行类型不与头/尾类型相撞，带尾适配器的点击回调。 */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    private Activity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        // A started plain Activity supplies the context for inflating rows. The RecyclerView gets
        // a layout manager so it can act as the parent in createViewHolder.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Extra arguments are read as key/value pairs. A trailing unpaired key is ignored because the
     * loop needs j + 1 inside the array.
     */
    private static List<Map<String, Object>> rows(int n, String key, String... more) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put(key, "第" + i + "行");
            for (int j = 0; j + 1 < more.length; j += 2) row.put(more[j], more[j + 1]);
            list.add(row);
        }
        return list;
    }

    // 像 RecyclerView 一样建出并绑定第 position 行，返回它的视图
    @SuppressWarnings("unchecked")
    private View bind(RecyclerView.Adapter adapter, int position) {
        // Attaching first lets the adapter see the RecyclerView it is bound under. The position
        // counts any header row, and the view type is asked for that same position.
        rv.setAdapter(adapter);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    @Test
    public void lastRowIsARowWithoutFooter() {
        // 无头无尾，再只设头：末行都是内容行
        FocusHomeAdapter focus = new FocusHomeAdapter(activity);
        focus.setDatas(rows(2, "title"));
        assertEquals("第1行", text(bind(focus, 1), R.id.tv_item));
        focus.setmHeaderView(new View(activity));
        // With a header set, data row 1 moves to adapter position 2.
        assertEquals("第1行", text(bind(focus, 2), R.id.tv_item));

        TaskHomeForCompanyAdapter tasks = new TaskHomeForCompanyAdapter(activity);
        tasks.setDatas(rows(2, "name"));
        assertEquals("第1行", text(bind(tasks, 1), R.id.tv_item));
        tasks.setmHeaderView(new View(activity));
        assertEquals("第1行", text(bind(tasks, 2), R.id.tv_item));

        // 首页新闻：有头无尾时末行按它的 typeid 建行
        HomeNewsAdapter news = new HomeNewsAdapter(activity);
        news.setmHeaderView(new View(activity));
        // Every row gets typeid "4". The test expects the last row to be built as a normal news
        // row, not as a footer.
        news.setDatas(rows(2, "title", "typeid", "4"));
        assertEquals("第1行", text(bind(news, 2), R.id.tv_item));
    }

    @Test
    public void rowsPastOneHundredAreBoundAsRows() {
        // 行号 101、102 与头/尾的类型码相同，仍要按内容行绑定
        InvoiceListAdapter invoices = new InvoiceListAdapter(activity);
        invoices.setmFooterView(LayoutInflater.from(activity).inflate(R.layout.layout_refresh_footer, null));
        // 110 rows with no header, so positions 101 and 102 are data rows 101 and 102.
        invoices.setDatas(rows(110, "buyname"));
        for (int position : new int[]{101, 102}) {
            assertEquals("第" + position + "行", text(bind(invoices, position), R.id.tv_buyer));
        }
    }

    @Test
    public void footAdapterListenerGetsClicks() {
        final List<String> got = new ArrayList<>();
        View item = new View(activity);
        new FrameLayout(activity).addView(item);
        // The holder is not kept. Constructing it is what attaches both listeners to the item
        // view.
        new ViewHolderUtil.ViewHolder(item, new AutoFootAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                got.add("click");
            }

            @Override
            public boolean onItemLongClick(int position) {
                got.add("long");
                return true;
            }
        });
        item.performClick();
        item.performLongClick();
        // Each gesture must reach its own callback exactly once, in the order performed.
        assertEquals("[click, long]", got.toString());
    }
}
