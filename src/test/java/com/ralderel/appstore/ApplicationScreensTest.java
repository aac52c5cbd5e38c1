/*
 * Robolectric tests for the loan application list and detail screens, each run against a fresh
 * TestServer that is started in setUp and stopped in tearDown. setUp stores session id "s1" and
 * scripts loan/list with two rows: id 5, which can be edited and has one amount entry, and id 6,
 * which cannot be edited and has none. A test can script an endpoint again with server.on before
 * it builds the next activity. The screens load asynchronously, so the tests poll with
 * TestServer.waitFor and idle the main looper before they assert, then read back the request
 * parameters the server recorded.
 */
package com.ralderel.appstore;

import static com.ralderel.appstore.FormJobsTest.j;
import static com.ralderel.appstore.FormJobsTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralderel.util.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApplicationScreensTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
        // Every list request must carry this id; the first test checks it arrives as the
        // session_id parameter.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "session_id", "s1");
        server.on("loan/list", p -> TestServer.ok(j("[{'loan_application_id':5,'can_edit':true,'main':[{'key':'amount','value':'5000'}]},"
                + "{'loan_application_id':6,'can_edit':false,'main':[]}]")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pops the next intent the activity started and joins its short class name, which starts with
     * a dot, to the named extra. A missing extra prints as "null", as in ".MainActivity null".
     */
    private static String started(Activity a, String key) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra(key);
    }

    @Test
    public void listShowsRowsOpensDetailOrShowsEmptyView() {
        ActivityController<ApplicationListActivity> c = Robolectric.buildActivity(ApplicationListActivity.class).setup();
        ListView list = c.get().findViewById(R.id.list);
        // A non-null adapter means the response has arrived; idling 50 ms then lets the list lay
        // out its rows, so getChildCount sees both.
        TestServer.waitFor(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals("s1", server.params("loan/list").get("session_id"));
        assertEquals(2, list.getChildCount());
        assertEquals(asList("amount", "5000"), texts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        // Tapping the first row opens the detail screen with that row's id, 5, as a string extra.
        assertEquals(".ApplicationDetailActivity 5", started(c.get(), "loan_application_id"));
        c.destroy();

        // Scripted before the second activity is built, so this one gets an empty array and shows
        // the empty view instead of rows.
        server.on("loan/list", p -> TestServer.ok(j("[]")));
        c = Robolectric.buildActivity(ApplicationListActivity.class).setup();
        View empty = c.get().findViewById(R.id.empty);
        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.link).performClick();
        // "x" is an extra the link never sets, so this asserts only that MainActivity was started.
        assertEquals(".MainActivity null", started(c.get(), "x"));
        c.destroy();
    }

    @Test
    public void detailShowsStepsEditsAndDeletes() {
        server.on("loan/detail", p -> TestServer.ok(j("{'can_edit':true,'can_delete':true,'steps':[{'step_label':'One','fields':[{'field_label':'Name','value':'tom'}]}]}")));
        server.on("loan/delete", p -> TestServer.ok(j("{}")));
        // The list screen is kept alive so a delete made on the detail screen can be seen as its
        // row count falling from 2 to 1.
        ActivityController<ApplicationListActivity> list = Robolectric.buildActivity(ApplicationListActivity.class).setup();
        TestServer.waitFor(() -> ((ListView) list.get().findViewById(R.id.list)).getCount() == 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationDetailActivity.class).putExtra("loan_application_id", "5");
        ApplicationDetailActivity a = Robolectric.buildActivity(ApplicationDetailActivity.class, intent).setup().get();
        // texts flattens the container in view order: the step label, then each field label
        // followed by its value.
        TestServer.waitFor(() -> texts(a.findViewById(R.id.container)).equals(asList("One", "Name", "tom")));
        assertEquals("5", server.params("loan/detail").get("loan_application_id"));
        // The right button opens the form for editing, with the same application id.
        a.findViewById(R.id.right).performClick();
        assertEquals(".FormActivity 5", started(a, "loan_application_id"));

        a.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // loan/list still answers with two rows, so a count of 1 shows the list dropped the
        // deleted row without a fresh load.
        TestServer.waitFor(() -> ((ListView) list.get().findViewById(R.id.list)).getCount() == 1);
        assertEquals("5", server.params("loan/delete").get("loan_application_id"));
        // The detail screen does not finish as soon as the delete returns; it finishes only after
        // the main looper advances a second.
        assertFalse(a.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
        list.destroy();
    }
}
