/*
 * Robolectric tests of the main screen as seen from outside. One test logs in against TestServer
 * and checks the loan-application home page and the activities its buttons open. Two tests check
 * that resuming MainActivity posts push/register, at most once an hour for each login state. The
 * last test checks that only the opened-notification broadcast starts MainActivity.
 */
package com.ralderel.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralderel.util.PreferenceUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class MainJobsTest extends JobsBase {

    @Test
    public void homeShowsApplication() {
        PreferenceUtils.putString(app, "loc_city", "上海");
        // The login answer carries a session, a header and application 7 with two main rows. The
        // image URL points at the local server, which has no answer for /i.png and so replies 404
        // with no body.
        server.on("b/login", p -> TestServer.ok(json("{session_id:'s1',header:{title:'T',sub_title:'S',image:'"
                + server.url() + "/i.png'},loan_application:{loan_application_id:7,can_edit:true,"
                + "main:[{key:'申请状态',value:'审核中'},{key:'金额',value:'5万'}]}}")));
        launch();
        fillLogin("123456");
        click(R.id.next);
        // The login reply arrives on a network thread, so waitFor keeps idling the main looper
        // until its callback has swapped in the fragment.
        TestServer.waitFor(() -> shown() instanceof LoanApplicationFragment);
        assertEquals("T S", text(R.id.title) + " " + text(R.id.sub_title));
        LinearLayout rows = v(R.id.container);
        assertEquals(2, rows.getChildCount());
        TextView status = rows.getChildAt(0).findViewById(R.id.value);
        assertEquals("审核中", status.getText().toString());
        // The status row's value is expected in R.color.green for the value 审核中.
        assertEquals(app.getResources().getColor(R.color.green), status.getCurrentTextColor());
        assertEquals(View.GONE, v(R.id.apply).getVisibility());
        // Showing the page must start nothing, so each started(...) check below sees only the
        // intent of its own click.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        click(R.id.modify);
        // The id "7" comes from loan_application_id in the login answer.
        started(FormActivity.class, "7");
        click(R.id.detail);
        started(ApplicationDetailActivity.class, "7");
        // apply was asserted GONE above, yet a click on it is still expected to open the form for
        // application 7.
        click(R.id.apply);
        started(FormActivity.class, "7");
    }

    @Test
    public void pushRegistrationOnResume() {
        launch();
        // Logged out, the first resume after launch registers. channel_id must equal the id the
        // JPush stub stored at init.
        TestServer.waitFor(() -> server.params("push/register") != null);
        Map<String, String> sent = server.params("push/register");
        assertEquals(JPushInterface.getRegistrationID(app), sent.get("channel_id"));
        assertEquals("jpush", sent.get("channel_type"));
        assertEquals(((HaojieApplication) app).deviceId, sent.get("device_guid"));
        assertTrue(!sent.containsKey("session_id"));
    }

    @Test
    public void pushRegistrationHourlyPerLoginState() {
        launch();
        // A non-empty push_register_id_last marks the logged-out registration as done (request 1);
        // the next resume within the hour sends nothing.
        TestServer.waitFor(() -> !pref("push_register_id_last").isEmpty());
        main.pause().resume();
        // With a session stored, the next resume counts as a separate login state, so it registers
        // again (request 2) and sends session_id s1.
        PreferenceUtils.putString(app, "session_id", "s1");
        main.pause().resume();
        TestServer.waitFor(() -> !pref("login_push_register_id_last").isEmpty());
        assertEquals(2, registrations());
        assertEquals("s1", server.params("push/register").get("session_id"));
        main.pause().resume();
        // Moving the login stamp back 3,700,000 ms (61 min 40 s, over an hour) makes the following
        // resume send request 3.
        PreferenceUtils.putString(app, "login_push_register_id_last", String.valueOf(System.currentTimeMillis() - 3700000));
        main.pause().resume();
        TestServer.waitFor(() -> registrations() == 3);
    }

    long registrations() {
        // Counts every recorded request to the path since the server started, repeats included.
        return server.paths.stream().filter("/api/push/register"::equals).count();
    }

    @Test
    public void openedNotificationStartsMain() {
        // Each action goes out with the same message and extra. Only NOTIFICATION_OPENED is
        // expected to start an activity.
        for (String action : new String[] {JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_MESSAGE_RECEIVED,
                JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED}) {
            app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_MESSAGE, "m")
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{k:1}"));
            // Delivers the broadcast to its receiver before the started intent is read.
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
                assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
                // The activity is started from outside an activity, so FLAG_ACTIVITY_NEW_TASK is
                // required for it to start.
                assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            } else {
                assertNull(intent);
            }
        }
    }
}
