/*
 * Robolectric test that points AuthTask at a local TestServer through the lbs.auth.url system
 * property and checks what its callback delivers. Each request sets the canned answer, starts the
 * task and waits up to ten seconds for the single result string.
 */
package com.baidu.lbsapi.auth;

import static org.junit.Assert.*;

import com.ralderel.appstore.TestServer;

import java.util.HashMap;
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
    private TestServer server;
    /**
     * Volatile because the server thread reads it while the test thread writes it.
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start().onPath("/lbs/auth", p -> answer);
        // Set before any AuthTask is made, and cleared in tearDown so later tests see no override.
        System.setProperty("lbs.auth.url", server.url() + "/lbs/auth");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("lbs.auth.url");
    }

    private JSONObject request(String answer) throws Exception {
        this.answer = answer;
        // Capacity one is enough since each request delivers one result; poll returns null on
        // timeout, so a missing result fails the test.
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        HashMap<String, String> params = new HashMap<>();
        // The space and the ampersand check that values survive encoding and decoding intact.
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
        assertEquals("key 1", server.lastParams.get("/lbs/auth").get("ak"));
        assertEquals("a&b", server.lastParams.get("/lbs/auth").get("mcode"));
    }

    @Test
    public void unreadableStatuslessOrMissingAnswersGiveMinusOne() throws Exception {
        // A body that is not JSON at all must still come back as a result with status -1.
        assertEquals(-1, request("<html>").getInt("status"));
        JSONObject statusless = request("{\"message\":\"x\"}");
        assertEquals(-1, statusless.getInt("status"));
        assertEquals("x", statusless.getString("message"));
        // With the server stopped the request cannot connect, so the last case checks that the
        // connection failure also gives -1.
        server.stop();
        assertEquals(-1, request("{\"status\":0}").getInt("status"));
    }
}
