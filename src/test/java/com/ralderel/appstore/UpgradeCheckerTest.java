/*
 * Tests UpgradeChecker against the TestServer path /upgrade, with the test itself as the
 * UpgradeCallback. Each callback is recorded as one string in calls, and some also keep their
 * listener. check() sets the server's answer, starts an automatic or manual check and waits for
 * the next recorded call. From that string the tests read which callback ran. They also drive the
 * download through the Robolectric DownloadManager shadow and recompute the request signature.
 */
package com.ralderel.appstore;

import static com.ralderel.appstore.FormJobsTest.j;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralderel.upgrade.UpgradeCallback;
import com.ralderel.upgrade.UpgradeChecker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckerTest implements UpgradeCallback {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, so waitFor's condition can read its size while callbacks add entries.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The listener from the last showDialog, kept so a test can press the dialog's button itself.
     */
    private DialogInterface.OnClickListener listener;
    private TestServer server;
    private UpgradeChecker checker;
    /**
     * Read by the server's lambda at each request, so the value set before a check decides that
     * check's reply.
     */
    private String answer;

    @Before
    public void setUp() throws Exception {
        // onPath, not on: the checker calls /upgrade with no /api/ prefix.
        server = new TestServer().start().onPath("/upgrade", p -> answer);
        // The signature test shows this makes app_name "hjc" and version_code "2" in the request.
        checker = new UpgradeChecker(app, "hjc", "1.0", 2, 1, server.url() + "/upgrade");
        checker.setSecret("hjc-local-secret");
        checker.setCallback(this);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String check(String answer, boolean manual) {
        this.answer = answer;
        // n is the index the next call will take. Waiting for the list to grow past it means
        // earlier calls can't satisfy the wait.
        int n = calls.size();
        if (manual) {
            checker.checkInBackground();
        } else {
            checker.checkIfDue();
        }
        TestServer.waitFor(() -> calls.size() > n);
        return calls.get(n);
    }

    private static String update(boolean force) {
        return TestServer.ok(j("{'need_update':true,'force_update':" + force + ",'app_link':'http://h/a.apk','description':'new\\\\nfix'}"));
    }

    @Test
    public void checksDownloadsAndOpensTheInstaller() {
        // The first check is automatic, so the tip ends with manual=false.
        assertEquals("tip 已经是最新版本了 false", check(TestServer.ok(j("{'need_update':false}")), false));
        assertEquals("dialog 有新版本可用 new\nfix", check(update(false), true));
        // Pressing the positive button of the update dialog is what starts the download.
        listener.onClick(new Dialog(app), DialogInterface.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://h/a.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper();
        // Index 2 is the third call, after the tip and the dialog: the toast shown when the
        // download starts.
        assertEquals("toast 开始下载...", calls.get(2));

        // The id 7 matches no enqueued download, so no installer starts. The id 0 below relies on
        // the shadow giving the first request id 0.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedFailedAndSignedChecks() throws Exception {
        checker.setChannel("web");
        assertEquals("forced 有新版本可用 new\nfix", check(update(true), true));
        // return_code 5 ends in showOptionalTip with generic text, recorded as "error"; the
        // server's message "bad" is not shown.
        assertEquals("error 网络不给力 true", check(TestServer.fail(5, "bad"), true));
        // A TreeMap sorts the keys, so the signature is rebuilt in key order from the last
        // request's parameters. sn is taken out because it is the signature and not part of the
        // signed text.
        Map<String, String> sent = new TreeMap<>(server.lastParams.get("/upgrade"));
        String sn = sent.remove("sn");
        assertEquals("hjc 2 web", sent.get("app_name") + " " + sent.get("version_code") + " " + sent.get("channel"));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            // Keys and values are joined with no separators, as in app_namehjcchannelweb..., and
            // the secret is appended after the last pair.
            text.append(e.getKey()).append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "hjc-local-secret").getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x restores any leading
        // zeros, giving 32 lowercase hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sn);
    }

    @Override
    public void showToast(String text) {
        calls.add("toast " + text);
    }

    @Override
    public void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        calls.add("dialog " + title + " " + message);
        this.listener = listener;
    }

    @Override
    public void showTip(String tip, boolean manual) {
        calls.add("tip " + tip + " " + manual);
    }

    @Override
    public void showOptionalDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // This listener is not kept, so nothing presses the forced dialog.
        calls.add("forced " + title + " " + message);
    }

    @Override
    public void showOptionalTip(String tip, boolean manual) {
        calls.add("error " + tip + " " + manual);
    }
}
