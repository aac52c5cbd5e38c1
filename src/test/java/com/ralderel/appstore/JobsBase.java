/*
 * Shared fixture for tests that launch the app through MainActivity. Each test gets a fresh
 * TestServer, which already answers push/register, and ApiClient.baseUrl as read before anything
 * launches. launch must run before shown, v, text, set, click or started, since they read the
 * controller it stores. tearDown destroys the activity only if a test launched one, then stops the
 * server.
 */
package com.ralderel.appstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralderel.hjc.network.ApiClient;
import com.ralderel.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app launched through MainActivity against a TestServer, with short view and preference helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsBase {
    Application app;
    String launchBase;
    TestServer server;
    ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        launchBase = ApiClient.baseUrl;
        // Scripted up front so that any registration call made while the app starts gets an empty
        // object back.
        server = new TestServer().start().on("push/register", p -> TestServer.ok(new JSONObject()));
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.destroy();
        }
        server.stop();
    }

    MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    Fragment shown() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** A view of the screen in the main container (the toolbar has its own "title"). */
    <T extends View> T v(int id) {
        // Searching inside main_container first means an id that the toolbar also uses resolves to
        // the screen's view. The cast to T is unchecked, and the result is null if the id is
        // absent.
        return main.get().findViewById(R.id.main_container).findViewById(id);
    }

    String text(int id) {
        // text and set cast to TextView, so they work only for ids whose view is a TextView or
        // subclass.
        return ((TextView) v(id)).getText().toString();
    }

    void set(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    void click(int id) {
        v(id).performClick();
    }

    String pref(String key) {
        // A missing key reads as "", so the tests check isEmpty rather than null.
        return PreferenceUtils.getString(app, key, "");
    }

    /**
     * Unlike FormJobsTest.j, this uses org.json's lenient parser directly, which accepts the
     * unquoted keys and single-quoted values that logIn sends. Errors surface as
     * IllegalArgumentException.
     */
    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Fills every input the login needs and ticks the agreement, which makes Next clickable.
     */
    void fillLogin(String code) {
        set(R.id.input_name, "张三");
        set(R.id.input_cellphone, "13800138000");
        set(R.id.input_sms_code, code);
        ((CheckBox) v(R.id.cb_agree)).setChecked(true);
    }

    /** The next screen MainActivity started: its class and its loan_application_id extra. */
    Intent started(Class<?> screen, String applicationId) {
        // Consumes the intent, so a second call sees the next one. A null applicationId asserts
        // that the extra is absent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(applicationId, intent.getStringExtra("loan_application_id"));
        return intent;
    }
}
