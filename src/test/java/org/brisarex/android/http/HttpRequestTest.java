/*
 * Robolectric tests that drive HttpRequest against a local com.sun HttpServer on a free port.
 * newRequest registers a success listener and a failure listener that write into the shared fields
 * got and gotParams. submit sends a request with a fixed Key parameter, then polls until one
 * listener has fired. startEcho records the decoded query of each request, so tests can assert
 * what travelled in the URL. JUnit makes a fresh instance per test, so these fields start empty
 * each time, and stop() shuts down any server afterwards.
 */
package org.brisarex.android.http;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Set only by startEcho; tests that open no server leave it null, which is why stop() checks
     * for null.
     */
    private HttpServer server;
    /**
     * The last URL-decoded query string the echo handler saw. It is written on the server's thread
     * and read by the test thread once a listener has fired.
     */
    private String query;
    private final String[] got = new String[2]; // [0] 成功监听器收到的, [1] 失败监听器收到的
    /**
     * The HttpParams given to the success listener, kept so a test can check which method it
     * carried.
     */
    private HttpParams gotParams;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private HttpRequest newRequest() {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        // The listener interfaces are nested in this package's own HttpHandler. Its name clashes
        // with the imported com.sun.net.httpserver.HttpHandler, hence the fully qualified names.
        request.setOnGetStringListener(new org.brisarex.android.http.HttpHandler.OnGetStringListener() {
            public void onGetString(String wsid, String data, HttpParams httpParams) {
                got[0] = data;
                gotParams = httpParams;
            }
        });
        request.setOnWsConnectTimeoutListener(new org.brisarex.android.http.HttpHandler.OnWsConnectTimeoutListener() {
            public void onWsConnectTimeout(String wsid, String data, HttpParams httpParams) {
                // The failure listener records its wsid argument; closedPortGoesToFailureListener
                // expects this to equal the request URL.
                got[1] = wsid;
            }
        });
        return request;
    }

    private void submit(HttpRequest request, String url) throws Exception {
        submit(request, url, null, null);
    }

    private void submit(HttpRequest request, String url, List data, List<String> images) throws Exception {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("Key", "tok 1");
        // The Key value contains a space, and getAnswerGoesToStringListener checks that it arrives
        // on the server as "tok 1".
        request.submit(RuntimeEnvironment.getApplication(), "u1", "echo", HttpRequest.HTTP_REQUEST_GET,
                "echo", url, null, param, data, null, images);
        // AsyncTask 在后台线程请求，结果投递到主线程
        for (int i = 0; i < 500 && got[0] == null && got[1] == null; i++) {
            // The loop runs at most 500 rounds of 20 ms, about 10 s in all, and stops as soon as
            // either slot of got is set.
            Thread.sleep(20);
            // Idling the main Looper runs the result posted from the background thread, which is
            // what lets a listener fire.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 回显服务器：记下查询串，答 GET ok；setCookie 非空时带上这个 Set-Cookie。 */
    private String startEcho(final String setCookie) throws IOException {
        // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/echo", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The query is decoded here, so tests can match JSON text such as "Key":"tok 1"
                // directly.
                query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
                if (setCookie != null) {
                    exchange.getResponseHeaders().set("Set-Cookie", setCookie);
                }
                // The tests expect "GET ok" at the success listener for this body, where data
                // echoes the request method.
                byte[] body = ("{\"result_code\":4,\"data\":\"" + exchange.getRequestMethod() + " ok\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/echo";
    }

    @Test
    public void getAnswerGoesToStringListener() throws Exception {
        submit(newRequest(), startEcho(null));

        assertEquals("GET ok", got[0]);
        assertNull(got[1]);
        // "echo" is the method name given to request.submit.
        assertEquals("echo", gotParams.method);
        assertNotNull(query);
        // Passing query as the assertion message prints the actual query if the check fails.
        assertTrue(query, query.contains("method=echo") && query.contains("\"Key\":\"tok 1\""));
    }

    /** 不带属性（没有分号）的 Cookie 不影响应答。 */
    @Test
    public void answerWithPlainCookieGoesToStringListener() throws Exception {
        submit(newRequest(), startEcho("JSESSIONID=abc1"));

        assertEquals("GET ok", got[0]);
        assertNull(got[1]);
    }

    /** 附加数据按其本身发送，每张图片各占一个参数。 */
    @Test
    public void dataAndEveryImageAreSent() throws Exception {
        Map<String, String> row = new HashMap<String, String>();
        row.put("a", "1");
        // The expected query shows the one-row list sent as a JSON array under datas, and each
        // image sent as its own parameter named images0, images1 and so on by index.
        submit(newRequest(), startEcho(null), Arrays.asList(row), Arrays.asList("i0", "i1"));

        assertEquals("GET ok", got[0]);
        assertTrue(query, query.contains("datas=[{\"a\":\"1\"}]"));
        assertTrue(query, query.contains("images0=i0") && query.contains("images1=i1"));
    }

    @Test
    public void closedPortGoesToFailureListener() throws Exception {
        // Binding a ServerSocket to port 0 and closing it gives a port that was free a moment ago
        // and now has no listener, so the connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        String url = "http://127.0.0.1:" + port + "/api/echo";

        submit(newRequest(), url);

        assertNull(got[0]);
        // The failure listener received the request URL as its wsid argument.
        assertEquals(url, got[1]);
    }
}
