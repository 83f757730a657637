/*
 * Turns one request into the flat key/value map sent to the server. The method and wsid are stored
 * as-is, the parameter map and the optional data list are serialised to JSON, and each image
 * string gets its own indexed key.
 */
package org.brisarex.android.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.Log;

public class HttpParameterBuilder {

    public static Map<String, Object> buildParamPairs(
            String method,    //请求的WEB SERVICE接口名称
            String wsid,      //请求的WEB SERVICE
            Map params,
            List datas,
            List<String> images) {

        //方法名非空判断
        if ((method == null)
                || method.equals("")
                || (wsid == null)
                || wsid.equals("")
                || (params == null)) {
            // Thrown before any work is done; HttpTask catches it, so the reply stays the
            // local-error string.
            throw new IllegalArgumentException("the [method,wsid,params] is null.");
        }

        //请求参数对
        Map paramPairs = new HashMap();
        //添加方法参数
        paramPairs.put("method", method);
        //添加WSDL参数
        paramPairs.put("wsid", wsid);
        //添加json数据
        String param = JSONUtil.toSimpleJson(params);
        // The params map is serialised with toSimpleJson, while the datas list below uses toJson.
        paramPairs.put("param", param);
        Log.i("wsid: " + wsid);
        Log.i("param: " + param);
        //添加附加数据
        if (datas != null) {
            // A null list omits the key entirely; an empty list is still serialised and sent.
            paramPairs.put("datas", JSONUtil.toJson(datas));
        }
        //添加图片数据
        if (images != null) {
            // Each image gets its own numbered key, so a list of two strings yields images0 and
            // images1, and an empty list adds no keys.
            for (int i = 0; i < images.size(); i++) {
                paramPairs.put("images" + i, images.get(i));
            }
        }
        return paramPairs;
    }

}
