/*
 * Opens a DBAdapter on the Robolectric application and adds four columns to the cache table
 * through DBUtil.addColumn. It then stores one data map twice under the same id, type and action,
 * changing the title in between. It counts rows for that id through DBAdapter.list and reads the
 * cache back through DBUtil.getCache.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.database.Cursor;

import org.brisarex.android.db.DBAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 缓存表：addColumn 一次加多列，按 id、类型、动作缓存的数据再存一次时更新原行。
 */
@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    @Test
    public void addedColumnsHoldOneCacheRowPerIdTypeAndAction() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBAdapter adapter = new DBAdapter(context).open();
        // LinkedHashMap keeps the columns in insertion order; each is given an empty string as its
        // value.
        Map<String, Object> columns = new LinkedHashMap<String, Object>();
        columns.put("datestring", "");
        columns.put("content", "");
        columns.put("classname", "");
        columns.put("modifytime", "");
        assertTrue(new DBUtil().addColumn(adapter, DBAdapter.TABLE_DATA_CACHE, columns));

        Map<String, String> data = new HashMap<String, String>();
        // The datestring value "d1" is the id that the row query and getCache look up later.
        data.put("datestring", "d1");
        data.put("title", "第一版");
        DBUtil.putCache(context, data, "news", "list");
        // The same map is changed and stored again, so only the title differs from the first
        // putCache.
        data.put("title", "第二版");
        DBUtil.putCache(context, data, "news", "list");

        Cursor c = adapter.list(DBAdapter.TABLE_DATA_CACHE, new String[]{"content"}, "datestring=?", new String[]{"d1"}, null);
        // A count of one shows the second putCache updated the existing row instead of inserting
        // another.
        assertEquals(1, c.getCount());
        c.close();
        assertTrue(DBUtil.getCache(context, "d1", "news", "list").contains("第二版"));
    }
}
