/*
 * A parsed reply: the originating request, its result code and its payload.
 */
package org.brisarex.android.http;

public class HttpResult {

    public HttpParams httpParams;//请求数据对象
    public int code;//响应数据编码
    public Object data;//响应数据消息
}
