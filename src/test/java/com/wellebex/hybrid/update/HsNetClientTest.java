/*
 * Runs HsNetClient end to end against a local HttpServer. GET parameters must be appended to the
 * query, and a POST must send its "body" entry as the raw request body. Failures must reach the
 * request's own listener without stopping later requests. setUp starts the server and a client
 * with default config. send() blocks on the listener's latch, and tearDown stops the client before
 * the server.
 */
package com.wellebex.hybrid.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** HsNetClient 把请求交给 HsRequestProcessor，应答回调到请求的监听者 */
@RunWith(RobolectricTestRunner.class)
public class HsNetClientTest {

    private HttpServer server;
    private HsNetClient client;
    /**
     * The last request as "METHOD URI BODY", written by the server's handler before it answers.
     */
    private String received;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update", exchange -> {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bos);
            // A GET has an empty body, which leaves the trailing space seen in the expected
            // strings.
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + bos.toString("UTF-8");
            // The reply echoes the method, so the listener's data shows which method was used.
            byte[] body = ("reply:" + exchange.getRequestMethod()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        client = new HsNetClient(RuntimeEnvironment.getApplication(), new HsNetClientConfig());
        client.start();
    }

    @After
    public void tearDown() {
        client.stop();
        server.stop(0);
    }

    private static class Listener implements HsRequestListener {
        /**
         * Counted down once by whichever callback arrives first; one request is expected to end in
         * either data or an error.
         */
        final CountDownLatch done = new CountDownLatch(1);
        byte[] data;
        Object error;

        @Override
        public void onData(byte[] data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void onError(Object message) {
            error = message;
            done.countDown();
        }

        /**
         * Progress and header callbacks are not needed by these tests and are ignored.
         */
        @Override
        public void onProgress(long readed, long total) {
        }

        @Override
        public void onHeaderData(Header[] header) {
        }
    }

    private Listener send(HsRequest request) throws InterruptedException {
        Listener listener = new Listener();
        request.addListener(listener);
        client.sendPacket(request);
        // Fails after 15 s if neither onData nor onError arrives, instead of hanging the run.
        assertTrue(listener.done.await(15, TimeUnit.SECONDS));
        return listener;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void getAndPostRepliesReachTheListener() throws Exception {
        HsRequest get = new HsRequest(base() + "/update?app=pinke");
        get.params.put("ver", "1.0");
        Listener listener = send(get);
        assertEquals("reply:GET", new String(listener.data, "UTF-8"));
        // The address already carries ?app=pinke, so ver is joined with "&". The params map holds
        // one entry, so its order cannot vary.
        assertEquals("GET /update?app=pinke&ver=1.0 ", received);

        HsRequest post = new HsRequest(base() + "/update");
        post.method = HsRequest.POST;
        post.params.put("body", "<check/>");
        listener = send(post);
        assertEquals("reply:POST", new String(listener.data, "UTF-8"));
        // The test expects the "body" entry verbatim as the request body, not as a body=... form
        // field.
        assertEquals("POST /update <check/>", received);
    }

    /** 地址没有查询串时，GET参数以?开头 */
    @Test
    public void getParamsStartTheQueryOfAPlainUrl() throws Exception {
        HsRequest get = new HsRequest(base() + "/update");
        get.params.put("ver", "1.0");
        assertEquals("reply:GET", new String(send(get).data, "UTF-8"));
        // With no query in the address, the parameters have to start one with "?".
        assertEquals("GET /update?ver=1.0 ", received);
    }

    /** POST连不上、地址格式不对都报给该请求的监听，之后的请求照常发出 */
    @Test
    public void failedRequestsReportErrorsAndLaterRequestsStillGo() throws Exception {
        int port;
        // Binding and at once closing a free loopback port leaves an address that refuses the
        // connection.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        HsRequest post = new HsRequest("http://127.0.0.1:" + port + "/update");
        post.method = HsRequest.POST;
        post.params.put("body", "<check/>");
        assertNotNull(send(post).error);

        // The unescaped space makes the address invalid; the reported error is expected to mention
        // an illegal character.
        Listener malformed = send(new HsRequest(base() + "/update?app=pinke 2"));
        assertTrue(String.valueOf(malformed.error).contains("Illegal character"));

        // A third, valid request shows the client still works after the two failures.
        Listener listener = send(new HsRequest(base() + "/update?app=pinke"));
        assertEquals("reply:GET", new String(listener.data, "UTF-8"));
    }

    @Test
    public void refusedConnectionReportsError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Listener listener = send(new HsRequest("http://127.0.0.1:" + port + "/update?app=pinke"));
        assertNotNull(listener.error);
        // A refused connection yields only onError; data stays null.
        assertEquals(null, listener.data);
    }
}
