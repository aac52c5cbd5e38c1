package com.baidu.lbsapi.auth;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthTaskTest {
    private HttpServer server;
    private volatile String answer;
    private volatile String form;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lbs/auth", exchange -> {
            form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("lbs.auth.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/lbs/auth");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("lbs.auth.url");
    }

    private JSONObject request(String answer) throws Exception {
        this.answer = answer;
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("ak", "key 1");
        params.put("mcode", "a&b");
        new AuthTask(RuntimeEnvironment.getApplication()).startRequest(params, results::add);
        return new JSONObject(results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void sendsParamsAndDeliversTheRefusal() throws Exception {
        JSONObject result = request("{\"status\":601,\"message\":\"refused\"}");
        assertEquals(601, result.getInt("status"));
        assertEquals("refused", result.getString("message"));
        assertTrue(form, form.contains("ak=key+1") && form.contains("mcode=a%26b"));
    }

    @Test
    public void unreadableStatuslessOrMissingAnswersGiveMinusOne() throws Exception {
        assertEquals(-1, request("<html>").getInt("status"));
        JSONObject statusless = request("{\"message\":\"x\"}");
        assertEquals(-1, statusless.getInt("status"));
        assertEquals("x", statusless.getString("message"));
        server.stop(0);
        assertEquals(-1, request("{\"status\":0}").getInt("status"));
    }
}
