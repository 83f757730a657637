/*
 * Robolectric test of MessageQueue's timed sending. A local HttpServer counts hits and always
 * answers result_code 4. The static queue is cleared and limited to one message per batch, a
 * MessageQueue is built, and only then are two messages added. The test advances the main Looper's
 * clock until isQueueEmpty reports true, and then expects exactly two server hits.
 */
package org.brisarex.android.queue;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.brisarex.android.http.HttpRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 消息队列按间隔时间定时调度：队列建好以后加入的消息也会发出，一批答完再发下一批。
 */
@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest {

    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        // mSwitchQueue is static, so it is reset here to keep the switch from carrying into later
        // tests.
        MessageQueue.mSwitchQueue = false;
    }

    @Test
    public void messagesAddedLaterAreSentBatchAfterBatch() throws Exception {
        // AtomicInteger is used because the handler increments it on the server's thread while the
        // test thread reads it.
        final AtomicInteger hits = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/echo", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                byte[] body = "{\"result_code\":4,\"data\":\"ok\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/echo";
        Context context = RuntimeEnvironment.getApplication();
        // Clearing any stored messages first makes isQueueEmpty reflect only the two messages this
        // test adds.
        MessageQueue.removeAllQueue(context);
        // With a limit of 1, each batch holds one message, so the two messages need two rounds of
        // sending.
        MessageQueue.setLimit(1);
        MessageQueue.mSwitchQueue = true;
        // The queue is built before any message is added, which is the order the class comment's
        // case needs.
        new MessageQueue(context, new HttpRequest(context));

        MessageQueue.addToQueue(context, "q1", "bdjy.test.queue", "GET", "echo", url, null, "{\"n\":\"1\"}");
        MessageQueue.addToQueue(context, "q2", "bdjy.test.queue", "GET", "echo", url, null, "{\"n\":\"2\"}");
        // The loop runs up to 200 rounds. Each round advances the looper clock by 500 ms, about
        // 100 s simulated in all, and sleeps 20 ms of real time so the HTTP call can complete.
        for (int i = 0; i < 200 && !MessageQueue.isQueueEmpty(context); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }

        assertTrue(MessageQueue.isQueueEmpty(context));
        // Two hits mean each message was sent once and neither was sent again.
        assertEquals(2, hits.get());
    }
}
