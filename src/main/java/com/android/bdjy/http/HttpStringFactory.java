/*
 * Returns a new HashMap holding the caller's parameters, so later changes to it leave the page's
 * map untouched; a null input gives an empty map, and the photo-upload variant returns exactly the
 * same thing.
 */
package com.android.bdjy.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数构造
 */
public class HttpStringFactory {

    /**
     * 普通请求的参数（页面已放入 Key 等参数），复制一份用于发送
     */
    public static Map<String, String> onBuildParam(Context context, Map<String, String> param) {
        Map<String, String> map = new HashMap<String, String>();
        if (param != null) {
            map.putAll(param);
        }
        return map;
    }

    /**
     * 上传头像的参数（POST 表单）
     */
    public static Map<String, String> onBuildParamByPhoto(Context context, Map<String, String> param) {
        return onBuildParam(context, param);
    }
}
