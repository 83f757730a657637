/*
 * Sends the page's parameters without wrapping them and classifies each response body before the
 * base HttpRequest dispatches it. onBuildParamPairs merges the two parameter maps, and
 * onBuildHttpResult picks the result code from isServerJson. handleResult closes the progress
 * dialog first when the context is an Activity.
 */
package com.android.bdjy.http;

import android.app.Activity;
import android.content.Context;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.http.HttpResult;
import org.brisarex.android.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

/**
 * 本应用的请求：参数原样发送到 wsid 指向的地址，服务器返回的 JSON 原文交给 OnGetStringListener，
 * 其它（网络错误、非 JSON）交给 OnOtherMessageListener
 */
public class DataRequest extends HttpRequest {

    private Context mContext;

    public DataRequest(Context context) {
        super(context);
        mContext = context;
    }

    //请求参数即页面给出的参数，不再包装 method/wsid
    @Override
    public Map<String, Object> onBuildParamPairs(HttpParams httpParams) {
        // paramEx is copied first, so a key present in both maps keeps the value from param.
        Map<String, Object> paramPairs = new HashMap<String, Object>();
        if (httpParams.paramEx != null) {
            paramPairs.putAll(httpParams.paramEx);
        }
        if (httpParams.param != null) {
            paramPairs.putAll(httpParams.param);
        }
        return paramPairs;
    }

    //服务器返回 {code, msg, result}，没有 result_code 外壳：JSON 原文按字符串结果分发
    @Override
    public HttpResult onBuildHttpResult(HttpParams httpParams, String dataResult) {
        HttpResult result = new HttpResult();
        result.httpParams = httpParams;
        result.data = dataResult;
        result.code = isServerJson(dataResult) ? HttpStatus.GET_STRING : HttpStatus.OTHER_MESSAGE;
        return result;
    }

    //应答到达，先关闭页面打开的进度框，再分发
    @Override
    public void handleResult(HttpResult result) {
        if (mContext instanceof Activity) {
            Dialog.closeProgress(mContext);
        }
        super.handleResult(result);
    }

    //HttpAccess 出错时返回 {result_code:11} 之类，不是服务器的应答
    private boolean isServerJson(String body) {
        if (body == null) {
            return false;
        }
        String s = body.trim();
        if (!s.startsWith("{") && !s.startsWith("[")) {
            return false;
        }
        try {
            // Examples: {"code":0} and [1,2] count as server JSON, but {"result_code":11} does
            // not. Text starting with "<" fails the prefix check and a truncated "{" fails the
            // parse. Only the first value is read, so anything after it is not examined.
            Object value = new JSONTokener(s).nextValue();
            if (value instanceof JSONObject) {
                return !((JSONObject) value).has("result_code");
            }
            return value instanceof JSONArray;
        } catch (Exception e) {
            return false;
        }
    }
}
