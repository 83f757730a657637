/*
 * Runs one HTTP or web-service request per call on an AsyncTask and routes the JSON reply to
 * listeners. The submit, save and load overloads copy their arguments into an HttpParams, hide the
 * soft keyboard and start an HttpTask. On the background thread the task merges paramEx and param,
 * has HttpParameterBuilder build the form pairs, and picks an HttpAccess call from request_type.
 * Back on the UI thread, onBuildHttpResult parses the reply into an HttpResult, and handleResult
 * dispatches it by code to a listener or to a built-in toast. Listeners and an optional
 * IMessageFilter are set through chained setters, and onDestroy sets a flag shared by all of this
 * instance's tasks.
 */
package org.brisarex.android.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.ThrowableUtil;

/**
 * Both onBuildParamPairs and onBuildHttpResult are public and are called from HttpTask, so a
 * subclass can change how requests are built or how replies are parsed by overriding them.
 */
public class HttpRequest {

    /**
     * doInBackground matches these values with equalsIgnoreCase. A null or unrecognised
     * request_type falls through to plain POST, so "post", "POST" and "xyz" all take the same
     * path.
     */
    public static final String HTTP_WEBSERVICE = "WEBSERVICE";//请求类型
    public static final String HTTP_REQUEST_PUT = "PUT";//请求类型
    public static final String HTTP_REQUEST_GET = "GET";//请求类型
    public static final String HTTP_REQUEST_POST = "POST";//请求类型
    public static final String HTTP_REQUEST_POST_BY_JSON = "POST-BY-JSON";//请求类型
    public static final String HTTPS_REQUEST_POST = "HTTPS-POST";//请求类型
    public static final String HTTPS_REQUEST_POST_BY_JSON = "HTTPS-POST-BY-JSON";//请求类型
    //--------------------------------------------------------------------------------------------------
    private HttpHandler.OnGetMapListener mGetMapListener;
    /**
     * The data listeners and mSubmitListener are required for their result codes. When one is
     * null, handleResult throws internally, logs the error and delivers nothing.
     */
    private HttpHandler.OnGetMapListListener mGetMapListListener;
    private HttpHandler.OnGetDataListListener mGetDataListListener;
    private HttpHandler.OnGetStringListener mGetStringListener;
    private HttpHandler.OnEmptyResultListener mEmptyResultListener;
    private HttpHandler.OnGetStringListListener mGetStringListListener;
    private HttpHandler.OnGetSimpleMapListListener mGetSimpleMapListListener;
    private HttpHandler.OnSubmitListener mSubmitListener;

    /**
     * The timeout and error listeners are optional; when one is null, handleResult calls the
     * matching public toast method of this class instead.
     */
    private HttpHandler.OnWsConnectTimeoutListener mWsConnectTimeoutListener;
    private HttpHandler.OnWsSocketTimeoutListener mWsSocketTimeoutListener;
    private HttpHandler.OnWsSessionTimeoutListener mWsSessionTimeoutListener;
    private HttpHandler.OnWsErrorListener mWsErrorListener;
    private HttpHandler.OnLocalErrorListener mLocalErrorListener;
    private HttpHandler.OnOtherMessageListener mOtherMessageListener;
    private HttpHandler.OnOfflineSubmitListener mOfflineSubmitListener;
    //--------------------------------------------------------------------------------------------------
    private IMessageFilter mMessageFilter;
    /**
     * Used only for the keyboard and the toasts; HttpAccess gets the context passed to each submit
     * call instead.
     */
    private Context mContext;
    /**
     * Set only by onDestroy and never reset, so once destroyed this instance drops every later
     * reply, including replies to requests started afterwards.
     */
    private boolean mExitTasksEarly = false;
    /**
     * Every default toast passes twice this value, that is 2000, as its duration.
     */
    private final int CONST_TOAST_TIIME = 1000;

    /**
     * The stored context should be the hosting Activity for closeInput to do anything, and it must
     * stay valid for the toasts shown when replies arrive.
     */
    public HttpRequest(Context context) {
        mContext = context;
    }

    //请求提交方法---------------------------------------------------------------------------------------------------
    public void submit(
            Context context,
            String uuid,
            String action,
            String request_type,
            String method,
            String wsid,
            String encrypt_mode,
            Map param) {
        // Sends only the parameter map; data, files and images are null, so no datas or imagesN
        // keys are added and a file-free HttpAccess overload is chosen.
        submit(context, uuid, action, request_type,
                method, wsid, encrypt_mode, param,
                null, null, null);
    }

    //请求提交方法---------------------------------------------------------------------------------------------------
    public void submit(
            Context context,
            String uuid,
            String action,
            String request_type,
            String method,
            String wsid,
            String encrypt_mode,
            Map param,
            List data) {
        // Adds the extra data list, which reaches the server as the JSON "datas" field; files and
        // images stay null.
        submit(context, uuid, action, request_type,
                method, wsid, encrypt_mode, param,
                data, null, null);
    }

    //请求提交方法---------------------------------------------------------------------------------------------------
    public void submit(
            Context context,
            String uuid,
            String action,
            String request_type,
            String method,
            String wsid,
            String encrypt_mode,
            Map param,
            List data,
            File[] files,
            List<String> images) {
        //关闭键盘
        closeInput();
        //创建HttpParams参数对象
        HttpParams httpParams = new HttpParams();
        // All request state travels in this object: the task builds the request from it and hands
        // it back unchanged in HttpResult.httpParams, so listeners can tell which call a reply
        // belongs to.
        httpParams.uuid = uuid;//请求唯一识别号
        httpParams.action = action;//请求命令说明
        httpParams.request_type = request_type;//请求类型
        httpParams.method = method;//请求接口函数名称
        httpParams.wsid = wsid;//请求的WEB SERVICE
        httpParams.encrypt_mode = encrypt_mode;//加密模式
        httpParams.param = param;//请求参数
        // Always null for requests built here, so onBuildParamPairs merges only param unless a
        // subclass sets it.
        httpParams.paramEx = null;//请求扩展参数
        // A non-null array switches POST and HTTPS-POST to their file-taking HttpAccess overloads;
        // the other request types ignore it.
        httpParams.files = files;//文件数据
        httpParams.data = data;//附加数据
        httpParams.images = images;//图片数据

        // A new task is created per call because an AsyncTask can be executed only once, and
        // several requests may be in flight at the same time on one HttpRequest.
        HttpTask asyncTask = new HttpTask(context, httpParams);
        asyncTask.execute();
    }

    //请求提交方法---------------------------------------------------------------------------------------------------
    public void save(
            Context context,
            String uuid,
            String action,
            String request_type,
            String method,
            String wsid,
            String encrypt_mode,
            Map param) {
        // Same as the matching submit overload; save only forwards with data, files and images set
        // to null.
        save(context, uuid, action, request_type,
                method, wsid, encrypt_mode, param,
                null, null, null);
    }

    //请求提交方法---------------------------------------------------------------------------------------------------
    public void save(
            Context context,
            String uuid,
            String action,
            String request_type,
            String method,
            String wsid,
            String encrypt_mode,
            Map param,
            List data) {
        // Forwards to the full save overload with files and images null, which in turn calls
        // submit.
        save(context, uuid, action, request_type,
                method, wsid, encrypt_mode, param,
                data, null, null);
    }

    //请求提交方法---------------------------------------------------------------------------------------------------
    public void save(
            Context context,
            String uuid,
            String action,
            String request_type,
            String method,
            String wsid,
            String encrypt_mode,
            Map param,
            List data,
            File[] files,
            List<String> images) {
        // Identical in effect to submit with the same arguments.
        submit(context, uuid, action, request_type,
                method, wsid, encrypt_mode, param,
                data, files, images);
    }

    //请求提交方法---------------------------------------------------------------------------------------------------
    public void save(
            Context context,
            String uuid,
            String action,
            String request_type,
            String method,
            String wsid,
            String encrypt_mode,
            Map param,
            List data,
            File[] files,
            List<String> images,
            String extra) {
        submit(context, uuid, action, request_type,
                method, wsid, encrypt_mode, param,
                data, files, images);
    }

    //请求提交方法---------------------------------------------------------------------------------------------------
    public void load(
            Context context,
            String uuid,
            String action,
            String request_type,
            String method,
            String wsid,
            String encrypt_mode,
            Map param) {
        // Behaves like the shortest submit overload, sending only the parameter map.
        submit(context, uuid, action, request_type,
                method, wsid, encrypt_mode, param,
                null, null, null);
    }

    //请求关闭方法---------------------------------------------------------------------------------------------------
    public void onDestroy() {
        // The running background requests are not cancelled and still hit the network; only
        // onPostExecute stops delivering their results.
        mExitTasksEarly = true;
    }

    //异步请求执行类---------------------------------------------------------------------------------------------------
    protected class HttpTask extends AsyncTask<Void, Void, String> {
        /**
         * This is the context passed to submit; it is what the task hands to HttpAccess.
         */
        Context context;
        HttpParams httpParams;

        public HttpTask(Context context, HttpParams httpParams) {
            this.context = context;
            this.httpParams = httpParams;
        }

        /**
         * Runs off the UI thread. Any exception, including the IllegalArgumentException from
         * HttpParameterBuilder when method or wsid is empty, leaves the reply as the local-error
         * message string, which then goes through the same parsing as a server reply.
         */
        @Override
        protected String doInBackground(Void... params) {
            String dataResut = HttpStatus.MSG_LOCAL_ERROR;
            try {
                //创建参数对
                Map<String, Object> paramPairs = onBuildParamPairs(httpParams);
                //提交请求
                if (httpParams.request_type != null
                        && HTTP_REQUEST_GET.equalsIgnoreCase(httpParams.request_type)) {
                    // GET is the only branch that tests request_type for null. The later
                    // equalsIgnoreCase calls return false for null, so a null type reaches the
                    // final POST branch.
                    dataResut = HttpAccess.doGet(context, httpParams.wsid, paramPairs);
                } else if (HTTPS_REQUEST_POST_BY_JSON.equalsIgnoreCase(httpParams.request_type)) {
                    // The HTTPS variant is tested before the plain one; both strings are distinct
                    // constants, so the order only matters for readability and not for matching.
                    dataResut = HttpAccess.doHttpsPostByJson(context, httpParams.wsid, paramPairs);
                } else if (HTTP_REQUEST_POST_BY_JSON.equalsIgnoreCase(httpParams.request_type)) {
                    dataResut = HttpAccess.doHttpPostByJson(context, httpParams.wsid, paramPairs);
                } else if (HTTPS_REQUEST_POST.equalsIgnoreCase(httpParams.request_type)) {
                    // HTTPS-POST sends files only when the array is non-null; an empty array still
                    // takes the file-taking overload.
                    if (httpParams.files == null) {
                        dataResut = HttpAccess.doHttpsPost(context, httpParams.wsid, paramPairs);
                    } else {
                        dataResut = HttpAccess.doHttpsPost(context, httpParams.wsid, paramPairs, httpParams.files);
                    }
                } else if (HTTP_WEBSERVICE.equalsIgnoreCase(httpParams.request_type)) {
                    // The web-service and PUT paths never receive httpParams.files, even if files
                    // were supplied.
                    dataResut = HttpAccess.doWebService(context, httpParams.wsid, paramPairs);
                } else if (HTTP_REQUEST_PUT.equalsIgnoreCase(httpParams.request_type)) {
                    dataResut = HttpAccess.doPut(context, httpParams.wsid, paramPairs);
                } else {
                    // This default branch serves "POST", null and any unrecognised request_type.
                    if (httpParams.files == null) {
                        dataResut = HttpAccess.doPost(context, httpParams.wsid, paramPairs);
                    } else {
                        dataResut = HttpAccess.doPost(context, httpParams.wsid, paramPairs, httpParams.files);
                    }
                }
            } catch (Exception e) {
                // The failure is printed and swallowed, so the caller always gets a result through
                // onPostExecute rather than an exception.
                e.printStackTrace();
            }
            return dataResut;
        }

        /**
         * Runs on the UI thread, so every listener and toast below runs there too. Nothing is
         * delivered when the task was cancelled or onDestroy was called.
         */
        @Override
        protected void onPostExecute(String response) {
            if (!this.isCancelled() && mExitTasksEarly == false) {
                HttpResult dataResult = onBuildHttpResult(httpParams, response);
                handleResult(dataResult);
            }
        }
    }

    //处理请求结果---------------------------------------------------------------------------------------------------
    public void handleResult(HttpResult result) {
        // These are read before the try, so a result without httpParams throws out of handleResult
        // instead of being logged; onBuildHttpResult always sets it.
        HttpParams httpParams = result.httpParams;
        String wsid = result.httpParams.wsid;
        Object object = result.data;
        try {
            //信息过滤器存在，并且返回true，则返回
            if (mMessageFilter != null && mMessageFilter.doFilter(result)) {
                return;
            }

            //非Map、List类结果时取其文本
            String message = "";
            // The message stays "" when data is null or the code is GET_MAP, GET_MAPLIST or
            // GET_DATALIST. Otherwise it is data.toString(); for example, data 42 gives "42".
            if ((object != null)
                    && (result.code != HttpStatus.GET_MAP)
                    && (result.code != HttpStatus.GET_MAPLIST)
                    && (result.code != HttpStatus.GET_DATALIST)) {
                message = object.toString();
            }

            // The data cases throw when their listener is missing. Those exceptions, and any
            // ClassCastException from the casts, land in the catch below, so the result is only
            // logged.
            switch (result.code) {
                case HttpStatus.SUBMIT_SUCCESS:
                    //没有成功监听器
                    if (mSubmitListener == null) {
                        throw new Exception("Undefined HttpHandler.OnSubmitListener.");
                    } else {
                        mSubmitListener.onSuccess(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.SUBMIT_FAILURE:
                    //没有失败监听器
                    if (mSubmitListener == null) {
                        throw new Exception("Undefined HttpHandler.OnSubmitListener.");
                    } else {
                        mSubmitListener.onFailure(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.GET_MAP:
                    //没有返回map监听器
                    if (mGetMapListener == null) {
                        throw new Exception("Undefined HttpHandler.OnGetMapListener.");
                    } else {
                        // This is an unchecked cast of the reply's data field; a non-map payload
                        // under GET_MAP throws here.
                        Map map = (Map) object;
                        mGetMapListener.onGetMap(wsid, map, httpParams);
                    }
                    break;
                case HttpStatus.GET_STRING:
                    //没有返回string监听器
                    if (mGetStringListener == null) {
                        throw new Exception("Undefined HttpHandler.OnGetStringListener.");
                    } else {
                        mGetStringListener.onGetString(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.GET_STRING_LIST:
                    //没有返回List监听器
                    if (mGetStringListListener == null) {
                        throw new Exception("Undefined HttpHandler.OnGetStringListListener.");
                    } else {
                        // This cast is unchecked on the element type, so a list holding
                        // non-strings fails only later, inside the listener.
                        List<String> strList = (List<String>) object;
                        mGetStringListListener.onGetStringList(wsid, strList, httpParams);
                    }
                    break;
                case HttpStatus.GET_MAPLIST:
                    //没有返回List监听器
                    if (mGetMapListListener == null) {
                        throw new Exception("Undefined HttpHandler.OnGetMapListListener.");
                    } else {
                        // Typed as string maps here, although OnGetMapListListener receives a raw
                        // List.
                        List<Map<String, String>> mapList = (List<Map<String, String>>) object;
                        mGetMapListListener.onGetMapList(wsid, mapList, httpParams);
                    }
                    break;
                case HttpStatus.GET_STRINGMAP_LIST:
                    //没有返回List监听器
                    if (mGetSimpleMapListListener == null) {
                        throw new Exception("Undefined HttpHandler.OnGetSimpleMapListListener.");
                    } else {
                        // Same cast as GET_MAPLIST; only the listener that receives it differs.
                        List<Map<String, String>> mapList = (List<Map<String, String>>) object;
                        mGetSimpleMapListListener.onGetSimpleMapList(wsid, mapList, httpParams);
                    }
                    break;
                case HttpStatus.GET_DATALIST:
                    //没有返回含有DTO的List监听器
                    if (mGetDataListListener == null) {
                        throw new Exception("Undefined HttpHandler.OnGetDataListListener.");
                    } else {
                        // Like the other casts, a wrong payload type is caught below and logged.
                        List<Object> dataList = (List<Object>) object;
                        mGetDataListListener.onGetDataList(wsid, dataList, httpParams);
                    }
                    break;
                case HttpStatus.GET_EMPTY:
                    //没有返回空结果的监听器
                    if (mEmptyResultListener == null) {
                        throw new Exception("Undefined HttpHandler.OnEmptyResultListener.");
                    } else {
                        // The message is "" when the payload is null, because GET_EMPTY is not
                        // excluded from the toString step.
                        mEmptyResultListener.onEmptyResult(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.WS_CONNECT_TIMEOUT:
                    //默认提示方法
                    if (mWsConnectTimeoutListener != null) {
                        mWsConnectTimeoutListener.onWsConnectTimeout(wsid, message, httpParams);
                    } else {
                        onWsConnectTimeout(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.WS_SOCKET_TIMEOUT:
                    //默认提示方法
                    if (mWsSocketTimeoutListener != null) {
                        mWsSocketTimeoutListener.onWsSocketTimeout(wsid, message, httpParams);
                    } else {
                        onWsSocketTimeout(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.WS_SESSION_TIMEOUT:
                    //默认提示方法
                    if (mWsSessionTimeoutListener != null) {
                        mWsSessionTimeoutListener.onWsSessionTimeout(wsid, message, httpParams);
                    } else {
                        onWsSessionTimeout(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.WS_ERROR:
                    //默认提示方法
                    if (mWsErrorListener != null) {
                        mWsErrorListener.onWsError(wsid, message, httpParams);
                    } else {
                        onWsError(wsid, message, httpParams);
                    }
                    break;
                // WS_FAILURE shares mWsErrorListener with WS_ERROR but calls its onWsFailure
                // method.
                case HttpStatus.WS_FAILURE:
                    //默认提示方法
                    if (mWsErrorListener != null) {
                        mWsErrorListener.onWsFailure(wsid, message, httpParams);
                    } else {
                        onWsFailure(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.LOCAL_ERROR:
                    //默认提示方法
                    if (mLocalErrorListener != null) {
                        mLocalErrorListener.onLocalError(wsid, message, httpParams);
                    } else {
                        onLocalError(wsid, message, httpParams);
                    }
                    break;
                case HttpStatus.OTHER_MESSAGE:
                    //默认提示方法
                    if (mOtherMessageListener != null) {
                        mOtherMessageListener.onOtherMessage(wsid, message, httpParams);
                    } else {
                        onOtherMessage(wsid, message, httpParams);
                    }
                    break;
                // Codes without a case, such as any value not listed above, always get the default
                // toast and bypass mOtherMessageListener.
                default:
                    //默认提示方法
                    onOtherMessage(wsid, message, httpParams);
                    break;
            }
        } catch (Exception e) {
            // httpParams is concatenated with its default Object toString, because HttpParams
            // defines none.
            String errMessage = wsid + "\n" + httpParams + "\n" + object + "\n" + ThrowableUtil.getCauseMessage(e);
            Log.i("TAG", "dataRequest errMsg:" + errMessage);
            e.printStackTrace();
        } finally {
            // This runs after every result, including filtered ones, since a return inside the try
            // still executes finally.
            System.gc();
        }
    }

    //getter/setter方法---------------------------------------------------------------------------------------------------
    public IMessageFilter getMessageFilter() {
        return mMessageFilter;
    }

    /**
     * All setters return this so that calls can be chained before submit. Setting null restores
     * the default behaviour: for a data listener that means a logged failure, for an error
     * listener the toast.
     */
    public HttpRequest setMessageFilter(IMessageFilter messageFilter) {
        this.mMessageFilter = messageFilter;
        return this;
    }

    //getter/setter方法---------------------------------------------------------------------------------------------------
    public HttpHandler.OnGetMapListener getOnGetMapListener() {
        return mGetMapListener;
    }

    /**
     * This listener receives results with code GET_MAP.
     */
    public HttpRequest setOnGetMapListener(HttpHandler.OnGetMapListener mapListener) {
        this.mGetMapListener = mapListener;
        return this;
    }

    public HttpHandler.OnGetMapListListener getOnGetMapListListener() {
        return mGetMapListListener;
    }

    public HttpRequest setOnGetMapListListener(HttpHandler.OnGetMapListListener mapListListener) {
        this.mGetMapListListener = mapListListener;
        return this;
    }

    public HttpHandler.OnGetDataListListener getOnGetDataListListener() {
        return mGetDataListListener;
    }

    public HttpRequest setOnGetDataListListener(HttpHandler.OnGetDataListListener dataListListener) {
        this.mGetDataListListener = dataListListener;
        return this;
    }

    public HttpHandler.OnGetStringListener getOnGetStringListener() {
        return mGetStringListener;
    }

    public HttpRequest setOnGetStringListener(HttpHandler.OnGetStringListener stringListener) {
        this.mGetStringListener = stringListener;
        return this;
    }

    public HttpHandler.OnEmptyResultListener getOnEmptyResultListener() {
        return mEmptyResultListener;
    }

    public HttpRequest setOnEmptyResultListener(HttpHandler.OnEmptyResultListener emptyResultListener) {
        this.mEmptyResultListener = emptyResultListener;
        return this;
    }

    public HttpHandler.OnGetStringListListener getOnGetStringListListener() {
        return mGetStringListListener;
    }

    public HttpRequest setOnGetStringListListener(HttpHandler.OnGetStringListListener stringListListener) {
        this.mGetStringListListener = stringListListener;
        return this;
    }

    public HttpHandler.OnGetSimpleMapListListener getOnGetSimpleMapListListener() {
        return mGetSimpleMapListListener;
    }

    public HttpRequest setOnGetSimpleMapListListener(HttpHandler.OnGetSimpleMapListListener simpleMapListListener) {
        this.mGetSimpleMapListListener = simpleMapListListener;
        return this;
    }

    public HttpHandler.OnSubmitListener getOnSubmitListener() {
        return mSubmitListener;
    }

    public HttpRequest setOnSubmitListener(HttpHandler.OnSubmitListener submitListener) {
        this.mSubmitListener = submitListener;
        return this;
    }

    public HttpHandler.OnWsConnectTimeoutListener getOnWsConnectTimeoutListener() {
        return mWsConnectTimeoutListener;
    }

    public HttpRequest setOnWsConnectTimeoutListener(HttpHandler.OnWsConnectTimeoutListener wsConnectTimeoutListener) {
        this.mWsConnectTimeoutListener = wsConnectTimeoutListener;
        return this;
    }

    public HttpHandler.OnWsSocketTimeoutListener getOnWsSocketTimeoutListener() {
        return mWsSocketTimeoutListener;
    }

    public HttpRequest setOnWsSocketTimeoutListener(HttpHandler.OnWsSocketTimeoutListener wsSocketTimeoutListener) {
        this.mWsSocketTimeoutListener = wsSocketTimeoutListener;
        return this;
    }

    public HttpHandler.OnWsSessionTimeoutListener getOnWsSessionTimeoutListener() {
        return mWsSessionTimeoutListener;
    }

    public HttpRequest setOnWsSessionTimeoutListener(HttpHandler.OnWsSessionTimeoutListener wsSessionTimeoutListener) {
        this.mWsSessionTimeoutListener = wsSessionTimeoutListener;
        return this;
    }

    public HttpHandler.OnWsErrorListener getOnWsErrorListener() {
        return mWsErrorListener;
    }

    public HttpRequest setOnWsErrorListener(HttpHandler.OnWsErrorListener wsErrorListener) {
        this.mWsErrorListener = wsErrorListener;
        return this;
    }

    public HttpHandler.OnLocalErrorListener getOnLocalErrorListener() {
        return mLocalErrorListener;
    }

    public HttpRequest setOnLocalErrorListener(HttpHandler.OnLocalErrorListener localErrorListener) {
        this.mLocalErrorListener = localErrorListener;
        return this;
    }

    public HttpHandler.OnOtherMessageListener getOnOtherMessageListener() {
        return mOtherMessageListener;
    }

    public HttpRequest setOnOtherMessageListener(HttpHandler.OnOtherMessageListener otherMessageListener) {
        this.mOtherMessageListener = otherMessageListener;
        return this;
    }

    public HttpHandler.OnOfflineSubmitListener getOnOfflineSubmitListener() {
        return mOfflineSubmitListener;
    }

    public HttpRequest setOnOfflineSubmitListener(HttpHandler.OnOfflineSubmitListener offlineSubmitListener) {
        this.mOfflineSubmitListener = offlineSubmitListener;
        return this;
    }

    //监听器接口-------------------------------------------------------------------------------------------------
    public interface IMessageFilter {
        /**
         * Return true to stop handleResult from dispatching the result. A thrown exception is
         * caught and logged by handleResult, and the result is then dropped.
         */
        public boolean doFilter(HttpResult result) throws Exception;
    }

    //提示监听器会话连接超时-------------------------------------------------------------------------------------------------
    public void onWsConnectTimeout(String wsid, String data, HttpParams httpParams) {
        // The toast uses mContext from the constructor, not the context given to submit.
        Dialog.showMessage(mContext, "连接超时！", CONST_TOAST_TIIME * 2);
    }

    //提示监听器会话超时-------------------------------------------------------------------------------------------------
    public void onWsSessionTimeout(String wsid, String data, HttpParams httpParams) {
        Dialog.showMessage(mContext, "会话超时！", CONST_TOAST_TIIME * 2);
    }

    //提示监听器服务失败原因-------------------------------------------------------------------------------------------------
    public void onWsError(String wsid, String data, HttpParams httpParams) {
        // Server text is shown only when it is longer than three characters; for example "ok" or
        // "" falls back to the fixed text, while "abcd" is shown as is.
        if ((data != null)
                && (data.length() > 3)) {
            Dialog.showMessage(mContext, data, CONST_TOAST_TIIME * 2);
        } else {
            Dialog.showMessage(mContext, "服务异常！", CONST_TOAST_TIIME * 2);
        }
    }

    //提示监听器服务失败原因-------------------------------------------------------------------------------------------------
    public void onWsFailure(String wsid, String data, HttpParams httpParams) {
        // This uses the same length rule as onWsError, with its own fallback text.
        if ((data != null)
                && (data.length() > 3)) {
            Dialog.showMessage(mContext, data, CONST_TOAST_TIIME * 2);
        } else {
            Dialog.showMessage(mContext, "请求失败！", CONST_TOAST_TIIME * 2);
        }
    }

    //提示监听器本地失败原因-------------------------------------------------------------------------------------------------
    public void onLocalError(String wsid, String data, HttpParams httpParams) {
        // Also reached when doInBackground failed and its local-error string parsed to LOCAL_ERROR
        // with no usable data.
        if ((data != null)
                && (data.length() > 3)) {
            Dialog.showMessage(mContext, data, CONST_TOAST_TIIME * 2);
        } else {
            Dialog.showMessage(mContext, "本地异常！", CONST_TOAST_TIIME * 2);
        }
    }

    //提示其他消息-------------------------------------------------------------------------------------------------
    public void onOtherMessage(String wsid, String data, HttpParams httpParams) {
        // An unparseable reply reaches here with an empty message: onBuildHttpResult sets
        // OTHER_MESSAGE with null data, the message stays "", and the fixed text is shown.
        if ((data != null)
                && (data.length() > 3)) {
            Dialog.showMessage(mContext, data, CONST_TOAST_TIIME * 2);
        } else {
            Dialog.showMessage(mContext, "数据格式不正确！", CONST_TOAST_TIIME * 2);
        }
    }

    //提示请求操作超时-------------------------------------------------------------------------------------------------
    public void onWsSocketTimeout(String wsid, String data, HttpParams httpParams) {
        // The payload is ignored; a fixed text is always shown.
        Dialog.showMessage(mContext, "请求操作超时！", CONST_TOAST_TIIME * 2);
    }

    //创建请求参数对----------------------------------------------------------------------------------------------------
    public Map<String, Object> onBuildParamPairs(HttpParams httpParams) {
        // paramEx is copied first and param second, so param wins on a duplicate key; for example,
        // paramEx {page=1} with param {page=2} sends page=2. Merging into a new map leaves both
        // caller maps unmodified.
        Map map = new HashMap();
        if (httpParams.paramEx != null) {
            map.putAll(httpParams.paramEx);
        }
        if (httpParams.param != null) {
            map.putAll(httpParams.param);
        }
        // The merged map is never null, so the builder throws only for an empty method or wsid,
        // and doInBackground catches that.
        return HttpParameterBuilder.
                buildParamPairs(httpParams.method, httpParams.wsid, map, httpParams.data, httpParams.images);
    }

    //创建响应数据----------------------------------------------------------------------------------------------------
    public HttpResult onBuildHttpResult(HttpParams httpParams, String dataResult) {
        // httpParams is set before parsing, so it is present even on the failure path that
        // handleResult relies on.
        HttpResult result = new HttpResult();
        result.httpParams = httpParams;
        try {
            Map map = JSONUtil.toSimpleMap(dataResult);
            // String.valueOf accepts a number or a string; for example, result_code "3" or 3 gives
            // code 3. A missing key becomes "null", which fails parseInt and lands in the catch.
            result.code = Integer.parseInt(String.valueOf(map.get("result_code")));
            // The data field is kept as whatever object the JSON parser produced, and handleResult
            // casts it according to the code.
            result.data = map.get("data");
        } catch (Exception e) {
            // Any parse failure, such as a null, non-JSON or code-less reply, becomes
            // OTHER_MESSAGE with null data.
            result.code = HttpStatus.OTHER_MESSAGE;
            result.data = null;
        }
        return result;
    }

    //关闭键盘-------------------------------------------------------------------------------------------------------
    public void closeInput() {
        // This only does anything for Activity contexts, and never when the Activity is finishing.
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // 关闭软键盘
            if (manager != null && ((Activity) mContext).getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    //获取请求URL，默认返回null-------------------------------------------------------------------------------------------------------
    public String getUrl(HttpParams httpParams) {
        return null;
    }
}
