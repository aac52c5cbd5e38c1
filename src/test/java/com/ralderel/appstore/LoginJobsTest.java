/*
 * Tests for the login screen and the screens it starts, each launching MainActivity through
 * JobsBase against the TestServer. They cover city choice through CitySelectionActivity, sending
 * an SMS code and filling it from an incoming SMS broadcast, the agreement page, login with a
 * rejected and an accepted code, a stored session that locks the form, the located city, and the
 * RuleBinder rules. A screen that MainActivity starts is built separately from the captured
 * intent, and its result is fed back with receiveResult.
 */
package com.ralderel.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralderel.util.CommonUtils;
import com.ralderel.util.PreferenceUtils;
import com.ralderel.util.RuleBinder;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends JobsBase {
    /**
     * The expected index groups in order; the list has no group for I, O, U or V.
     */
    static final String LETTERS = "ABCDEFGHJKLMNPQRSTWXYZ";

    @Test
    public void launchShowsLoginForm() {
        assertEquals("http://localhost:8080/api/", launchBase);
        launch();
        // Launching fills the application's device id and obtains a push registration id.
        assertFalse(((HaojieApplication) app).deviceId.isEmpty());
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        assertTrue(shown() instanceof LoginFragment);
        assertTrue(v(R.id.input_cellphone).isShown());
    }

    @Test
    public void chooseWorkCity() {
        PreferenceUtils.putString(app, "loc_city", "上海");
        launch();
        click(R.id.rl_city);
        // The stored loc_city travels to the city screen as the city extra.
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("上海", request.getStringExtra("city"));
        Activity cities = Robolectric.buildActivity(CitySelectionActivity.class, request).setup().get();
        ExpandableListAdapter adapter = adapter(cities);
        // A current-city group comes first only when a city is known, and it holds that city.
        assertEquals("当前城市" + LETTERS, groups(adapter));
        assertEquals("上海", adapter.getChild(0, 0));
        // Group 1, child 0 is the first city under A. Tapping it returns RESULT_OK with that city,
        // and feeding the result back stores it as selected_city and shows it.
        adapter.getChildView(1, 0, false, null, null).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        Intent result = shadowOf(cities).getResultIntent();
        assertEquals("安庆", result.getStringExtra("city"));
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("安庆", pref("selected_city"));
        assertEquals("安庆", text(R.id.work_city));
    }

    @Test
    public void noKnownCityGivesNoCurrentCityGroup() {
        launch();
        click(R.id.rl_city);
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LETTERS, groups(adapter(Robolectric.buildActivity(CitySelectionActivity.class, request).setup().get())));
    }

    static ExpandableListAdapter adapter(Activity cities) {
        ExpandableListView list = cities.findViewById(R.id.list);
        // The adapter is set asynchronously, so poll until it appears.
        TestServer.waitFor(() -> list.getExpandableListAdapter() != null);
        return list.getExpandableListAdapter();
    }

    /**
     * Concatenates each group object's string form, e.g. "当前城市" followed by the letters.
     */
    static String groups(ExpandableListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.append(adapter.getGroup(i));
        }
        return names.toString();
    }

    @Test
    public void sendSmsCode() throws Exception {
        server.on("sms", p -> TestServer.ok(json("{}")));
        launch();
        Button send = v(R.id.send_sms_button);
        assertFalse(send.isClickable());
        set(R.id.input_cellphone, "1380013800");
        send.performClick();
        // performClick runs the listener even while the button is not clickable, so the listener's
        // own check rejects the ten-digit number with a toast.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        set(R.id.input_cellphone, "13800138000");
        assertTrue(send.isClickable());
        // The sleep puts real time between the two presses of the send button.
        Thread.sleep(600);
        send.performClick();
        TestServer.waitFor(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800138000", server.params("sms").get("cellphone"));
        // After a send, the button counts down from 60 seconds while disabled; 61 seconds of
        // looper time restore its label and enable it.
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isClickable());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void smsFillsCode() {
        launch();
        // The broadcast carries a raw PDU in 3gpp format, and the receiver must pull the six-digit
        // code out of the body into the code input.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("【ExampleApp】您的验证码是246810，5分钟内有效")})
                .putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
        assertEquals("246810", text(R.id.input_sms_code));
    }

    /** A GSM SMS-DELIVER PDU from 1069 with a UCS-2 body. */
    static byte[] deliverPdu(String body) {
        // UTF-16BE is the byte form of the UCS-2 body. The last header byte is the body length in
        // bytes, twice the character count, so the body must fit in one byte's length.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        byte[] head = {0, 4, 4, (byte) 0x81, 0x01, (byte) 0x96, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length};
        byte[] pdu = Arrays.copyOf(head, head.length + text.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    @Test
    public void smsCodeNeedsBothMarksAndTakesFirstSixDigits() {
        launch();
        LoginFragment form = (LoginFragment) shown();
        // The body needs both marks. The first run of at least six digits gives its first six:
        // "12345" is too short, so "6543210" yields 654321.
        form.setSmsCode("ExampleApp验证码12345，6543210，999999");
        assertEquals("654321", text(R.id.input_sms_code));
        // A body missing a mark, one with only five digits, or null leaves the earlier code in
        // place.
        for (String body : new String[] {"ExampleApp 111111", "验证码 222222", "ExampleApp验证码 12345", null}) {
            form.setSmsCode(body);
            assertEquals("654321", text(R.id.input_sms_code));
        }
    }

    @Test
    public void readAgreement() {
        launch();
        click(R.id.tv_agree);
        Intent intent = started(WebViewActivity.class, null);
        // The agreement link is built from the server host and passed as the link extra; the web
        // view must load exactly that URL.
        assertEquals("http://localhost:8080/agree?app=hjc", intent.getStringExtra("link"));
        WebView page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webview);
        assertEquals(intent.getStringExtra("link"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void logIn() throws Exception {
        PreferenceUtils.putString(app, "loc_city", "上海");
        // The login code 111111 is refused with error 3 and its message; any other code gets
        // session s1 and no loan application.
        server.on("b/login", p -> "111111".equals(p.get("sms_code")) ? TestServer.fail(3, "验证码错误")
                : TestServer.ok(json("{session_id:'s1',loan_application:null}")));
        launch();
        fillLogin("111111");
        assertTrue(v(R.id.next).isClickable());
        click(R.id.next);
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        set(R.id.input_sms_code, "123456");
        Thread.sleep(600);
        click(R.id.next);
        TestServer.waitFor(() -> !pref("session_id").isEmpty());
        Map<String, String> sent = server.params("b/login");
        // Sex is sent as 1 although no radio was touched, and the city comes from loc_city.
        assertEquals("张三 13800138000 1 123456 上海", sent.get("name") + " " + sent.get("cellphone") + " "
                + sent.get("sex") + " " + sent.get("sms_code") + " " + sent.get("city"));
        assertEquals("s1 张三 13800138000 上海 1", pref("session_id") + " " + pref("name") + " " + pref("cellphone")
                + " " + pref("city") + " " + pref("sex"));
        // With no loan application, login opens the form without an id, and the name input is
        // locked afterwards.
        started(FormActivity.class, null);
        assertFalse(v(R.id.input_name).isEnabled());
    }

    @Test
    public void storedSessionLocksFormAndNextOpensForm() {
        // A stored session fills and locks the inputs, checks the female radio for sex 2, hides
        // the SMS row, and lets Next open the form without a login request.
        PreferenceUtils.putAll(app, CommonUtils.buildMap("session_id", "s1", "name", "张三",
                "cellphone", "13800138000", "city", "上海", "sex", "2"));
        launch();
        assertEquals("张三 13800138000 上海", text(R.id.input_name) + " " + text(R.id.input_cellphone) + " " + text(R.id.work_city));
        assertFalse(v(R.id.input_cellphone).isEnabled());
        assertTrue(((RadioButton) v(R.id.radio_sex_female)).isChecked());
        assertEquals(View.GONE, v(R.id.ll_sms).getVisibility());
        click(R.id.next);
        started(FormActivity.class, null);
        assertFalse(server.paths.contains("/api/b/login"));
    }

    @Test
    public void locatedCityIsStoredAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州");
        // Reflection reaches the private client and geocoder fields, so the Geocoder result can be
        // scripted before launch reads the location.
        Object client = field(((HaojieApplication) app).locationHelper, "client");
        shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Collections.singletonList(address));
        launch();
        assertEquals("杭州", pref("loc_city"));
        assertEquals("杭州", text(R.id.work_city));
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // would not be found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void ruleBinderRules() {
        List<Boolean> calls = new ArrayList<>();
        TextView[] views = {new TextView(app), new TextView(app), new TextView(app)};
        // Each rule name applies to the view just before it; the callback receives whether all
        // three currently pass.
        RuleBinder.bind(calls::add, views[0], "rule_string", views[1], "rule_phone", views[2], "rule_6_num");
        // Binding reports false once right away, since all three views start empty.
        assertEquals(Arrays.asList(false), calls);
        String[] good = {"x", "19912345678", "123456"};
        // Any text passes rule_string, but empty does not. rule_phone rejects a 12 prefix, 10 or
        // 12 digits and letters. rule_6_num needs exactly six digits.
        String[][] bad = {{""}, {"12800138000", "1380013800", "138001380001", "1380013800a"}, {"12345", "1234567", "12a456"}};
        for (int i = 0; i < 3; i++) {
            views[i].setText(good[i]);
        }
        // Each setText fires the callback, and only the last one, with all three valid, reports
        // true.
        assertEquals(Arrays.asList(false, false, false, true), calls);
        for (int i = 0; i < 3; i++) {
            for (String text : bad[i]) {
                views[i].setText(text);
                // Each bad value turns the result false, and restoring the good value turns it
                // back to true, so every rule is checked alone.
                assertFalse(text, calls.get(calls.size() - 1));
                views[i].setText(good[i]);
                assertTrue(calls.get(calls.size() - 1));
            }
        }
    }
}
