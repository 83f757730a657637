/*
 * Converts between JSON text and plain Java Map and List structures using the org.json classes.
 * Every parse goes through parse, which returns null for blank or malformed text, and the caller
 * then checks the top-level type. fromJSONValue recurses through objects and arrays and maps
 * JSONObject.NULL to null. The simple variants flatten one level by turning each value into a
 * string, and map2json and json2map delegate to them.
 */
package org.brisarex.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Map/List 的互相转换。
 * 解析得到的 Map/List 可修改（LinkedHashMap/ArrayList，保持字段顺序）；
 * 整数保持为 Integer/Long（不会变成 Double），如 1000 仍是 "1000"。
 */
public class JSONUtil {

    /**
     * JSON 对象文本转 Map，嵌套的对象/数组转为 Map/List；不是 JSON 对象时返回 null
     */
    public static Map<String, Object> toMap(String json) {
        // A JSON array or a bare value parses without error but is not an object, so the result is
        // null rather than an exception.
        Object value = parse(json);
        if (value instanceof JSONObject) {
            return fromJSONObject((JSONObject) value);
        }
        return null;
    }

    /**
     * JSON 对象文本转 Map，第一层的每个值都是 String（嵌套的对象/数组为其 JSON 文本，null 仍为 null）；
     * 不是 JSON 对象时返回 null
     */
    public static Map toSimpleMap(String json) {
        Object value = parse(json);
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        Map<String, String> map = new LinkedHashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object item = object.opt(key);
            // Nested values become their JSON text and numbers their digits: {"a":1,"b":{"c":2}}
            // gives a="1" and b="{"c":2}".
            map.put(key, (item == null || item == JSONObject.NULL) ? null : item.toString());
        }
        return map;
    }

    /**
     * JSON 数组文本转 List，嵌套的对象/数组转为 Map/List；不是 JSON 数组时返回 null
     */
    public static List<Object> toList(String json) {
        Object value = parse(json);
        if (value instanceof JSONArray) {
            return fromJSONArray((JSONArray) value);
        }
        return null;
    }

    /**
     * Map、List（可嵌套）转 JSON 文本
     */
    public static String toJson(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof String) {
            // quote wraps the text in double quotes and escapes special characters, producing a
            // valid JSON string literal.
            return JSONObject.quote((String) object);
        }
        // wrap converts Maps and collections into JSONObject and JSONArray, and their toString
        // gives the JSON text.
        return String.valueOf(JSONObject.wrap(object));
    }

    /**
     * Map 转 JSON 对象文本，每个值写为字符串（Map/List 值写为其 JSON 文本）
     */
    public static String toSimpleJson(Map map) {
        JSONObject object = new JSONObject();
        if (map == null) {
            // A null map yields the empty object {}.
            return object.toString();
        }
        try {
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Object value = entry.getValue();
                String text;
                if (value == null) {
                    text = null;
                } else if (value instanceof Map || value instanceof Collection) {
                    text = toJson(value);
                } else {
                    text = value.toString();
                }
                // Keys go through String.valueOf, so a null key becomes the text null.
                // {"n":5,"l":[1,2]} is written as {"n":"5","l":"[1,2]"}.
                object.put(String.valueOf(entry.getKey()), text == null ? JSONObject.NULL : text);
            }
        } catch (JSONException e) {
            // The checked exception from put is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }

    /**
     * Map&lt;String,String&gt; 转 JSON 文本（同 toSimpleJson）
     */
    public static String map2json(Map map) {
        return toSimpleJson(map);
    }

    /**
     * JSON 对象文本转 Map&lt;String,String&gt;（同 toSimpleMap）
     */
    public static Map<String, String> json2map(String json) {
        return toSimpleMap(json);
    }

    //-----------------------------------------------------------------------------------------------

    private static Object parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            // Trimming lets surrounding whitespace through, and malformed text yields null just as
            // blank text does.
            return new JSONTokener(json.trim()).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    private static Map<String, Object> fromJSONObject(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSONValue(object.opt(key)));
        }
        return map;
    }

    private static List<Object> fromJSONArray(JSONArray array) {
        // Sized to the array length up front. JSONObject.NULL entries become null elements, so
        // element positions are kept.
        List<Object> list = new ArrayList<Object>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSONValue(array.opt(i)));
        }
        return list;
    }

    private static Object fromJSONValue(Object value) {
        if (value instanceof JSONObject) {
            return fromJSONObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return fromJSONArray((JSONArray) value);
        }
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // Strings, numbers and booleans are returned exactly as the parser produced them.
        return value;
    }
}
