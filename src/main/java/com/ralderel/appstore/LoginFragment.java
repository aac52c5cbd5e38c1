/*
 * Runs the login form for city, name, phone, SMS code, sex and agreement. onCreate registers the
 * event bus, the SMS broadcast receiver and the resend timer, and borrows the host activity's
 * CompositeSubscription for the RxBinding streams set up in onViewCreated. With no stored session
 * the form stays editable and is validated through RuleBinder; with a stored session it is filled
 * from preferences and locked. Submitting validates the fields and calls the login API. The result
 * is saved to preferences and posted on the event bus, and this fragment also receives that post.
 */
package com.ralderel.appstore;

import rx.subscriptions.CompositeSubscription;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralderel.hjc.network.ApiClient;
import com.ralderel.hjc.model.JsonWrapper;
import com.ralderel.util.CommonUtils;
import com.ralderel.util.PreferenceUtils;
import com.ralderel.util.RuleBinder;
import com.ralderel.util.ValidatorUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 登录页填写基本信息
 */
public class LoginFragment extends Fragment {

    /**
     * Matches the city picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE_CITY = 2334;

    private EditText nameInput;
    private EditText phoneInput;
    private EditText smsCodeInput;

    private TextView cityView;
    private View cityLayout;

    private View smsLayout;

    private RadioGroup sexGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    /**
     * -1 means unset, 1 male and 2 female. submitLogin rejects anything but 1 or 2, and the value
     * is saved as a string under "sex".
     */
    private int sex = -1;

    private View agreeLayout;
    private CheckBox agreeCheckBox;
    private TextView agreeStatusView;
    private TextView agreeTextView;

    private Button nextButton;
    /**
     * Created in onCreate with a 60000 ms span and 1000 ms ticks; started on each code request and
     * cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Package-private while the other views are private, so other classes in the same package can
     * reach it.
     */
    Button sendSmsButton;
    private TextView sexValueView;
    private SmsReceiver smsReceiver;
    /**
     * The host activity's own CompositeSubscription rather than one owned by this fragment; every
     * stream set up below is added to it.
     */
    private CompositeSubscription subscriptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so a RESULT_OK reply must carry an intent. The city
        // is saved as "selected_city" so that getSavedCity prefers it next time.
        if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK) {
            String city = data.getStringExtra("city");
            PreferenceUtils.putString(getActivity(), "selected_city", city);
            setCity(city);
        }
    }

    /**
     * subscriptions is assigned in onCreate(Bundle) and is dereferenced here, so it must already be set.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        nameInput = (EditText) v.findViewById(R.id.input_name);
        // Each of the three inputs is capped at 14 characters.
        CommonUtils.setMaxLength(nameInput, 14);

        phoneInput = (EditText) v.findViewById(R.id.input_cellphone);
        CommonUtils.setMaxLength(phoneInput, 14);

        smsCodeInput = (EditText) v.findViewById(R.id.input_sms_code);
        CommonUtils.setMaxLength(smsCodeInput, 14);

        cityView = (TextView) v.findViewById(R.id.work_city);
        cityLayout = v.findViewById(R.id.rl_city);

        smsLayout = v.findViewById(R.id.ll_sms);
        sendSmsButton = (Button) v.findViewById(R.id.send_sms_button);

        // throttleFirst passes the first click and drops any others within the next 500 ms, so a
        // double tap sends one request.
        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(sendSmsButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(SendSmsClickAction.create(this)));

        // Starts unclickable and grey until the phone rule bound below reports a valid number.
        sendSmsButton.setClickable(false);
        sendSmsButton.setTextColor(getResources().getColor(R.color.b4));

        RuleBinder.bind(ButtonEnableListener.create(this),
                phoneInput, "rule_phone");

        sexGroup = (RadioGroup) v.findViewById(R.id.rg_sex);
        maleRadio = (RadioButton) v.findViewById(R.id.radio_sex_male);
        femaleRadio = (RadioButton) v.findViewById(R.id.radio_sex_female);

        // hidden views that carry sex and agreement state for rule validation
        sexValueView = new TextView(getContext());

        agreeLayout = v.findViewById(R.id.rl_agree);
        agreeCheckBox = (CheckBox) v.findViewById(R.id.cb_agree);
        // Mirrors the checkbox as text, "agree" or empty, so that a string rule can check it like
        // any other field.
        agreeStatusView = new TextView(getContext());

        subscriptions.add(com.jakewharton.rxbinding.widget.RxCompoundButton.checkedChanges(agreeCheckBox)
                .subscribe(AgreeChangeAction.create(this)));

        agreeTextView = (TextView) v.findViewById(R.id.tv_agree);

        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(agreeTextView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(AgreementClickAction.create(this)));

        nextButton = (Button) v.findViewById(R.id.next);

        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(nextButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .map(SessionIdFunc.create(this))
                .subscribe(SessionRefreshAction.create(this)));

        // An empty session id means no login has been saved on this device.
        String sessionId = PreferenceUtils.getString(getActivity(), "session_id", "");

        // The editable form also validates the SMS code and the agreement. The locked form leaves
        // both out, since fillSavedInfo hides those views.
        if (sessionId.isEmpty()) {
            resetForm();
            RuleBinder.bind(LoginRulesListener.create(this),
                    cityView, "rule_string",
                    nameInput, "rule_string",
                    phoneInput, "rule_phone",
                    smsCodeInput, "rule_6_num",
                    sexValueView, "rule_string",
                    agreeStatusView, "rule_string");
        } else {
            fillSavedInfo();
            RuleBinder.bind(LockedFormRulesListener.create(this),
                    cityView, "rule_string",
                    nameInput, "rule_string",
                    phoneInput, "rule_phone",
                    sexValueView, "rule_string");
        }
    }

    /**
     * Reads back the keys onLoginSuccess wrote (city, name, cellphone, sex) and disables each
     * field. The next button is enabled directly instead of waiting for a rule result.
     */
    private void fillSavedInfo() {
        String city = PreferenceUtils.getString(getActivity(), "city", "");
        cityView.setText(city);
        cityLayout.setOnClickListener(null);

        String name = PreferenceUtils.getString(getActivity(), "name", "");
        nameInput.setText(name);
        nameInput.setEnabled(false);

        String cellphone = PreferenceUtils.getString(getActivity(), "cellphone", "");
        phoneInput.setText(cellphone);
        phoneInput.setEnabled(false);

        smsLayout.setVisibility(View.GONE);

        // The default "-1" leaves both radios unchecked. A stored value that is not an integer
        // makes parseInt throw NumberFormatException.
        sex = Integer.parseInt(PreferenceUtils.getString(getActivity(), "sex", "-1"));
        maleRadio.setChecked(sex == 1);
        maleRadio.setEnabled(false);
        maleRadio.setOnClickListener(null);

        femaleRadio.setChecked(sex == 2);
        femaleRadio.setEnabled(false);
        femaleRadio.setOnClickListener(null);
        sexValueView.setText(String.valueOf(sex));

        agreeLayout.setVisibility(View.GONE);
        nextButton.setClickable(true);
        nextButton.setAlpha(1);
    }

    /**
     * Only this editable path subscribes the city row and the sex group, so the locked form cannot
     * open the picker or change sex.
     */
    private void resetForm() {
        subscriptions.add(com.jakewharton.rxbinding.view.RxView.clicks(cityLayout)
                .subscribe(CitySelectClickAction.create(this)));
        String city = getSavedCity();
        // Without a saved city, a grey placeholder is shown, and submitLogin and onCitySelectClick
        // both treat it as no city.
        if (!TextUtils.isEmpty(city)) {
            cityView.setText(city);
        } else {
            SpannableString spannableString = new SpannableString("请选择城市");
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.b4)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cityView.setText(spannableString);
        }
        nameInput.setEnabled(true);
        nameInput.setText("");
        phoneInput.setEnabled(true);
        phoneInput.setText("");
        smsLayout.setVisibility(View.VISIBLE);
        smsCodeInput.setText("");
        // Male is preselected and mirrored into sex and the hidden view, so sex starts valid at 1.
        maleRadio.setChecked(true);
        sex = 1;
        sexValueView.setText(String.valueOf(sex));
        subscriptions.add(com.jakewharton.rxbinding.widget.RxRadioGroup.checkedChanges(sexGroup).subscribe(SexChangeAction.create(this)));
        agreeLayout.setVisibility(View.VISIBLE);
        // Next starts unclickable and dimmed to half opacity.
        nextButton.setClickable(false);
        nextButton.setAlpha(0.5f);
    }

    /**
     * A city the user picked wins over "loc_city"; when both are empty the result is an empty
     * string.
     */
    private String getSavedCity() {
        String selectedCity = PreferenceUtils.getString(getActivity(), "selected_city", "");
        if (TextUtils.isEmpty(selectedCity)) {
            selectedCity = PreferenceUtils.getString(getActivity(), "loc_city", "");
        }
        return selectedCity;
    }

    public void setCity(String city) {
        // Guards against a city arriving before onViewCreated has bound the view.
        if (cityView != null) {
            cityView.setText(city);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        countDownTimer = new ResendCountDownTimer(this, 60000, 1000);
        smsReceiver = new SmsReceiver(SmsCodeCallback.create(this));
        IntentFilter mIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The highest int priority places this receiver as early as possible among ordered
        // receivers of the SMS broadcast.
        mIntentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(smsReceiver, mIntentFilter);

        // The host must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        subscriptions = ((BaseActivity) getActivity()).subscription;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each registration made in onCreate(Bundle), the receiver and the event bus, is paired with a
     * removal here.
     */
    @Override
    public void onDestroy() {
        // Cancelling stops any pending timer ticks once the fragment is destroyed.
        countDownTimer.cancel();
        getActivity().unregisterReceiver(smsReceiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onLoginEvent(JsonWrapper event) {
        JSONObject json = event.json;
        if (json != null && (json.optJSONObject("loan_application")) == null ) {
            fillSavedInfo();
        }
    }

    public void sendSmsCode() {
        String cellphone = phoneInput.getText().toString();
        // An invalid number stops here, before the timer starts or any request is made.
        if (!ValidatorUtils.isPhoneNumber(cellphone)) {
            CommonUtils.showWarning(getActivity(), "请输入正确的手机号");
            phoneInput.requestFocus();
            return;
        }

        // The countdown starts once validation passes, before the request's outcome is known.
        countDownTimer.start();

        HashMap<String, String> params = CommonUtils.buildMap(
                "cellphone", cellphone
        );

        subscriptions.add(ApiClient.sendSms(getActivity(), params)
                .subscribe(SmsSentAction.create(this), SmsSendErrorAction.create(this)));
    }

    final void showProcessing() {
        CommonUtils.showProgress(getActivity(),getString(R.string.processing));
    }

    /**
     * Checks city, name, phone, SMS code and sex in that order and stops at the first failure with
     * a warning. With an empty name, for example, the phone is never checked.
     */
    public void submitLogin() {
        String city = cityView.getText().toString();
        // The placeholder text counts as no city, and it is redrawn in red to flag the field.
        if (TextUtils.isEmpty(city) || "请选择城市".equals(city)) {
            CommonUtils.showWarning(getActivity(), "请选择借款城市");
            SpannableString spannableString = new SpannableString("请选择城市");
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cityView.setText(spannableString);
            return;
        }

        final String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showWarning(getActivity(), "请输入姓名");
            nameInput.requestFocus();
            return;
        }

        final String cellphone = phoneInput.getText().toString();
        if (!ValidatorUtils.isPhoneNumber(cellphone)) {
            CommonUtils.showWarning(getActivity(), "请输入正确的手机号");
            phoneInput.requestFocus();
            return;
        }

        String smsCode = smsCodeInput.getText().toString();
        if (!ValidatorUtils.isSmsCode(smsCode)) {
            CommonUtils.showWarning(getActivity(), "请输入正确的验证码");
            smsCodeInput.requestFocus();
            return;
        }

        if (sex != 1 && sex != 2) {
            CommonUtils.showWarning(getActivity(), "请选择性别");
            return;
        }

        HashMap<String, String> params = CommonUtils.buildMap(
                "name", name,
                "cellphone", cellphone,
                "sex", String.valueOf(sex),
                "sms_code", smsCode,
                "city", city,
                "channel", com.ralderel.util.ChannelUtils.getChannel(getContext(), "examplecorp")
        );

        // Placing subscribeOn after doOnSubscribe makes the progress call run on the main thread.
        // The success action carries the name, phone and city captured here.
        subscriptions.add(ApiClient.login(getActivity(), params)
                .doOnSubscribe(ShowProcessingAction.create(this))
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(LoginSuccessAction.create(this, name, cellphone, city), LoginErrorAction.create(this)));
    }

    /**
     * The receiver is registered in onCreate(Bundle), apart from view setup, so the input may not exist
     * yet. An SMS without a recognized code leaves the field untouched.
     */
    void setSmsCode(String smsCode) {
        smsCode = extractVerificationCode(smsCode);
        if (!TextUtils.isEmpty(smsCode)) {
            if (smsCodeInput != null) {
                smsCodeInput.setText(smsCode);
            }
        }
    }

    // pulls the 6-digit code out of the app's verification SMS
    private static String extractVerificationCode(String smsBody) {
        // Returns the first run of six digits only when the body contains both marker strings, and
        // an empty string otherwise. A body with both markers and "code 123456" gives "123456",
        // and a seven-digit run yields its first six digits.
        String code = "";
        if (smsBody != null) {
            if (smsBody.contains("ExampleApp") && smsBody.contains("验证码")) {
                Pattern p = Pattern.compile("[\\d]{6}");
                Matcher m = p.matcher(smsBody);
                if (m.find()) {
                    code = m.group();
                }
            }

        }
        return code;
    }

    void onLoginSuccess(String name, String cellphone, String city, JSONObject json) {
        smsCodeInput.setText("");
        HashMap<String, String> params = CommonUtils.buildMap(
                "name", name,
                "cellphone", cellphone,
                "session_id", json.optString("session_id"),
                "city", city,
                "sex", String.valueOf(sex)
        );

        // Preferences must be written before the post below, because onLoginEvent's fillSavedInfo
        // reads them back; EventBus delivers to default-mode subscribers synchronously on the
        // posting thread.
        PreferenceUtils.putAll(getContext(), params);

        AppConstants.loginName = name;
        AppConstants.loginCellphone = cellphone;
        org.greenrobot.eventbus.EventBus.getDefault().post(new JsonWrapper(json));
        // When the response already holds a loan application, no form is opened from here.
        if (json.optJSONObject("loan_application") == null) {
            CommonUtils.startActivity(getActivity(), FormActivity.class);
        }
    }

    void showError(Throwable throwable) {
        CommonUtils.showError(getActivity(), throwable.getMessage());
    }

    void openCitySelection(String city) {
        Intent intent = new Intent(getActivity(), CitySelectionActivity.class);
        intent.putExtra("city", city);
        LoginFragment.this.startActivityForResult(intent, REQUEST_CODE_CITY);
    }

    void openAgreement(Void v) {
        // The link is the host string, then "/agree?app=", then the app id string.
        CommonUtils.startActivity(getActivity(), WebViewActivity.class, "link", getString(R.string.host) + "/agree?app=" + getString(R.string.app_id));
    }

    public void onSessionRefresh(String sessionId) {
        // An empty stored session runs the full login; a stored session skips straight to the
        // form.
        if (TextUtils.isEmpty(sessionId)) {
            submitLogin();
        } else {
            CommonUtils.startActivity(getActivity(), FormActivity.class);
        }
    }

    void onSendSmsClick(Void v) {
        sendSmsCode();
    }

    public void onCitySelectClick(Void v) {
        // The placeholder is no city: the picker then shows no "当前城市" group.
        String city = cityView.getText().toString();
        openCitySelection("请选择城市".equals(city) ? "" : city);
    }

    public void onSmsSent(JSONObject jsonObject) {
        CommonUtils.showSuccess(getActivity(), "短信验证码已发送");
    }

    public void showErrorAlert(Throwable throwable) {
        CommonUtils.showError(getActivity(), throwable.getMessage());
    }

    public void onSexChanged(Integer checkedId) {
        // Any checked id other than the male radio counts as 2.
        sex = checkedId == R.id.radio_sex_male ? 1 : 2;
        sexValueView.setText(String.valueOf(sex));
    }

    public void onAgreeChanged(Boolean checked) {
        // Stores "agree" when the box is checked and an empty string otherwise, for the string
        // rule bound to this hidden view.
        agreeStatusView.setText(agreeCheckBox.isChecked() ? "agree" : "");
    }

    /**
     * The Void parameter lets this serve as a mapping step on a click stream; the argument is not
     * read.
     */
    public String getSessionId(Void aVoid) {
        return PreferenceUtils.getString(getActivity(), "session_id", "");
    }

    public void setSendSmsButtonEnabled(boolean enabled) {
        sendSmsButton.setClickable(enabled);
        // Blue when enabled and grey b4 when not, the same grey that onViewCreated sets initially.
        sendSmsButton.setTextColor(getResources().getColor(enabled ? R.color.blue : R.color.b4));
    }

    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        // Half opacity marks the disabled state, the same value resetForm sets.
        nextButton.setAlpha(enabled ? 1f : 0.5f);
    }
}
