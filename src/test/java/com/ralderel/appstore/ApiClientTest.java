/*
 * Robolectric tests that run ApiClient calls against a local TestServer and check the method
 * reached, the parameters sent, the signature and how failures turn into ApiException. The result
 * helper stores whichever of value or error arrives first and waits until one does.
 */
package com.ralderel.appstore;

import static com.ralderel.appstore.FormJobsTest.j;
import static org.junit.Assert.*;

import android.app.Application;

import com.ralderel.hjc.network.ApiClient;
import com.ralderel.hjc.network.ApiException;
import com.ralderel.util.CommonUtils;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private TestServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Minimal parameter map; every call is expected to forward session_id unchanged.
     */
    private final HashMap<String, String> session = CommonUtils.buildMap("session_id", "s1");

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Object result(Observable<?> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        // onNext and onError write into the same slot, so callers tell success from failure by the
        // type of what comes back.
        call.subscribe(result::set, result::set);
        TestServer.waitFor(() -> result.get() != null);
        return result.get();
    }

    private static String error(Observable<?> call) {
        Object e = result(call);
        // Failures must surface as ApiException, not as a raw network or parse exception.
        assertTrue(e instanceof ApiException);
        return ((ApiException) e).getMessage();
    }

    @Test
    public void callsWithoutScreenReachTheirMethods() {
        server.on("b/logout", p -> TestServer.ok(j("{}")));
        server.on("borrower", p -> TestServer.ok(j("{'name':'tom'}")));
        // A server-side failure whose message must reach the ApiException unchanged.
        server.on("push/unregister", p -> TestServer.fail(3, "no device"));
        server.on("st", p -> TestServer.ok(j("{}")));
        assertEquals("{}", result(ApiClient.logout(app, session)).toString());
        assertEquals("{\"name\":\"tom\"}", result(ApiClient.borrower(app, session)).toString());
        assertEquals("no device", error(ApiClient.unregisterPush(app, session)));
        assertEquals("{}", result(ApiClient.getStats(app, session)).toString());
        // Confirms each call hit its own method path and carried the caller's session id.
        for (String method : new String[] {"b/logout", "borrower", "push/unregister", "st"}) {
            assertEquals("s1", server.params(method).get("session_id"));
        }
    }

    @Test
    public void signsSortedEncodedParamsWithTheSecret() throws Exception {
        server.on("borrower", p -> TestServer.ok(j("{}")));
        // Unsorted keys, a space, non-ASCII and reserved characters, and a stale sn exercise
        // sorting, encoding and replacement of the signature.
        result(ApiClient.borrower(app, CommonUtils.buildMap("b", "x y", "a", "中&=", "sn", "old")));
        // TreeMap sorts the keys so the expected text follows the same order the client signs in.
        Map<String, String> sent = new TreeMap<>(server.params("borrower"));
        // sn is taken out before rebuilding because it is not part of the signed text.
        String sn = sent.remove("sn");
        // The client adds version_code and app on its own, and they are signed along with the
        // caller's keys.
        assertEquals("2", sent.get("version_code"));
        assertEquals("hjc", sent.get("app"));
        assertEquals("中&=", sent.get("a"));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            // Joins URL-encoded key=value pairs with &: {a=1, b=x y} gives "a=1&b=x+y".
            text.append(text.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The shared secret is appended to the joined text before hashing.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "hjc-local-secret").getBytes("UTF-8"));
        // %032x pads the positive BigInteger to 32 hex digits, so digests with leading zero bytes
        // still match the client's lowercase form.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sn);
    }

    @Test
    public void unreadableOrFailedAnswersGiveTheNetworkError() {
        String networkError = app.getString(R.string.network_error);
        // A non-JSON body must map to the generic network error string.
        server.on("borrower", p -> "<html>oops</html>");
        assertEquals(networkError, error(ApiClient.borrower(app, session)));
        // No logout handler is registered in this test, and that call must also end in the network
        // error.
        assertEquals(networkError, error(ApiClient.logout(app, session)));
        // Port 1 on loopback normally has no listener, so the connection fails outright and covers
        // the transport-failure path.
        ApiClient.baseUrl = "http://127.0.0.1:1/api/";
        assertEquals(networkError, error(ApiClient.borrower(app, session)));
    }
}
