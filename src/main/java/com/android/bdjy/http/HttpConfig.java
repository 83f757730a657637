/*
 * Builds absolute server addresses: getServer picks the base on each call and ensures it ends with
 * "/", and both public methods strip leading slashes from the path before appending it, so the
 * join never has a double slash.
 */
package com.android.bdjy.http;

import android.content.Context;

import com.android.bdjy.R;

/**
 * 服务器地址配置：系统属性 bdjy.server 优先，否则取字符串资源 server_url
 */
public class HttpConfig {

    /**
     * 服务器地址，以 / 结尾
     */
    private static String getServer(Context context) {
        String server = System.getProperty("bdjy.server");
        // A blank property counts as unset, so the string resource is used.
        if (server == null || server.trim().length() == 0) {
            server = context.getString(R.string.server_url);
        }
        server = server.trim();
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * 接口地址，如 api/identityuser/RemoteLogin
     */
    public static String getBaseUrlPrefix(Context context, String path) {
        return getServer(context) + trimSlash(path);
    }

    /**
     * 图片地址：\news\lb\x.jpg、/upload/x.jpg 或完整的 http 地址
     */
    public static String getImageUrlPrefix(Context context, String path) {
        // Example: \news\lb\x.jpg becomes /news/lb/x.jpg, then news/lb/x.jpg after trimSlash,
        // appended to the base; a null path yields the base alone.
        String url = path == null ? "" : path.trim().replace('\\', '/');
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getServer(context) + trimSlash(url);
    }

    private static String trimSlash(String path) {
        String s = path == null ? "" : path;
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }
}
