/*
 * Tests the HTTP client against a local JDK HttpServer that is started on a free port before each
 * test and stopped after it. The /echo handler wraps the request's method, Content-Type, raw query
 * and body in a {"code":0,"data":...} envelope. /refuse answers with code 1003 and an error text.
 * Together they show how the envelope chooses between onSuccess and onError, and how parameters
 * are encoded. run() turns the asynchronous listener into a blocking call.
 */
package com.syvivel.xyhttp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvivel.xyhttp.base.BaseHttpUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import www.imxiaoyu.com.musiceditor.TestHost;

@RunWith(RobolectricTestRunner.class)
public class XyHttpUtilsTest {

    /** What the test server echoes back as data. */
    public static class Echo {
        /**
         * The field names match the keys the echo handler writes, so the data object maps onto
         * them.
         */
        String method;
        String type;
        String query;
        String body;
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // The client is initialised with the test application before any request is made.
        XyHttpUtils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body;
            // The whole body is read as UTF-8 before answering, so multi-byte text survives.
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toString(StandardCharsets.UTF_8.name());
            }
            JsonObject data = new JsonObject();
            data.addProperty("method", exchange.getRequestMethod());
            data.addProperty("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            // The raw query keeps its percent escapes, which lets the tests check the exact
            // encoding.
            data.addProperty("query", exchange.getRequestURI().getRawQuery());
            data.addProperty("body", body);
            JsonObject envelope = new JsonObject();
            // Code 0 is the success case.
            envelope.addProperty("code", 0);
            envelope.add("data", data);
            reply(exchange, envelope.toString());
        });
        server.createContext("/refuse", exchange ->
                reply(exchange, "{\"code\":1003,\"error\":\"no such user\",\"data\":null}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void envelopeDecidesSuccessOrError() throws Exception {
        HttpParams params = new HttpParams();
        // HttpParams on a POST arrive as the form body "taskId=7".
        params.put("taskId", 7);
        Result ok = run(XyHttpUtils.post(base + "/echo").params(params));
        assertNull(ok.error);
        assertEquals("POST", ok.data.method);
        assertEquals("taskId=7", ok.data.body);

        Result refused = run(XyHttpUtils.post(base + "/refuse").params("{}"));
        // A non-zero code leads to onError with the envelope's error text, and no data.
        assertNull(refused.data);
        assertEquals("no such user", refused.error);

        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening. The
        // 3000 ms connect timeout limits the wait.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Result down = run(XyHttpUtils.post("http://127.0.0.1:" + closedPort + "/echo").connTimeOut(3000L));
        assertNull(down.data);
        assertNotNull(down.error);
    }

    @Test
    public void paramsGoAsJsonBodyOrQuery() throws Exception {
        // A String passed to params goes out as the JSON body with a JSON content type.
        Echo json = run(XyHttpUtils.post(base + "/echo").params("{\"a\":1}")).data;
        assertEquals("{\"a\":1}", json.body);
        assertTrue(json.type.startsWith("application/json"));

        HttpParams params = new HttpParams();
        params.put("name", "x");
        Echo get = run(XyHttpUtils.get(base + "/echo").params(params)).data;
        assertEquals("GET", get.method);
        // GET puts the parameters in the query after a leading "1=1&".
        assertEquals("1=1&name=x", get.query);

        params = new HttpParams();
        params.put("name", "a b&c=音");
        // Values are escaped as UTF-8 percent codes: a space as %20 rather than +, & as %26, = as
        // %3D, and 音 as its three bytes.
        assertEquals("1=1&name=a%20b%26c%3D%E9%9F%B3", run(XyHttpUtils.get(base + "/echo").params(params)).data.query);
    }

    /**
     * Holds either the parsed data or the error text. Both callbacks set done, so the wait ends on
     * either outcome.
     */
    private static class Result {
        Echo data;
        String error;
        boolean done;
    }

    /** Executes the request and waits, idling the main looper, until the listener answers. */
    private static Result run(BaseHttpUtils request) throws InterruptedException {
        Result result = new Result();
        // Echo.class tells the listener which type to build from the data.
        request.execute(new OnXyTListener<Echo>(Echo.class) {
            @Override
            protected void onError(String message, Exception e) {
                result.error = message;
                result.done = true;
            }

            @Override
            protected void onSuccess(Echo obj) {
                result.data = obj;
                result.done = true;
            }
        });
        TestHost.await(() -> result.done);
        return result;
    }

    /**
     * Sets the JSON content type and the exact byte length before writing. Closing the body stream
     * completes the exchange.
     */
    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
