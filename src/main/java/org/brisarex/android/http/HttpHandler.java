/*
 * Callback interfaces that HttpRequest invokes on the UI thread once a reply has been parsed into
 * an HttpResult. Each receives the request's wsid, a payload and the HttpParams the request was
 * built from. There is one interface per kind of result code. The interface extends HttpStatus so
 * that implementers see the code constants. In HttpRequest.handleResult, a missing data or submit
 * listener makes the result be logged and dropped. The timeout and error listeners are optional,
 * and when one is missing a built-in toast is shown instead.
 */
package org.brisarex.android.http;

import java.util.List;
import java.util.Map;

public interface HttpHandler extends HttpStatus {

    public interface OnGetMapListener {
        /**
         * The map is the reply's data field cast to Map without checking, so a payload of another
         * shape throws ClassCastException, which handleResult logs.
         */
        public void onGetMap(String wsid, Map map, HttpParams httpParams) throws Exception;
    }

    public interface OnGetMapListListener {
        public void onGetMapList(String wsid, List mapList, HttpParams httpParams) throws Exception;
    }

    public interface OnGetDataListListener {
        public void onGetDataList(String wsid, List dataList, HttpParams httpParams) throws Exception;
    }

    public interface OnGetStringListener {
        public void onGetString(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnEmptyResultListener {
        /**
         * The data argument is the payload's toString(), or "" when the payload is null.
         */
        public void onEmptyResult(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnGetStringListListener {
        public void onGetStringList(String wsid, List<String> stringList, HttpParams httpParams) throws Exception;
    }

    public interface OnGetSimpleMapListListener {
        public void onGetSimpleMapList(String wsid, List<Map<String, String>> simpleMapList, HttpParams httpParams) throws Exception;
    }

    public interface OnSubmitListener {
        /**
         * Called for SUBMIT_SUCCESS; onFailure below is called for SUBMIT_FAILURE, so a single
         * listener must handle both.
         */
        public void onSuccess(String wsid, String data, HttpParams httpParams) throws Exception;

        public void onFailure(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnWsSocketTimeoutListener {
        public void onWsSocketTimeout(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnWsSessionTimeoutListener {
        public void onWsSessionTimeout(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnWsConnectTimeoutListener {
        public void onWsConnectTimeout(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnWsErrorListener {
        /**
         * Called for WS_ERROR; onWsFailure is called for WS_FAILURE, so setting this listener
         * replaces both default toasts.
         */
        public void onWsError(String wsid, String data, HttpParams httpParams) throws Exception;

        public void onWsFailure(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnLocalErrorListener {
        public void onLocalError(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnOtherMessageListener {
        /**
         * Used only when the code is exactly OTHER_MESSAGE; unknown codes go straight to
         * HttpRequest's default toast and bypass this listener.
         */
        public void onOtherMessage(String wsid, String data, HttpParams httpParams) throws Exception;
    }

    public interface OnOfflineSubmitListener {
        public void onOfflineSubmit(String wsid, String data, HttpParams httpParams) throws Exception;
    }

}
