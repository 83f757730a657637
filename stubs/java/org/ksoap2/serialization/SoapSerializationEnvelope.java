/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is served by no
 * registry here). Holds the outgoing SoapObject and gives the first property of the answer's body element.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** 是否为 .Net 的 WebService（为 true 时参数带方法的命名空间） */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * 响应体的第一个属性（文本为 String，复杂类型为 SoapObject），没有时为 null
     */
    public Object getResponse() {
        // Only the first property is returned, unlike ksoap2, which returns a Vector of all
        // properties when there are several.
        if (bodyIn instanceof SoapObject) {
            SoapObject body = (SoapObject) bodyIn;
            return body.getPropertyCount() == 0 ? null : body.getProperty(0);
        }
        return bodyIn;
    }
}
