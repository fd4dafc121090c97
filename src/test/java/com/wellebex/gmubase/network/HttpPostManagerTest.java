/*
 * Checks that HttpPostManager's asynchronous POST delivers its answer through an Android Handler
 * in two cases: when the server cannot be reached, and when a local HttpServer replies. Each test
 * points the manager at a base address through the SERVER_PROPERTY system property. send() then
 * posts a fixed version-check request and idles the main looper until the handler has stored the
 * answer in reply. tearDown clears the property so no later test inherits an address that no
 * longer answers.
 */
package com.wellebex.gmubase.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.hybrid.manager.HybridApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class HttpPostManagerTest {

    /**
     * One-slot box that the handler fills with the message object; send() treats null as "no
     * answer yet". Each test runs on a fresh instance, so it starts empty.
     */
    private final Object[] reply = new Object[1];
    /**
     * Bound to the main looper, which Robolectric keeps paused, so messages reach handleMessage
     * only when send() idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reply[0] = msg.obj;
        }
    };

    @Before
    public void setUp() throws Exception {
        HybridApplication.initHybridFramework(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpPostManager.SERVER_PROPERTY);
    }

    private JSONObject send() throws Exception {
        JSONObject param = new JSONObject();
        param.put("sys", "android");
        param.put("appv", "1.0.0");
        HttpPostManager.sendAsyncPostRequest(RuntimeEnvironment.getApplication(), "check_app_version_10001",
                "10001", param, handler);
        // Waits at most 15 s. Each round sleeps 20 ms so the background request can progress, then
        // idles the main looper so a message already posted is handled. On timeout reply[0] is
        // still null, and the instanceof check below fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reply[0] instanceof JSONObject);
        return (JSONObject) reply[0];
    }

    @Test
    public void refusedConnectionAnswersErrorWithSerialNumber() throws Exception {
        int port;
        // Port 0 asks the system for a free loopback port. Closing the socket at once leaves a
        // port that nothing listens on, so the POST is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty(HttpPostManager.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        JSONObject result = send();
        // The test expects a negative error_no, and the first argument of sendAsyncPostRequest
        // echoed back as serial_number, so a caller can tell which request failed.
        assertTrue(result.getInt("error_no") < 0);
        assertEquals("check_app_version_10001", result.getString("serial_number"));
    }

    @Test
    public void serverReplyIsHandedToTheHandler() throws Exception {
        final String[] request = new String[2];
        // Port 0 picks a free loopback port; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/servlet/json", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            in.transferTo(bos);
            request[0] = exchange.getRequestMethod();
            request[1] = bos.toString("UTF-8");
            byte[] body = "{\"data\":{\"userVersion\":{\"lastest\":\"1.2.0\",\"lowest\":\"1.0.0\"}}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Unlike the refused case, this base ends in a slash. The assertions still expect the
            // request to land on the /servlet/json context, which matches only that exact path
            // prefix.
            System.setProperty(HttpPostManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            JSONObject result = send();
            // A successful reply is handed on as the server sent it, with no error_no added.
            assertFalse(result.has("error_no"));
            assertEquals("1.2.0", result.getJSONObject("data").getJSONObject("userVersion").getString("lastest"));
            assertEquals("POST", request[0]);
            assertNotNull(request[1]);
            // The body is expected to be form-encoded, with funcNo taken from the second argument
            // first, followed by the param entries. The message argument prints the whole body if
            // the check fails.
            assertTrue(request[1], request[1].startsWith("funcNo=10001&"));
            assertTrue(request[1], request[1].contains("appv=1.0.0"));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges; finally runs
            // it even when an assertion fails.
            server.stop(0);
        }
    }
}
