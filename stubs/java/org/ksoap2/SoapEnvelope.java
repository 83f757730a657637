/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (ksoap2 is served by no registry here).
 * Only what org.brisarex.android.http.HttpAccess.doWebService uses: the SOAP version constants and the
 * envelope's outgoing/incoming body.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

    /** 发送的请求体 */
    public Object bodyOut;
    /** 收到的响应体 */
    public Object bodyIn;

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** 当前版本的 SOAP Envelope 命名空间 */
    public String getEnvelopeNamespace() {
        return version == VER12 ? ENV2003 : ENV;
    }
}
