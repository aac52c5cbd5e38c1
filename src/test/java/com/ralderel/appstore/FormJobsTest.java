/*
 * Robolectric tests for the multi-step FormActivity and for FormDoneActivity, driven by a
 * TestServer that answers loan/start and loan/submit with steps built by form. A test types into
 * fields by group and row index, presses Next through next, and reads back either the toast for
 * the first broken rule or the parameters the server received. Steps can also come in through the
 * step_info extra, in which case no server call is needed to render them. j, form and texts are
 * static so that ApplicationScreensTest can import them, and setUp stores session "s1", which
 * every request is expected to carry.
 */
package com.ralderel.appstore;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralderel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {
    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TestServer().start();
        PreferenceUtils.putString(app, "session_id", "s1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns every single quote into a double quote, so the text can hold no literal apostrophe.
     * Returns whatever nextValue yields (a JSONObject, a JSONArray or a scalar) and turns a parse
     * error into an AssertionError, so a typo fails the test.
     */
    static Object j(String s) {
        try {
            return new JSONTokener(s.replace('\'', '"')).nextValue();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds one step response. step fills selected_step, which always carries suite 3, and values
     * is spliced in raw, so it must be a JSON object text ("{}" for none). The first group holds
     * Sex (shown as radios), Edu (shown as a spinner), Age with a 18..65 range and Name with a
     * length of 2..4 and a lowercase pattern. The second group holds only the optional Note.
     */
    static Object form(int step, String values) {
        return j("{'loan_application_id':9,'steps':[{'step_num':1,'step_label':'One'},{'step_num':2,'step_label':'Two'}],"
                + "'selected_step':{'step_num':" + step + ",'suite':3,'action_label':'Next'},'groups':[{'fields':["
                + "{'name':'sex','field_label':'Sex','input_type':1,'values':[{'value':1,'value_label':'M'},{'value':2,'value_label':'F'}],'validation':{'required':true}},"
                + "{'name':'edu','field_label':'Edu','input_type':2,'values':[{'value':0,'value_label':'Pick'},{'value':1,'value_label':'BA'},{'value':2,'value_label':'MA'}],'validation':{'required':true}},"
                + "{'name':'age','field_label':'Age','input_type':4,'validation':{'required':true,'min':18,'max':65}},"
                + "{'name':'name','field_label':'Name','input_type':4,'validation':{'required':true,'minlength':2,'maxlength':4,'pattern':'[a-z]+'}}]},"
                + "{'fields':[{'name':'note','field_label':'Note','input_type':4,'validation':{'pattern':'\\\\d+'}}]}],'values':" + values + "}");
    }

    /**
     * Walks depth first and collects the text of every TextView, including buttons, edit texts and
     * radio buttons, in child order; any other leaf adds nothing. For example, the Sex row gives
     * "Sex", "M", "F".
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Next becomes visible once the step is rendered. The extra 50 ms idle runs whatever the
     * activity posted afterwards.
     */
    private FormActivity open(Intent intent) {
        FormActivity a = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        TestServer.waitFor(() -> a.findViewById(R.id.next).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return a;
    }

    /**
     * The reset keeps an earlier toast from being returned. The real-time sleep puts more than
     * half a second between consecutive presses. The method returns null when no toast was shown,
     * for example when the step submits.
     */
    private static String next(FormActivity a) throws InterruptedException {
        ShadowToast.reset();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Thread.sleep(520);
        a.findViewById(R.id.next).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** field = group index * 10 + child index in the group. */
    private static void type(FormActivity a, int field, String text) {
        // Each group's field rows sit at odd child indices, each with its input as child 1. So 5
        // is Age, 7 is Name and 11 is the Note in the second group.
        View row = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.field_container)).getChildAt(field / 10)).getChildAt(field % 10);
        ((EditText) ((ViewGroup) row).getChildAt(1)).setText(text);
    }

    @Test
    public void fillsStepsAndSubmitsToTheEnd() throws Exception {
        // The first step arrives filled with sex 2, edu 2 and a name; the submit answer is step 2
        // with different values.
        server.on("loan/start", p -> TestServer.ok(form(1, "{'sex':2,'edu':2,'name':'tom'}")));
        server.on("loan/submit", p -> TestServer.ok(form(2, "{'sex':1,'edu':1,'age':40,'name':'ann'}")));
        FormActivity a = open(new Intent(app, FormActivity.class));
        assertEquals("s1", server.params("loan/start").get("session_id"));
        // Three numbers for two steps, then the two step labels and one finishing label.
        assertEquals(asList("1", "2", "3", "One", "Two", "完成"), texts(a.findViewById(R.id.steps_container)));
        List<String> fields = texts(a.findViewById(R.id.field_container));
        // Each label is followed by its shown value: sex 2 gives both radio texts with the second
        // checked, edu 2 shows MA, and Age and Note are empty.
        assertEquals(asList("Sex", "M", "F", "Edu", "MA", "Age", "", "Name", "tom", "Note", ""), fields);
        assertTrue(((RadioButton) a.findViewById(R.id.radio_1)).isChecked());
        // Age is the only required value still missing, so typing it makes the step valid.
        type(a, 5, "30");
        next(a);
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Map<String, String> sent = server.params("loan/submit");
        // step_num and suite are copied from selected_step, and the Note that was never filled is
        // still sent, as an empty string.
        assertEquals(asList("1", "3", "s1", "2", "2", "30", "tom", ""), asList(sent.get("step_num"), sent.get("suite"),
                sent.get("session_id"), sent.get("sex"), sent.get("edu"), sent.get("age"), sent.get("name"), sent.get("note")));
        // A submitted step does not re-render in place; it starts a new FormActivity that carries
        // the response as step_info.
        Intent step2 = shadowOf(a).getNextStartedActivity();
        assertEquals("9", step2.getStringExtra("loan_application_id"));
        assertTrue(step2.getStringExtra("step_info").contains("\"step_num\":2"));

        // is_complete in the submit answer leads to FormDoneActivity instead of another step.
        server.on("loan/submit", p -> TestServer.ok(j("{'is_complete':true}")));
        FormActivity b = open(step2);
        // In the flattened list, index 8 is Name's value: Sex, M, F, Edu, edu value, Age, age
        // value, Name, name value.
        assertEquals("ann", texts(b.findViewById(R.id.field_container)).get(8));
        next(b);
        TestServer.waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals("2", server.params("loan/submit").get("step_num"));
        assertEquals(FormDoneActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        List<String> labels = new CopyOnWriteArrayList<>();
        // Records the label of each "st" request, so the back press on step 2 can be seen
        // reporting "返回".
        server.on("st", p -> {
            labels.add(p.get("label"));
            return TestServer.ok(j("{}"));
        });
        // On a later step Back finishes at once; on the first step it only shows a dialog, and the
        // negative button finishes the activity.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        TestServer.waitFor(() -> labels.contains("返回"));

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    private static Spinner eduSpinner(FormActivity a) {
        // Row 3 of the first group is the Edu row, and its child 1 is the spinner.
        return (Spinner) ((ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.field_container)).getChildAt(0)).getChildAt(3)).getChildAt(1);
    }

    /** Fills every field but Sex with valid values and says whether Next is then enabled. */
    private static boolean nextEnabledOnceFilled(FormActivity a) {
        // Position 0 is the first real option, which validatesEachRuleBeforeSubmitting sees sent
        // as edu 1.
        eduSpinner(a).setSelection(0);
        type(a, 5, "30");
        type(a, 7, "tom");
        type(a, 11, "1");
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Next's clickable state is how the activity shows that every rule passes.
        return a.findViewById(R.id.next).isClickable();
    }

    @Test
    public void aStepRenderedAgainBindsOnlyItsOwnViews() {
        // The step comes from step_info, so no server is involved. The pause/resume rebuilds it,
        // and the inputs on screen afterwards must be the ones the activity checks.
        Intent intent = new Intent(app, FormActivity.class).putExtra("step_info", form(1, "{}").toString());
        ActivityController<FormActivity> c = Robolectric.buildActivity(FormActivity.class, intent).setup();
        c.pause().resume();
        ((RadioButton) c.get().findViewById(R.id.radio_0)).setChecked(true);
        assertTrue(nextEnabledOnceFilled(c.get()));
    }

    @Test
    public void radiosLeftOnTheirDefaultsCountAsFilled() throws Exception {
        // Marks M as is_default by editing the serialized JSON. Sex is never touched, yet Next
        // must be enabled and the submit must carry sex 1.
        String step = form(1, "{'sex':1}").toString().replace("\"value_label\":\"M\"", "\"value_label\":\"M\",\"is_default\":true");
        FormActivity a = Robolectric.buildActivity(FormActivity.class, new Intent(app, FormActivity.class).putExtra("step_info", step)).setup().get();
        assertTrue(nextEnabledOnceFilled(a));
        next(a);
        // paths keeps the full request paths, with the /api/ prefix.
        TestServer.waitFor(() -> server.paths.contains("/api/loan/submit"));
        assertEquals("1", server.params("loan/submit").get("sex"));
    }

    @Test
    public void validatesEachRuleBeforeSubmitting() throws Exception {
        server.on("loan/start", p -> TestServer.ok(form(1, "{}")));
        FormActivity a = open(new Intent(app, FormActivity.class));
        // Rules are checked in field order and only the first failure is shown, so each fix
        // reveals the next toast: Sex, then Edu, Age and Name.
        assertEquals("请选择Sex", next(a));
        ((RadioButton) a.findViewById(R.id.radio_0)).setChecked(true);
        assertEquals("请选择Edu", next(a));
        eduSpinner(a).setSelection(0);
        // An empty value, 17, 66 and a non-number all break the Age rule.
        for (String age : new String[] {"", "17", "66", "3x"}) {
            type(a, 5, age);
            assertEquals(age, "请输入正确的Age", next(a));
        }
        // 65 passes, so the upper bound is inclusive.
        type(a, 5, "65");
        for (String name : new String[] {"t", "to1"}) {
            type(a, 7, name);
            assertEquals(name, "请输入正确的Name", next(a));
        }
        // Six letters are typed but "tomt" is sent, because the input keeps only the first 4
        // characters. A Note of "abc" does not block the submit.
        type(a, 7, "tomtom");
        type(a, 11, "abc");
        // Nothing has been submitted while any rule failed.
        assertFalse(server.paths.contains("/api/loan/submit"));
        next(a);
        TestServer.waitFor(() -> server.paths.contains("/api/loan/submit"));
        Map<String, String> sent = server.params("loan/submit");
        assertEquals(asList("1", "1", "65", "tomt", "abc"), asList(sent.get("sex"), sent.get("edu"), sent.get("age"), sent.get("name"), sent.get("note")));
    }

    @Test
    public void formDoneCopiesSavesAndGoesBack() {
        FormDoneActivity a = Robolectric.buildActivity(FormDoneActivity.class).setup().get();
        a.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the R.string.weixin text on the clipboard.
        assertEquals(app.getString(R.string.weixin), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(app).denyPermissions(storage);
        a.findViewById(R.id.save).performClick();
        // While storage is denied, saving requests the permission with code 9892 and inserts
        // nothing; once it is granted, the image goes into external media and a toast confirms it.
        assertEquals(9892, shadowOf(a).getLastRequestedPermission().requestCode);
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        shadowOf(app).grantPermissions(storage);
        a.findViewById(R.id.save).performClick();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.bt_back).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The back button restarts MainActivity with CLEAR_TOP as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }
}
