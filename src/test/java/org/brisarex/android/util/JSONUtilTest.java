/*
 * Tests JSONUtil on one sample answer that holds an int code, a number beyond int range and a
 * nested list of maps. It checks that whole numbers stay whole through parsing and back to JSON,
 * and that parsed maps and lists accept changes that survive a round trip. It also covers
 * toSimpleMap's string values and the null result for text that is not JSON.
 */
package org.brisarex.android.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

    /**
     * total is larger than Integer.MAX_VALUE, so it checks that wide integers keep every digit.
     */
    private static final String ANSWER =
            "{\"code\":1000,\"msg\":\"ok\",\"total\":12345678901,\"result\":[{\"Id\":7,\"Name\":\"a\",\"Tags\":[1]}]}";

    @Test
    public void wholeNumbersStayWhole() {
        Map<String, Object> map = JSONUtil.toMap(ANSWER);
        // 应用：Integer.valueOf(map.get("code").toString())，以及 id 按字符串比较
        assertEquals("1000", map.get("code").toString());
        assertEquals(1000, (int) Integer.valueOf(map.get("code").toString()));
        assertEquals("12345678901", String.valueOf(map.get("total")));
        Map row = (Map) ((List) map.get("result")).get(0);
        assertEquals("7", String.valueOf(row.get("Id")));
        // 再转回 JSON 也不带 .0
        assertTrue(JSONUtil.toJson(row), JSONUtil.toJson(row).contains("\"Id\":7"));
        assertFalse(JSONUtil.toJson(map).contains("1000.0"));
    }

    @Test
    public void nestedMapsAndListsAreMutable() {
        Map<String, Object> map = JSONUtil.toMap(ANSWER);
        List result = (List) map.get("result");
        Map row = (Map) result.get(0);
        // Adding a key to a parsed map and an element to a parsed list shows that both are
        // mutable.
        row.put("isCheck", true);
        ((List) row.get("Tags")).add(2);
        result.add(JSONUtil.toMap("{\"Id\":8}"));
        assertEquals(2, result.size());
        // After toJson and toList, the added flag comes back as Boolean.TRUE, not as a string.
        assertEquals(Boolean.TRUE, ((Map) JSONUtil.toList(JSONUtil.toJson(result)).get(0)).get("isCheck"));
    }

    @Test
    public void simpleMapGivesStrings() {
        // Every value is given as a String, including the number 1000.
        Map<String, String> map = JSONUtil.toSimpleMap(ANSWER);
        assertEquals("1000", map.get("code"));
        assertEquals("ok", map.get("msg"));
        // 嵌套的数组是其 JSON 文本，可再解析
        List list = JSONUtil.toList(map.get("result"));
        assertEquals("a", ((Map) list.get(0)).get("Name"));
        // 不合 JSON 时为 null（调用方据此走失败路径）
        assertEquals(null, JSONUtil.toMap(""));
        assertEquals(null, JSONUtil.toSimpleMap("<html>"));
    }
}
