/*
 * Sends HTTP, HTTPS and SOAP requests from an Android app and returns each response body as a
 * string. All settings are static fields that the setters change, so every later call reads the
 * latest proxy, timeout, certificate and host-list values. Each HTTP(S) request method opens its
 * own connection and sends the stored JSESSIONID as a cookie. It writes a body built by the
 * private addFormField, addFormFieldByMultipart or addImageContent helpers, and on a 200 reply it
 * saves the session id from Set-Cookie for the next call. The HTTPS methods call initSSL before
 * connecting; any exception raised while building or sending a request becomes
 * HttpStatus.MSG_WS_CONNECT_TIMEOUT.
 */
package org.brisarex.android.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Has only static members, so callers use it without creating an instance, and all callers in the
 * process share the same configuration and session id.
 */
public class HttpAccess {

	private static final String TAG = LogUtil.makeLogTag(HttpAccess.class);
	
	/**
	 * These pieces frame multipart bodies. Each part opens with "--" + boundary + CRLF, and the
	 * body ends with "--" + boundary + "--" + CRLF, which the multipart doPost and doHttpsPost
	 * write after their parts.
	 */
	private static final String twoHyphens = "--";
	/**
	 * Names the charset in Content-Type headers and in the readers that decode replies. Request
	 * bodies are turned into bytes with String.getBytes() and no argument, so this constant does
	 * not choose their encoding.
	 */
	private static final String CHARSET = "UTF-8";
	private static final String boundary = "----AndroidFormBoundary"; // 分界线，随意写，只要不跟体里面的相同就行
	private static final String lineEnd = "\r\n";
	
	private static final String Content_Type_x_www_form_urlencoded = "application/x-www-form-urlencoded";
	private static final String Content_Type_multipart_form_data = "multipart/form-data";
	private static final String Content_Type_octet_stream = "application/octet-stream";
	/**
	 * Every uploaded file is labelled with this type, whatever its real format or extension.
	 */
	private static final String Content_Type_image_png = "image/png";
	private static final String Content_Type_application_json = "application/json";
	
	/**
	 * Session id shared by all HTTP(S) calls. It is null until a 200 reply carries Set-Cookie, and
	 * each later such reply overwrites it. doWebService neither sends nor updates it.
	 */
	private static String JSESSIONID = null;
	
	private static String TRANSFORMAT = "json";

	/** 上传图片时form表单中图片的名称 **/
	private static String UPLOAD_FORM_NAME = "upload_file";
	
	/**Poll连接超时时间*/
	private static int CONNECT_POLL_TIMEOUT = 5000; 
	
	/**连接超时时间*/
	private static int CONNECTION_TIMEOUT = 10000; 
	
	/**读取超时时间*/
	private static int SO_TIMEOUT = 20000; 
	
	/**是否验证证书，默认验证*/
	private static boolean IF_VERIFY_CERT = true; 
	
	/**是否验证项目中asset内的证书，默认不验证*/
	private static boolean IF_VERIFY_ASSET_CERT = false;
	
	/**是否使用代理，默认不使用*/
	private static boolean USE_PROXY = false;
	
	/**代理IP*/
	private static String PROXY_IP_ADDRESS = "172.17.104.1"; 
	
	/**代理端口*/
	private static int PROXY_IP_PORT = 8888; 
	
	/**证书名称*/
	private static String mCertName;
	
	/**证书域名列表，可验证多域名*/
	private static List<String> mHostNameList = new ArrayList<String>();
	
	/**WebService名字空间*/
	private static String NAME_SPACE = "name_space";
	
	/**WebService的地址*/
	private static String WEBSERVICE_WSDL = "webservice_wsdl";
	
	/**
	 * Installed by initSSL on each HTTPS connection. It reads IF_VERIFY_CERT and mHostNameList
	 * when verify runs, not when the verifier is created.
	 */
	public static class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession arg1) {
			if (IF_VERIFY_CERT) {
				// The host is compared case-insensitively against each entry. For example, a list
				// holding "Api.Host" accepts "api.host". An empty list rejects every host while
				// checking is on.
				for (int i = 0; i < mHostNameList.size(); i++) {
					if (mHostNameList.get(i).equalsIgnoreCase(hostname)) {
						return true;
					}
				}
				return false;
			}
			// With certificate checking off, every hostname is accepted.
			return true;
		}
	}
	
	/**
	 * 设置使用代理的ip地址
	 * @param proxyIPAddress 代理ip地址
	 */
	public static void setProxyIPAddress(String proxyIPAddress) {
		// The proxy fields are used only while USE_PROXY is true and are read again on each
		// request.
		PROXY_IP_ADDRESS = proxyIPAddress;
	}
	
	/**
	 * 设置使用代理的端口
	 * @param proxyIPPort 代理端口
	 */
	public static void setProxyIPPort(int proxyIPPort) {
		PROXY_IP_PORT = proxyIPPort;
	}
	
	/**
	 * 设置WebService名字空间
	 * @param nameSpace 名字空间
	 */
	public static void setNameSpace(String nameSpace) {
		NAME_SPACE = nameSpace;
	}
	
	/**
	 * 设置WebService的地址
	 * @param webServiceWSDL WebService地址
	 */
	public static void setWebserviceWSDL(String webServiceWSDL) {
		WEBSERVICE_WSDL = webServiceWSDL;
	}
	
	/**
	 * 设置上传图片时表单的名称
	 * 
	 * @param name 表单名称
	 */
	public static void setUploadFileName(String name) {
		UPLOAD_FORM_NAME = name;
	}
	
	/**
	 * 是否验证证书
	 * @param ifVerify true则验证，false则不验证
	 */
	public static void setVerifyCert(boolean ifVerify) {
		IF_VERIFY_CERT = ifVerify;
	}
	
	/**
	 * 是否验证项目中asset内的证书
	 * @param ifVerifyAssetCert 是则true
	 */
	public static void setVerifyAssetCert(boolean ifVerifyAssetCert) {
		IF_VERIFY_ASSET_CERT = ifVerifyAssetCert;
	}
	
	/**
	 * 设置证书名称
	 * @param certName 证书名称
	 */
	public static void setCertName(String certName) {
		mCertName = certName;
	}
	
	/**
	 * 是否使用代理
	 * @param useProxy 使用代理true
	 */
	public static void setUseProxy(boolean useProxy) {
		USE_PROXY = useProxy;
	}
	
	/**
	 * 设置证书对应的域名列表
	 * @param hostNameList 域名列表
	 */
	public static void setHostNameList(List<String> hostNameList) {
		// Stores the caller's list itself, so later changes to that list affect verification. A
		// null list makes verify throw while checking is on.
		mHostNameList = hostNameList;
	}
	
	/**
	 * 设置poll链接超时时间
	 * @param connectPollTimeout poll链接超时时间
	 */
	public static void setConnectPollTimeout(int connectPollTimeout) {
		// Caps the value at 20000 ms with no lower bound. For example, 30000 is stored as 20000,
		// and a negative value passes through unchanged.
		CONNECT_POLL_TIMEOUT = connectPollTimeout;
		if (CONNECT_POLL_TIMEOUT > 20000)
			CONNECT_POLL_TIMEOUT = 20000;
	}
	
	/**
	 * 设置连接超时时间，默认10s
	 * @param connectionTimeout 连接超时时间
	 */
	public static void setConnectionTimeout(int connectionTimeout) {
		// Caps the value at 60000 ms. The HTTP methods use it as the connect timeout and
		// doWebService passes it to HttpTransportSE.
		CONNECTION_TIMEOUT = connectionTimeout;
		if (CONNECTION_TIMEOUT > 60000)
			CONNECTION_TIMEOUT = 60000;
	}

	/**
	 * 设置数据读取超时时间，默认20s
	 * @param soTimeout 数据读取超时时间
	 */
	public static void setSoTimeout(int soTimeout) {
		// Caps the read timeout at 180000 ms. For example, 200000 becomes 180000.
		SO_TIMEOUT = soTimeout;
		if (SO_TIMEOUT > 180000)
			SO_TIMEOUT = 180000;
	}
	
	/**
	 * 向服务器post数据（数据类型：Content-Type : application/x-www-form-urlencoded ）
	 */
	public static String doPost(final Context context, String requestUrl, Map<String, Object> requestMap) {
		DataOutputStream out = null;
		BufferedReader reader = null;
		StringBuilder builder = null;
		HttpURLConnection httpConn = null;
		String result = "";
		try {
			URL url = new URL(requestUrl);
			// A new HTTP proxy object is built from the current fields on every call, so setter
			// changes take effect on the next request.
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				httpConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConn = (HttpURLConnection) url.openConnection();
			}
			if (JSESSIONID != null)
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(SO_TIMEOUT);
			// Redirects are not followed. A 3xx reply is not 200, so its body is read from the
			// error stream and returned as the result.
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Connection", "keep-alive");
			httpConn.setRequestProperty("Content-Type", Content_Type_x_www_form_urlencoded + ";charset=" + CHARSET);
			// All headers must be set before connect. getOutputStream and getResponseCode then use
			// the opened connection.
			httpConn.connect();

			out = new DataOutputStream(httpConn.getOutputStream());
			// A null or empty map writes an empty body, and the request is still sent.
			addFormField(requestMap, out);
			out.flush();

			int responseCode = httpConn.getResponseCode();
			// Any code other than 200, including 201 or 204, takes this branch. getErrorStream
			// returns null when there is no error body; the reader constructor then throws, and
			// the catch below yields MSG_WS_CONNECT_TIMEOUT.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), CHARSET));
			} else {
				// 从返回的cookie中获取JSESSIONID的值
				String cookieval = httpConn.getHeaderField("Set-Cookie");// 服务器把自己的session放到了setCookie中的JSESSIONID里面去了，我们需要提取JSESSIONID
				if (cookieval != null) {
					// Takes the text before the first ';', then the part after the first '='. For
					// example, "JSESSIONID=ab12; Path=/" gives "JSESSIONID=ab12" and then "ab12".
					// The cookie name is not checked, and a value with no '=' throws inside the
					// try.
					String session = cookieval.split(";")[0];
					JSESSIONID = session.split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
			}
			builder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				// readLine drops line terminators, so each line gets CRLF appended. The final trim
				// removes the trailing one.
				builder.append(temp + lineEnd);
			}
			result = builder.toString();
		} catch (IOException e) {
			// Both catch blocks return the same constant, so a malformed URL, a refused connection
			// and a timeout look alike to the caller.
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} finally {
			// A failure to close a stream escapes as an unchecked exception instead of a result
			// string.
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		// Trimming removes the trailing CRLF. An empty reply body gives an empty string.
		return result.trim();
	}
	
	/**
	 * 向服务器post数据（数据类型：Content-Type : application/json;charset=UTF-8）
	 */
	public static String doHttpPostByJson(final Context context, String requestUrl, Map<String, Object> requestMap) {
		DataOutputStream out = null;
		BufferedReader reader = null;
		StringBuilder builder = null;
		HttpURLConnection httpConn = null;
		String result = "";
		try {
			URL url = new URL(requestUrl);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				httpConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConn = (HttpURLConnection) url.openConnection();
			}
			if (JSESSIONID != null)
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(SO_TIMEOUT);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Connection", "keep-alive");
			// The access_token value is copied into a request header and also stays in the map, so
			// it is serialized into the JSON body as well.
			if (requestMap.get("access_token") != null) {
				httpConn.setRequestProperty("access_token", requestMap.get("access_token").toString());
			}
			httpConn.setRequestProperty("Accept", "application/json");
			httpConn.setRequestProperty("Content-Type", Content_Type_application_json + ";charset=" + CHARSET);
			httpConn.connect();

			out = new DataOutputStream(httpConn.getOutputStream());
			// Rewrites the caller's map in place. Strings shaped like {...} become maps and
			// strings shaped like [...] become lists, so they nest as JSON instead of being
			// quoted. Every other value becomes its String.valueOf text: 5 becomes "5" and null
			// becomes "null". Replacing values of existing keys is not a structural change, so the
			// iteration continues.
			for (Map.Entry<String, Object> entry : requestMap.entrySet()) { 
				String requestString = String.valueOf(entry.getValue());
				if (requestString.startsWith("{") && requestString.endsWith("}")) {
					requestMap.put(entry.getKey(), JSONUtil.toMap(requestString));
				} else if (requestString.startsWith("[") && requestString.endsWith("]")) {
					requestMap.put(entry.getKey(), JSONUtil.toList(requestString));
				} else {
					requestMap.put(entry.getKey(), requestString);
				}
			}
			String json = JSONUtil.toJson(requestMap);
			// The JSON is written as bytes of the platform default charset, while the header
			// declares UTF-8.
			byte[] jsonBytes = json.getBytes();
			out.write(jsonBytes, 0, jsonBytes.length);
			out.flush();

			int responseCode = httpConn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), CHARSET));
			} else {
				// 从返回的cookie中获取JSESSIONID的值
				String cookieval = httpConn.getHeaderField("Set-Cookie");// 服务器把自己的session放到了setCookie中的JSESSIONID里面去了，我们需要提取JSESSIONID
				if (cookieval != null) {
					String session = cookieval.split(";")[0];
					JSESSIONID = session.split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
			}
			builder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp + lineEnd);
			}
			result = builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result.trim();
	}

	/**
	 * 向服务器post数据（数据类型：Content-Type : multipart/form-data; boundary=----AndroidFormBoundary ）
	 */
	public static String doPost(final Context context, String requestUrl, Map<String, Object> requestMap,
			File[] imageArray) {
		DataOutputStream out = null;
		BufferedReader reader = null;
		StringBuilder builder = null;
		HttpURLConnection httpConn = null;
		String result = "";

		try {
			URL url = new URL(requestUrl);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				httpConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConn = (HttpURLConnection) url.openConnection();
			}
			if (JSESSIONID != null)
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(SO_TIMEOUT);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);

			// 向服务器输出数据
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Connection", "keep-alive");
			// Unlike the urlencoded posts, this method does not call setUseCaches(false).
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			// The boundary named here must match the one addFormFieldByMultipart and
			// addImageContent write, or the server cannot split the parts.
			httpConn.setRequestProperty("Content-Type", Content_Type_multipart_form_data + "; boundary=" + boundary);
			httpConn.connect();

			out = new DataOutputStream(httpConn.getOutputStream());
			// Fields are written first, then files, then the closing boundary, which must come
			// last. A null imageArray throws inside addImageContent and yields
			// MSG_WS_CONNECT_TIMEOUT; an empty array sends only the fields.
			addFormFieldByMultipart(requestMap, out);
			addImageContent(imageArray, UPLOAD_FORM_NAME, out);
			out.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			out.flush();

			int responseCode = httpConn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), CHARSET));
			} else {
				// 从返回的cookie中获取JSESSIONID的值
				String cookieval = httpConn.getHeaderField("Set-Cookie");// 服务器把自己的session放到了setCookie中的JSESSIONID里面去了，我们需要提取JSESSIONID
				if (cookieval != null) {
					String session = cookieval.split(";")[0];
					JSESSIONID = session.split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
			}
			builder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp + lineEnd);
			}
			result = builder.toString();
		} catch (IOException e) {
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result.trim();
	}

	/**
	 * 向服务器get数据，参数拼接在URL中
	 */
	public static String doGet(final Context context, String requestUrl, Map<String, Object> requestMap) {
		StringBuilder builder = null;
		BufferedReader reader = null;
		HttpURLConnection httpConn = null;
		String result = "";

		try {
			// The query string starts with '?', so requestUrl must not already contain a query.
			// For example, "/list" with page=2 and q="a b" becomes "/list?page=2&q=a+b".
			String queryString = addFormField(requestMap);
			URL url = new URL(requestUrl + queryString);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				httpConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConn = (HttpURLConnection) url.openConnection();
			}
			if (JSESSIONID != null)
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(SO_TIMEOUT);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);

			httpConn.setRequestMethod("GET");
			// Needs a non-null map. A null map gives an empty query from addFormField, then throws
			// here and yields MSG_WS_CONNECT_TIMEOUT.
			if (requestMap.get("access_token") != null) {
				httpConn.setRequestProperty("access_token", requestMap.get("access_token").toString());
			}
			httpConn.setRequestProperty("Connection", "keep-alive");
			httpConn.setRequestProperty("Content-Type", Content_Type_x_www_form_urlencoded + ";charset=" + CHARSET);
			httpConn.connect();

			int responseCode = httpConn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), CHARSET));
			} else {
				// 从返回的cookie中获取JSESSIONID的值
				String cookie = httpConn.getHeaderField("Set-Cookie");// 服务器把自己的session放到了setCookie中的JSESSIONID里面去了，我们需要提取JSESSIONID
				if (cookie != null) {
					String session = cookie.split(";")[0];
					JSESSIONID = session.split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
			}
			builder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp + lineEnd);
			}
			result = builder.toString();
		} catch (IOException e) {
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} finally {
			// A GET has no output stream, so only the reader and the connection are released.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}

		}
		return result.trim();
	}

	/**
	 * 向服务器post数据（https验证）
	 */
	public static String doHttpsPost(final Context context, String requestUrl, Map<String, Object> requestMap) {
		BufferedReader reader = null;
		DataOutputStream out = null;
		StringBuilder builder = null;
		HttpsURLConnection httpConn = null;
		String result = "";

		try {
			URL url = new URL(requestUrl);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				// A URL that does not open an HttpsURLConnection fails this cast, and the catch
				// returns MSG_WS_CONNECT_TIMEOUT.
				httpConn = (HttpsURLConnection) url.openConnection(proxy);
			} else {
				httpConn = (HttpsURLConnection) url.openConnection();
			}
			// Runs before any request property or connect, so the socket factory and hostname
			// verifier apply to the handshake. Its checked exceptions fall into the generic catch.
			initSSL(context, httpConn);
			if (JSESSIONID != null)
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(SO_TIMEOUT);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);

			// 向服务器输出数据
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Connection", "keep-alive");
			httpConn.setRequestProperty("Accept", "application/json");
			httpConn.setRequestProperty("Content-Type", Content_Type_x_www_form_urlencoded + ";charset=" + CHARSET);
			httpConn.connect();

			out = new DataOutputStream(httpConn.getOutputStream());
			addFormField(requestMap, out);
			out.flush();

			int responseCode = httpConn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), CHARSET));
			} else {
				// 从返回的cookie中获取JSESSIONID的值
				String cookieval = httpConn.getHeaderField("Set-Cookie");// 服务器把自己的session放到了setCookie中的JSESSIONID里面去了，我们需要提取JSESSIONID
				if (cookieval != null) {
					String session = cookieval.split(";")[0];
					JSESSIONID = session.split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
			}
			builder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp + lineEnd);
			}
			result = builder.toString();

		} catch (IOException e) {
			e.printStackTrace();
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			if (httpConn != null) {
				httpConn.disconnect();
			}

		}
		return result.trim();
	}
	
	/**
	 * 向服务器post数据（https验证）
	 */
	public static String doHttpsPostByJson(final Context context, String requestUrl, Map<String, Object> requestMap) {
		BufferedReader reader = null;
		DataOutputStream out = null;
		StringBuilder builder = null;
		HttpsURLConnection httpConn = null;
		String result = "";

		try {
			URL url = new URL(requestUrl);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				httpConn = (HttpsURLConnection) url.openConnection(proxy);
			} else {
				httpConn = (HttpsURLConnection) url.openConnection();
			}
			initSSL(context, httpConn);
			if (JSESSIONID != null)
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(SO_TIMEOUT);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);

			// 向服务器输出数据
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Connection", "keep-alive");
			httpConn.setRequestProperty("Accept", "application/json");
			httpConn.setRequestProperty("Content-Type", Content_Type_application_json + ";charset=" + CHARSET);
			httpConn.connect();

			out = new DataOutputStream(httpConn.getOutputStream());
			// Same value rewriting as doHttpPostByJson, changing the caller's map in place. This
			// method does not copy access_token into a header.
			for (Map.Entry<String, Object> entry : requestMap.entrySet()) { 
				String requestString = String.valueOf(entry.getValue());
				if (requestString.startsWith("{") && requestString.endsWith("}")) {
					requestMap.put(entry.getKey(), JSONUtil.toMap(requestString));
				} else if (requestString.startsWith("[") && requestString.endsWith("]")) {
					requestMap.put(entry.getKey(), JSONUtil.toList(requestString));
				} else {
					requestMap.put(entry.getKey(), requestString);
				}
			}
			String json = JSONUtil.toJson(requestMap);
			byte[] jsonBytes = json.getBytes();
			out.write(jsonBytes, 0, jsonBytes.length);
			out.flush();

			int responseCode = httpConn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), CHARSET));
			} else {
				// 从返回的cookie中获取JSESSIONID的值
				String cookieval = httpConn.getHeaderField("Set-Cookie");// 服务器把自己的session放到了setCookie中的JSESSIONID里面去了，我们需要提取JSESSIONID
				if (cookieval != null) {
					String session = cookieval.split(";")[0];
					JSESSIONID = session.split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
			}
			builder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp + lineEnd);
			}
			result = builder.toString();

		} catch (IOException e) {
			e.printStackTrace();
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			if (httpConn != null) {
				httpConn.disconnect();
			}

		}
		return result.trim();
	}

	/**
	 * 向服务器post数据（https验证）
	 */
	public static String doHttpsPost(final Context context, String requestUrl, Map<String, Object> requestMap,
			File[] imageArray) {
		DataOutputStream out = null;
		BufferedReader reader = null;
		StringBuilder builder = null;
		HttpsURLConnection httpConn = null;
		String result = "";

		try {
			URL url = new URL(requestUrl);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_IP_ADDRESS,
						PROXY_IP_PORT));
				httpConn = (HttpsURLConnection) url.openConnection(proxy);
			} else {
				httpConn = (HttpsURLConnection) url.openConnection();
			}
			initSSL(context, httpConn);
			if (JSESSIONID != null)
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);

			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(SO_TIMEOUT);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);

			// 向服务器输出数据
			httpConn.setRequestMethod("POST");
			httpConn.setRequestProperty("Connection", "keep-alive");
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			httpConn.setRequestProperty("Content-Type", Content_Type_multipart_form_data + "; boundary=" + boundary);
			httpConn.connect();
			out = new DataOutputStream(httpConn.getOutputStream());

			// This variant writes the files before the form fields, the reverse of the plain
			// multipart doPost. The closing boundary still goes last.
			addImageContent(imageArray, UPLOAD_FORM_NAME, out);
			addFormFieldByMultipart(requestMap, out);
			out.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			out.flush();

			int responseCode = httpConn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), CHARSET));
			} else {
				// 从返回的cookie中获取JSESSIONID的值
				String cookieval = httpConn.getHeaderField("Set-Cookie");// 服务器把自己的session放到了setCookie中的JSESSIONID里面去了，我们需要提取JSESSIONID
				if (cookieval != null) {
					String session = cookieval.split(";")[0];
					JSESSIONID = session.split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
			}
			builder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp + lineEnd);
			}
			result = builder.toString();

		} catch (IOException e) {
			e.printStackTrace();
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			if (httpConn != null) {
				httpConn.disconnect();
			}

		}
		return result.trim();
	}

	/**
	 * 向服务器WebService数据
	 * @param context 上下文
	 * @param methodName 调用的方法名
	 * @param requestMap 参数
	 * @return 返回结果字符串
	 */
	public static String doWebService(final Context context, String methodName, Map<String, Object> requestMap) {
		// 指定WebService的命名空间和调用的方法名
		SoapObject rpc = new SoapObject(NAME_SPACE, methodName);
		// Every value is sent as text, so null becomes "null". A null map throws here, outside the
		// try, so the exception reaches the caller.
		for (Map.Entry<String, Object> entry : requestMap.entrySet()) { 
			// 设置调用WebService接口需要传入的参数
			rpc.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
		}
		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = false;
		envelope.setOutputSoapObject(rpc);
		// 等价于envelope.bodyOut = rpc;
		HttpTransportSE transport = new HttpTransportSE(WEBSERVICE_WSDL, CONNECTION_TIMEOUT);
		String result;
		try {
			// 调用WebService
			transport.call(null, envelope);
			// getResponse gives the first value in the reply body. If that is null, toString
			// throws and the generic catch returns MSG_WS_CONNECT_TIMEOUT. Unlike the HTTP
			// methods, this result is not trimmed.
			result = envelope.getResponse().toString();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (IOException e) {
			e.printStackTrace();
			return HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			return HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		}
		return result;
	}
	
	/**
	 * 向服务器put数据（数据类型：Content-Type : application/x-www-form-urlencoded ）
	 */
	public static String doPut(final Context context, String requestUrl, Map<String, Object> requestMap) {
		DataOutputStream out = null;
		BufferedReader reader = null;
		StringBuilder builder = null;
		HttpURLConnection httpConn = null;
		String result = "";
		try {
			URL url = new URL(requestUrl);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				httpConn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				httpConn = (HttpURLConnection) url.openConnection();
			}
			if (JSESSIONID != null)
				httpConn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(SO_TIMEOUT);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			// Same flow as the urlencoded doPost, with only the method changed to PUT.
			httpConn.setRequestMethod("PUT");
			httpConn.setRequestProperty("Connection", "keep-alive");
			httpConn.setRequestProperty("Content-Type", Content_Type_x_www_form_urlencoded + ";charset=" + CHARSET);
			httpConn.connect();

			out = new DataOutputStream(httpConn.getOutputStream());
			addFormField(requestMap, out);
			out.flush();

			int responseCode = httpConn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream(), CHARSET));
			} else {
				// 从返回的cookie中获取JSESSIONID的值
				String cookieval = httpConn.getHeaderField("Set-Cookie");// 服务器把自己的session放到了setCookie中的JSESSIONID里面去了，我们需要提取JSESSIONID
				if (cookieval != null) {
					String session = cookieval.split(";")[0];
					JSESSIONID = session.split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
			}
			builder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp + lineEnd);
			}
			result = builder.toString();
		} catch (IOException e) {
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} catch (Exception e) {
			result = HttpStatus.MSG_WS_CONNECT_TIMEOUT;
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result.trim();
	}
	/**
	 * Builds "key=value" pairs joined by '&'. Values are URL-encoded as UTF-8; keys are written
	 * unchanged. For example, {a:"x y", b:1} gives "a=x+y&b=1", in the map's iteration order.
	 */
	private static void addFormField(Map<String, Object> requestMap, DataOutputStream out) {
		String formValue = "";
		StringBuilder paramsStringBuilder = new StringBuilder();
		try {
			if (requestMap != null && requestMap.size() != 0) {
				for (Map.Entry<String, Object> entry : requestMap.entrySet()) { 
					paramsStringBuilder.append(entry.getKey());
					paramsStringBuilder.append("=");
					formValue = String.valueOf(entry.getValue());
					formValue = URLEncoder.encode(formValue, "UTF-8");
					paramsStringBuilder.append(formValue);
					paramsStringBuilder.append("&");
				}
				// Drops the '&' left after the last pair. This runs only when the map is
				// non-empty, so the builder is never empty here.
				paramsStringBuilder.deleteCharAt(paramsStringBuilder.length() - 1);
			}
			byte[] paramsString = paramsStringBuilder.toString().getBytes();
			out.write(paramsString, 0, paramsString.length);
		} catch (IOException e) {
			// Write failures become unchecked exceptions, which the calling method's
			// catch(Exception) turns into MSG_WS_CONNECT_TIMEOUT.
			throw new RuntimeException(e);
		}
	}

	/**
	 * get请求时，将参数拼接到url中
	 * @param requestMap 参数
	 * @return 以"?"开头的查询字符串，无参数时为空字符串
	 */
	private static String addFormField(Map<String, Object> requestMap) {
		String formValue = "";
		StringBuilder paramsStringBuilder = new StringBuilder();
		try {
			if (requestMap != null && requestMap.size() != 0) {
				paramsStringBuilder.append("?");
				for (Map.Entry<String, Object> entry : requestMap.entrySet()) { 
					paramsStringBuilder.append(entry.getKey());
					paramsStringBuilder.append("=");
					formValue = String.valueOf(entry.getValue());
					formValue = URLEncoder.encode(formValue, "UTF-8");
					paramsStringBuilder.append(formValue);
					paramsStringBuilder.append("&");
				}
				// Drops the trailing '&'. When the map is non-empty the builder already holds "?",
				// so this is never called on an empty builder.
				paramsStringBuilder.deleteCharAt(paramsStringBuilder.length() - 1);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return paramsStringBuilder.toString();
	}

	/**
	 * Every file becomes its own part under the same field name formName, with the file's own name
	 * as filename. The closing boundary is left to the caller, because form fields may follow.
	 */
	private static void addImageContent(File[] fileList, String formName, DataOutputStream out) {
		for (File f : fileList) {
			StringBuilder fileStringBuilder = new StringBuilder();
			fileStringBuilder.append(twoHyphens + boundary + lineEnd);
			fileStringBuilder.append("Content-Disposition: form-data; name=\"" + formName + "\"; filename=\""
					+ f.getName() + "\"" + lineEnd);
			fileStringBuilder.append("Content-Type: " + Content_Type_image_png + lineEnd);
			fileStringBuilder.append(lineEnd);

			try {
				out.writeBytes(fileStringBuilder.toString());

				// 写入要上传的文件内容
				InputStream is = new FileInputStream(f);
				// Copies the file in 1024-byte chunks, so files of any size are written without
				// loading them whole into memory.
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				is.close();
				// The CRLF after the file bytes ends this part before the next boundary line.
				out.writeBytes(lineEnd);
			} catch (IOException e) {
				// A missing or unreadable file stops the whole upload; the calling method turns
				// the wrapped exception into MSG_WS_CONNECT_TIMEOUT.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Each entry becomes a part with only a Content-Disposition header and no Content-Type. Values
	 * are joined by string concatenation, so null becomes "null". The whole text is built first
	 * and then written once.
	 */
	private static void addFormFieldByMultipart(Map<String, Object> requestMap, DataOutputStream out) {
		StringBuilder paramsStringBuilder = new StringBuilder();
		try {
			if (requestMap != null && requestMap.size() != 0) {
				for (Map.Entry<String, Object> entry : requestMap.entrySet()) {
					paramsStringBuilder.append(twoHyphens + boundary + lineEnd);
					paramsStringBuilder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
					paramsStringBuilder.append(lineEnd);
					paramsStringBuilder.append(entry.getValue() + lineEnd);
				}
			}
			byte[] paramsString = paramsStringBuilder.toString().getBytes();
			out.write(paramsString, 0, paramsString.length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates a new TLS context for each connection and sets it only on the given connection, so
	 * other connections are not affected. The trust store holds either one certificate read from
	 * assets or nothing. IF_VERIFY_CERT decides between TrustSpecialManager and TrustAllManager,
	 * and the hostname verifier is installed in both cases.
	 */
	public static void initSSL(Context context, HttpsURLConnection conn) throws CertificateException, IOException,
			KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
		KeyStore keystore;
		
		// Needs mCertName to name a file in the app's assets that holds one X.509 certificate.
		if (IF_VERIFY_ASSET_CERT) {
			// 加载asset中的CA证书
			InputStream caInput = context.getAssets().open(mCertName);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate ca = cf.generateCertificate(caInput);

			// 创建一个默认类型的KeyStore，存储我们信任的证书颁发
			String keyStoreType = KeyStore.getDefaultType();
			keystore = KeyStore.getInstance(keyStoreType);
			// A KeyStore must be loaded before entries can be added; loading with null creates an
			// empty store.
			keystore.load(null, null);
			// The certificate is stored under the alias "ca", which replaces any entry with that
			// name in this new store.
			keystore.setCertificateEntry("ca", ca);
		}
		else {
			// 获得密钥库
			keystore = KeyStore.getInstance(KeyStore.getDefaultType());

			// 初始化空的密钥库
			keystore.load(null, null);
		}

		// 获得SSLSocketFactory对象
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// The trust manager is chosen when this method runs, so changing IF_VERIFY_CERT later
		// affects only connections set up afterwards.
		TrustManager tm = null;
		if (IF_VERIFY_CERT) {
			// 使用密钥库来初始化TrustManager
			tm = new TrustSpecialManager(keystore);
		} else {
			tm = new TrustAllManager();
		}
		MyHostnameVerifier hnameVerifier = new MyHostnameVerifier();
		// 初始化SSLContext
		sslContext.init(null, new TrustManager[] { tm }, null);

		// Both of these calls must happen before connect, because the handshake reads them.
		conn.setSSLSocketFactory(sslContext.getSocketFactory());
		conn.setHostnameVerifier(hnameVerifier);
	}
}
