/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (ksoap2 is served by no registry here).
 * call() really POSTs the SOAP envelope (text/xml, SOAPAction header) to the URL with HttpURLConnection,
 * parses the answer's Body into envelope.bodyIn, and throws IOException for an HTTP error or a SOAP Fault.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] requestData = createRequestData(envelope);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            conn.setRequestProperty("Content-Type", envelope.version == SoapEnvelope.VER12
                    ? "application/soap+xml;charset=utf-8" : "text/xml;charset=utf-8");
            conn.setFixedLengthStreamingMode(requestData.length);
            OutputStream out = conn.getOutputStream();
            out.write(requestData);
            out.close();

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] response = in == null ? new byte[0] : readAll(in);
            if (status >= 400 && response.length == 0) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            parseResponse(envelope, response);
            if (status >= 400 && envelope.bodyIn == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** 生成 SOAP 请求报文 */
    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:v=\"").append(envelope.getEnvelopeNamespace()).append("\">");
        xml.append("<v:Header />");
        xml.append("<v:Body>");
        if (envelope.bodyOut instanceof SoapObject) {
            boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
            writeObject(xml, (SoapObject) envelope.bodyOut, dotNet);
        }
        xml.append("</v:Body>");
        xml.append("</v:Envelope>");
        return xml.toString().getBytes("UTF-8");
    }

    private void writeObject(StringBuilder xml, SoapObject object, boolean dotNet) {
        String ns = object.getNamespace();
        xml.append("<n0:").append(object.getName()).append(" xmlns:n0=\"").append(escape(ns == null ? "" : ns)).append("\">");
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = (dotNet ? "n0:" : "") + object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                xml.append("<").append(name).append(" i:nil=\"true\" />");
            } else if (value instanceof SoapObject) {
                xml.append("<").append(name).append(">");
                writeObject(xml, (SoapObject) value, dotNet);
                xml.append("</").append(name).append(">");
            } else {
                xml.append("<").append(name).append(" i:type=\"d:string\">")
                        .append(escape(value.toString())).append("</").append(name).append(">");
            }
        }
        xml.append("</n0:").append(object.getName()).append(">");
    }

    /** 解析 SOAP 响应报文，Body 的第一个元素放入 envelope.bodyIn；Fault 时抛出 IOException */
    protected void parseResponse(SoapEnvelope envelope, byte[] response) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(response));
        } catch (Exception e) {
            throw new IOException("Invalid SOAP response: " + e.getMessage(), e);
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("SOAP response has no Body");
        }
        Element content = firstChild(body, null);
        if (content == null) {
            envelope.bodyIn = null;
            return;
        }
        if ("Fault".equals(localName(content))) {
            Element faultString = firstChild(content, "faultstring");
            if (faultString == null) {
                Element reason = firstChild(content, "Reason");
                faultString = reason == null ? null : firstChild(reason, null);
            }
            // The library throws SoapFault, an IOException subclass holding the fault code and
            // string; this stub throws a plain IOException that carries only the fault text.
            throw new IOException("SOAP Fault: " + (faultString == null ? content.getTextContent() : faultString.getTextContent()));
        }
        envelope.bodyIn = readObject(content);
    }

    private SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            if (firstChild(child, null) != null) {
                object.addProperty(localName(child), readObject(child));
            } else {
                // Leaf elements become plain Strings here, while the library's
                // SoapSerializationEnvelope gives them as SoapPrimitive objects, so getResponse
                // yields text instead of a SoapPrimitive.
                object.addProperty(localName(child), child.getTextContent());
            }
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(localName((Element) node)))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String localName(Element element) {
        return element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
