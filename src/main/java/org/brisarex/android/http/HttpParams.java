package org.brisarex.android.http;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Holds one request's inputs. The same object travels with the result and is passed to every
 * callback, so a listener can tell which request answered.
 */
public class HttpParams {

    public String uuid;//请求唯一识别号
    public String action;//请求命令说明
    public String request_type;//请求类型HTTP, HTTPS
    public String method;//请求的WEB SERVICE接口名称
    public String wsid;//请求的WEB SERVICE
    public String encrypt_mode;//加密模式
    public Map param;//请求参数
    /**
     * Merged before param in onBuildParamPairs, so param wins on duplicate keys.
     */
    public Map paramEx;//请求扩展参数
    public List data;//附加数据
    public List<String> images;//base64图片数据
    public File[] files;//文件数据

}
