/*
 * Renders one step of a multi-step loan application form from server JSON, then checks and submits
 * the user's answers. The step JSON comes either from the "step_info" intent extra or from a
 * request made once a non-empty stored session id is observed. onStepLoaded draws the step bar and
 * the field groups, and fillValues then restores answers sent back by the server. Building each
 * field row records its widget in a map keyed by field name. It also appends a value-holding view
 * to labelViews and a rule string to ruleStrings, and those lists are later paired for RuleBinder.
 * A next-button click checks fields in group order, collects the map values and submits; the
 * response opens either the done screen or a new instance of this activity carrying the next
 * step's JSON.
 */
package com.ralderel.appstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ralderel.hjc.network.ApiClient;
import com.ralderel.hjc.track.InputTrackWatcher;
import com.ralderel.hjc.track.TrackUploader;
import com.ralderel.util.CommonUtils;
import com.ralderel.util.ConfirmDialogBuilder;
import com.ralderel.util.PreferenceUtils;
import com.ralderel.util.RuleBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormActivity extends BaseActivity {

    private Button nextButton;
    private LinearLayout stepsContainer;
    private LinearLayout fieldContainer;
    /**
     * Server "groups" array, each group holding a "fields" array; stays null until a step loads,
     * and findFieldObject and validateAll read it.
     */
    private JSONArray groups;
    /**
     * Current step object; null until a step loads, which confirmLeave and buildRequest both check
     * for.
     */
    private JSONObject selectedStep;
    /**
     * Spinner, radio and edit-text maps are keyed by each field's "name" and read back when
     * restoring, checking and collecting values.
     */
    private HashMap<String, Spinner> spinners = new HashMap<>();
    private HashMap<String, RadioGroup> radioGroups = new HashMap<>();
    private HashMap<String, EditText> editTexts = new HashMap<>();
    /**
     * Parallel lists: each field adds exactly one view here and one string to ruleStrings, so
     * index i of both lists describes the same field.
     */
    private List<TextView> labelViews = new ArrayList<>();
    private List<String> ruleStrings = new ArrayList<>();
    /**
     * Fractions of the screen width: ratioLarge sizes radio labels, and ratioSmall sizes the other
     * labels and the indent of dividers between fields.
     */
    private static double ratioSmall = 0.25;
    private static double ratioLarge = 0.6;

    /**
     * Width 0 with a weight shares the leftover space; the height fills the parent.
     */
    private View createSpacer(final float weight) {
        View view = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        view.setLayoutParams(layoutParams);
        return view;
    }

    rx.Observable submitLoan(HashMap hashMap) {
        return ApiClient.submitLoan(this, hashMap);
    }

    /**
     * Weight 1 gives every circle an equal share of the row, matching the label below it in
     * renderSteps. The circle is a 22dp TextView whose background and text colour show whether the
     * step is reached.
     */
    private View createStepCircle(int stepNum, boolean active) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textView = new TextView(this);
        textView.setText(String.valueOf(stepNum));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(this, 22), CommonUtils.dpToPx(this, 22));
        if(active) {
            textView.setBackgroundResource(R.drawable.blue_circle);
            textView.setTextColor(getResources().getColor(R.color.textColorPrimary));
        } else {
            textView.setBackgroundResource(R.drawable.white_circle);
            textView.setTextColor(getResources().getColor(R.color.bottomTabText));
        }
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * Only the negative button logs a click event, labelled with the next button's text, and
     * closes the screen; any other button only dismisses the dialog and leaves the form open.
     */
    void onLeaveDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            subscription.add(TrackUploader.upload(this, nextButton.getText().toString(), "click", null));
            finish();
        }
    }

    /**
     * Builds one white group block, expecting the group to carry a "fields" array. Every group
     * after the first gets a 20dp top gap. A divider always goes on top, and a bottom divider is
     * added only when more groups follow.
     */
    private View createGroupLayout(JSONObject jSONObject, boolean isFirst, boolean isLast) {
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(!isFirst) {
            layoutParams.setMargins(0, CommonUtils.dpToPx(this, 20), 0, 0);
        }
        ll.setLayoutParams(layoutParams);
        ll.setBackgroundColor(getResources().getColor(R.color.textColorPrimary));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(createDivider());
        JSONArray optJSONArray = jSONObject.optJSONArray("fields");
        // Indent for dividers under non-radio rows, equal to their label width; on a 1080px-wide
        // screen it is (int)(1080 * 0.25) = 270px.
        int dp = (int) (getResources().getDisplayMetrics().widthPixels * ratioSmall);
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            ll.addView(createFieldRow(optJSONObject));
            if (i < optJSONArray.length() - 1) {
                // The row above decides the divider: a radio row (input_type 1) gets a full-width
                // divider, other rows get one that starts after the label.
                ll.addView(createIndentedDivider(optJSONObject.optInt("input_type") == 1 ? 0 : dp));
            }
        }
        if (!isLast) {
            ll.addView(createDivider());
        }
        return ll;
    }

    /**
     * Called with the id of the newly checked button. Writing that id into the hidden TextView
     * gives the rule binding a non-empty value, and the chosen option's label is uploaded as an
     * input event.
     */
    void onRadioChecked(TextView textView, String str, RadioGroup radioGroup, int i) {
        textView.setText(String.valueOf(i));
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
        subscription.add(TrackUploader.upload(this, str, "input", radioButton.getText().toString()));
    }

    /**
     * Sets the label width by input type: 1 takes 60% of the screen, 2 and 4 take 25%, and any
     * other type the full width. On a 1080px screen that is 648px or 270px.
     */
    private TextView createLabel(String str, int i) {
        TextView tieView = new TextView(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        switch (i) {
            case 1:
                width = (int) (width * ratioLarge);
                break;
            case 2:
            case 4:
                width = (int) (width * ratioSmall);
                break;
        }
        tieView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        tieView.setGravity(Gravity.CENTER_VERTICAL);
        tieView.setPadding(padding, 0, 0, 0);
        tieView.setTextColor(getResources().getColor(R.color.bottomTabText));
        // Labels of six or more characters drop from 14sp to 12sp so they fit the narrow column.
        if (str.length() >= 6) {
            tieView.setTextSize(12);
        } else {
            tieView.setTextSize(14);
        }
        tieView.setText(str);
        return tieView;
    }

    /**
     * Runs on each throttled next click; the click is logged even when submit stops early because
     * a field failed its check.
     */
    void submitStep(Void ignored) {
        submit();
        subscription.add(TrackUploader.upload(this, nextButton.getText().toString(), "click", null));
    }

    /**
     * Clears the old rows and the parallel lists so onStepLoaded pairs only this render's fields.
     * The three widget maps are not cleared, so a field with the same name replaces its earlier
     * entry.
     */
    private void renderGroups(JSONArray jSONArray) {
        fieldContainer.removeAllViews();
        labelViews.clear();
        ruleStrings.clear();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            fieldContainer.addView(createGroupLayout(optJSONObject, i == 0, i == jSONArray.length() - 1));
        }
    }

    /**
     * Searches the field's "values" array for the option whose int "value" equals i and returns
     * its "value_label". It returns an empty string when no option matches.
     */
    private String findOptionLabel(JSONObject jSONObject, int i) {
        JSONArray optJSONArray = jSONObject.optJSONArray("values");
        for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i2);
            if (optJSONObject.optInt("value") == i) {
                return optJSONObject.optString("value_label");
            }
        }
        return "";
    }

    /**
     * Toolbar back: when confirmLeave shows its dialog nothing else happens here; otherwise a back
     * click is logged and the screen closes.
     */
    void onBackClick(View view) {
        if (!confirmLeave()) {
            subscription.add(TrackUploader.upload(this, "返回", "click", null));
            finish();
        }
    }

    /**
     * Expects at least one entry in "values", because the first entry is read to decide whether it
     * is a prompt.
     */
    private void addSpinnerField(JSONObject jSONObject, LinearLayout linearLayout) {
        Spinner spinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        layoutParams.setMargins(0, 0, CommonUtils.dpToPx(this, 20), 0);
        spinner.setLayoutParams(layoutParams);
        linearLayout.addView(spinner);
        JSONArray optJSONArray = jSONObject.optJSONArray("values");
        // Both arrays match "values" in length. With a prompt, entries 1..n-1 fill slots 0..n-2
        // and the prompt takes the last slot. For example [prompt 0, A 1, B 2] becomes labels [A,
        // B, prompt] with values [1, 2, 0].
        String[] strArr = new String[optJSONArray.length()];
        int[] iArr = new int[optJSONArray.length()];
        // A first entry without a positive value is the prompt; it is moved to the end and shown initially
        boolean firstIsPrompt = optJSONArray.optJSONObject(0).optInt("value") <= 0;
        int i = firstIsPrompt ? 1 : 0;
        while (i < optJSONArray.length()) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            strArr[i - (firstIsPrompt ? 1 : 0)] = optJSONObject.optString("value_label");
            iArr[i - (firstIsPrompt ? 1 : 0)] = optJSONObject.optInt("value");
            i++;
        }
        if (firstIsPrompt) {
            strArr[strArr.length - 1] = optJSONArray.optJSONObject(0).optString("value_label");
            iArr[iArr.length - 1] = optJSONArray.optJSONObject(0).optInt("value");
        }
        CheckedItemAdapter checkedItemAdapter = new CheckedItemAdapter(this, this, android.R.layout.simple_spinner_dropdown_item, strArr, strArr, firstIsPrompt, iArr);
        spinner.setAdapter(checkedItemAdapter);
        // Selecting the last slot shows the prompt when there is one; otherwise the last real
        // option is shown.
        spinner.setSelection(strArr.length - 1);
        // This TextView is never added to the layout; it goes to the item listener with the labels
        // and stands for this field in labelViews.
        TextView textView = new TextView(this);
        String optString = jSONObject.optString("field_label");
        spinner.setOnItemSelectedListener(new SpinnerItemListener(this, textView, optString, strArr));
        labelViews.add(textView);
        ruleStrings.add("rule_string");
        String optString2 = jSONObject.optString("name");
        spinners.put(optString2, spinner);
    }

    /**
     * Shows the throwable's own message as a toast.
     */
    void showErrorMessage(Throwable th) {
        CommonUtils.showToast(this, th.getMessage());
    }

    void setNextEnabled(boolean enabled) {
        // A non-clickable button does not fire clicks, so the throttled click stream from
        // bindViews stays silent; half alpha shows the disabled state.
        nextButton.setClickable(enabled);
        nextButton.setAlpha(enabled ? 1F : 0.5F);
    }

    /**
     * Builds a 4dp line with weights 1 : (2n-2) : 1 over n circle slots, so the white middle runs
     * from the first circle's centre to the last. For n = 4 the weights are 1, 6, 1; the centres
     * sit at 1/8 and 7/8, and the line spans exactly that.
     */
    private LinearLayout createProgressBar(int num) {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 4));
        layoutParams.setMargins(0, CommonUtils.dpToPx(this, 30), 0, 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(createSpacer(1f));
        View createSpacer = createSpacer(num * 2 - 2f);
        createSpacer.setBackgroundColor(getResources().getColor(android.R.color.white));
        linearLayout.addView(createSpacer);
        linearLayout.addView(createSpacer(1f));
        return linearLayout;
    }

    /**
     * The throwable is ignored; a fixed network-error string is shown.
     */
    void showNetworkError(Throwable th) {
        CommonUtils.showErrorToast(this, getString(R.string.network_error));
    }

    /**
     * Must run after onStepLoaded, because it looks up field definitions in groups and widgets in
     * the maps. Keys under "values" that match no field are skipped.
     */
    private void fillValues(JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject("values");
        if (optJSONObject != null) {
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                JSONObject findFieldObject = findFieldObject(next);
                if (findFieldObject != null) {
                    switch (findFieldObject.optInt("input_type")) {
                        case 1:
                            RadioGroup radioGroup = radioGroups.get(next);
                            // Radio and spinner values arrive as ints, so they are turned into
                            // option labels and matched against the visible text of each button or
                            // adapter item.
                            String findOptionLabel = findOptionLabel(findFieldObject, optJSONObject.optInt(next));
                            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                                if (findOptionLabel.equals(radioButton.getText())) {
                                    radioButton.setChecked(true);
                                    break;
                                }
                            }
                            break;
                        case 2:
                            Spinner spinner = spinners.get(next);
                            String findOptionLabel2 = findOptionLabel(findFieldObject, optJSONObject.optInt(next));
                            SpinnerAdapter adapter = spinner.getAdapter();
                            for (int i2 = 0; i2 < adapter.getCount(); i2++) {
                                if (findOptionLabel2.equals(adapter.getItem(i2))) {
                                    spinner.setSelection(i2);
                                    break;
                                }
                            }
                            break;
                        case 4:
                            // Edit-text fields take the stored value as a plain string.
                            editTexts.get(next).setText(optJSONObject.optString(next));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Unlike the other types, the EditText itself goes into labelViews, so the rule binding reads
     * its text directly.
     */
    private void addEditTextField(JSONObject jSONObject, LinearLayout linearLayout) {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.field_edittext, null);
        editText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setPadding(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0, 0, 0);
        String optString = jSONObject.optString("placeholder");
        if (optString != null) {
            editText.setHint(optString);
            CommonUtils.setTextSizeSp(editText, 14);
        }
        JSONObject optJSONObject = jSONObject.optJSONObject("validation");
        if (optJSONObject != null) {
            // A "min" or "max" bound means the field is numeric, so a number-only keyboard is
            // requested.
            if (optJSONObject.has("max") || optJSONObject.has("min")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            int optInt = optJSONObject.optInt("maxlength");

            if (optInt > 0) {
                // A positive "maxlength" becomes a length filter, so typed text can never exceed
                // the limit that isValidValue later checks.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(optInt)});
            }
        }
        String optString2 = jSONObject.optString("field_label");
        // Logs edits under the field's label through the activity's shared subscription.
        editText.addTextChangedListener(new InputTrackWatcher(getApplicationContext(), optString2, subscription));
        labelViews.add(editText);
        ruleStrings.add("rule_string");
        linearLayout.addView(editText);
        String optString3 = jSONObject.optString("name");
        editTexts.put(optString3, editText);
    }

    /**
     * Checks run in order and stop at the first failure: empty text fails, then min and max, then
     * length, then the pattern. With min 18 and max 60, "17" fails the min check, "abc" fails to
     * parse, and "30" passes.
     */
    private boolean isValidValue(JSONObject jSONObject, String str) {
        if (!isNotEmpty(str)) {
            return false;
        }
        if (jSONObject.has("min")) {
            int optInt = jSONObject.optInt("min");
            try {
                // Both bounds parse the text as an int, so non-numeric text fails whenever either
                // bound exists.
                if (Integer.parseInt(str) < optInt) {
                    return false;
                }
            } catch (NumberFormatException unused) {
                return false;
            }
        }
        if (jSONObject.has("max")) {
            int optInt2 = jSONObject.optInt("max");
            try {
                if (Integer.parseInt(str) > optInt2) {
                    return false;
                }
            } catch (NumberFormatException unused2) {
                return false;
            }
        }
        if (jSONObject.has("minlength")) {
            int optInt3 = jSONObject.optInt("minlength");
            if (str == null || str.length() < optInt3) {
                return false;
            }
        }
        if (jSONObject.has("maxlength")) {
            int optInt4 = jSONObject.optInt("maxlength");
            if (str == null || str.length() > optInt4) {
                return false;
            }
        }
        // A missing or empty "pattern" accepts the text. Otherwise matches() requires the whole
        // text to fit the pattern, not just part of it.
        String optString = jSONObject.optString("pattern");
        if (optString.length() <= 0) {
            return true;
        }
        return Pattern.compile(optString).matcher(str).matches();
    }

    /**
     * Without a stored application id this starts a new loan; otherwise it adds the id and the
     * current step number to the caller's map and loads that application. On the first load,
     * selectedStep is still null, so only the id is added.
     */
    rx.Observable buildRequest(HashMap hashMap) {
        String stringExtra = getIntent().getStringExtra("loan_application_id");
        if (TextUtils.isEmpty(stringExtra)) {
            return ApiClient.startLoan(this, hashMap);
        }
        hashMap.put("loan_application_id", stringExtra);
        if (selectedStep != null) {
            hashMap.put("step_num", String.valueOf(selectedStep.optInt("step_num")));
        }
        return ApiClient.loadLoan(this, hashMap);
    }

    /**
     * Weight 1 and centred text place each label under its circle, which has the same weight in
     * the row above.
     */
    private View createStepLabel(String str, boolean active) {
        TextView textView = new TextView(this);
        textView.setText(str);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        textView.setTextColor(getResources().getColor(active ? R.color.colorHighlight : R.color.bottomTabText));
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Every row is 55dp high with the label first; input types other than 1, 2 and 4 get only the
     * label.
     */
    private View createFieldRow(JSONObject jSONObject) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 55)));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        String optString = jSONObject.optString("field_label");
        int optInt = jSONObject.optInt("input_type");
        linearLayout.addView(createLabel(optString, optInt));
        if (optInt == 1) {
            addRadioField(jSONObject, linearLayout);
        } else if (optInt == 2) {
            addSpinnerField(jSONObject, linearLayout);
        } else if(optInt == 4) {
            addEditTextField(jSONObject, linearLayout);
        }
        return linearLayout;
    }

    /**
     * A 1dp full-width line; createIndentedDivider reuses it and adds a left margin.
     */
    private View createDivider() {
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 1)));
        view.setBackgroundColor(getResources().getColor(R.color.divider));
        return view;
    }

    /**
     * Lays out the step bar as three children: the progress line, the circles row and the labels
     * row. Step i is the current step_num, and every step numbered at or below it is drawn as
     * reached.
     */
    private void renderSteps(JSONArray jSONArray, int i) {
        JSONObject jSONObject = new JSONObject();
        try {
            // Appends a synthetic "完成" step numbered one past the server's steps to the passed
            // array itself. With steps 1..3 it becomes step 4, which stays inactive while any real
            // step is current.
            jSONObject.put("step_label", "完成");
            jSONObject.put("step_num", jSONArray.length() + 1);
            jSONArray.put(jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stepsContainer.removeAllViews();
        int length = jSONArray.length();
        LinearLayout createProgressBar = createProgressBar(length);
        // The line sits 30dp down and is 4dp tall. The circles row starts 14dp higher than it
        // would, so its 22dp circles span 20 to 42dp and straddle the line at 30 to 34dp.
        stepsContainer.addView(createProgressBar, 0);
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = -CommonUtils.dpToPx(this, 14);
        linearLayout.setLayoutParams(layoutParams);
        stepsContainer.addView(linearLayout, 1);
        LinearLayout linearLayout2 = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER;
        linearLayout2.setLayoutParams(layoutParams2);
        stepsContainer.addView(linearLayout2);
        for (int i2 = 0; i2 < length; i2++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i2);
            int optInt = optJSONObject.optInt("step_num");
            String optString = optJSONObject.optString("step_label");
            linearLayout.addView(createStepCircle(optInt, optInt <= i));
            linearLayout2.addView(createStepLabel(optString, optInt <= i));
        }
    }

    /**
     * Expects a "selected_step" object in the JSON. Steps and groups are rendered before the
     * binding params are built, because renderGroups fills labelViews and ruleStrings.
     */
    private void onStepLoaded(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("steps");
        groups = jSONObject.optJSONArray("groups");
        selectedStep = jSONObject.optJSONObject("selected_step");
        nextButton.setText(selectedStep.optString("action_label"));
        nextButton.setVisibility(View.VISIBLE);
        renderSteps(optJSONArray, selectedStep.optInt("step_num"));
        renderGroups(groups);
        // The next button starts disabled, and the rule binding below is given a listener created
        // from this activity.
        setNextEnabled(false);
        // The params alternate view and rule string, [view0, rule0, view1, rule1, ...], so there
        // are twice as many params as fields.
        Object[] params = new Object[labelViews.size() * 2];
        int index = 0;
        for(int i=0; i<labelViews.size(); i++) {
            params[index++] = labelViews.get(i);
            params[index++] = ruleStrings.get(i);
        }
        RuleBinder.bind(FormToggleListener.create(this), params);
    }

    /**
     * A field with no "validation" object, or one not marked "required", always passes, whatever
     * its content.
     */
    private boolean validateField(JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject("validation");
        if (optJSONObject == null) {
            return true;
        }
        if (!optJSONObject.optBoolean("required")) {
            return true;
        }
        int optInt = jSONObject.optInt("input_type");
        String optString = jSONObject.optString("name");
        String optString2 = jSONObject.optString("field_label");
        if (optInt == 1) {
            RadioGroup radioGroup = radioGroups.get(optString);
            if (radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                radioGroup.requestFocus();
                CommonUtils.showToast(this, "请选择" + optString2);
                return false;
            }
        } else if (optInt == 2) {
            Spinner spinner = spinners.get(optString);
            // The tag of the selected spinner view holds the option value, and the prompt's value
            // is 0 or less, so this rejects a spinner left on its prompt.
            if ((Integer) spinner.getSelectedView().getTag() <= 0) {
                spinner.requestFocus();
                CommonUtils.showToast(this, "请选择" + optString2);
                return false;
            }
        } else if (optInt == 4) {
            EditText editText = editTexts.get(optString);
            if (!isValidValue(optJSONObject, editText.getText().toString())) {
                String charSequence = editText.getText().toString();
                // Text is turned red only once: the colour check stops a second FieldTextWatcher
                // being added on later failed submits. Empty text shows only the toast.
                if (charSequence.length() > 0 && editText.getCurrentTextColor() != getResources().getColor(R.color.red)) {
                    editText.setTextColor(getResources().getColor(R.color.red));
                    editText.setSelection(charSequence.length());
                    editText.addTextChangedListener(new FieldTextWatcher(this, editText));
                }
                editText.requestFocus();
                CommonUtils.showToast(this, "请输入正确的" + optString2);
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps the session id in a one-entry map under "session_id".
     */
    static HashMap buildSessionParams(String sessionId) {
        return CommonUtils.buildMap("session_id", sessionId);
    }

    /**
     * When the application is not complete, a new FormActivity starts with a copy of this intent's
     * extras plus the full response as "step_info". The new instance then renders it from
     * loadForm's extra branch without a request. This activity is not finished here.
     */
    void onSubmitted(JSONObject jSONObject) {
        if (jSONObject.optBoolean("is_complete")) {
            CommonUtils.startActivity(this, FormDoneActivity.class);
        } else {
            Intent intent = new Intent(this, FormActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("step_info", jSONObject.toString());
            startActivity(intent);
        }
    }

    static Boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Only a positive id is saved into this activity's own intent. Later buildRequest calls then
     * load this application rather than start one, and onSubmitted copies the id forward.
     */
    void onFormLoaded(JSONObject jSONObject) {
        int loanApplicationId = jSONObject.optInt("loan_application_id");
        if (loanApplicationId > 0) {
            getIntent().putExtra("loan_application_id", String.valueOf(loanApplicationId));
        }
        onStepLoaded(jSONObject);
        fillValues(jSONObject);
    }

    /**
     * Index 0 goes to radio_0 and every later index to radio_1 in the inflated layout. Each
     * button's tag holds the option's int value, which collectParams sends.
     */
    private void addRadioField(JSONObject jSONObject, LinearLayout linearLayout) {
        View inflate = getLayoutInflater().inflate(R.layout.item_radio_group, null);
        RadioGroup radioGroup = (RadioGroup) inflate.findViewById(R.id.rg);
        String optString = jSONObject.optString("name");
        radioGroups.put(optString, radioGroup);
        TextView textView = new TextView(this);
        JSONArray optJSONArray = jSONObject.optJSONArray("values");
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            String optString2 = optJSONObject.optString("value_label");
            boolean optBoolean = optJSONObject.optBoolean("is_default");
            int optInt = optJSONObject.optInt("value");
            RadioButton radioButton = (RadioButton) inflate.findViewById(i == 0 ? R.id.radio_0 : R.id.radio_1);
            radioButton.setText(optString2);
            if (optBoolean) {
                radioButton.setChecked(true);
                // A default option pre-fills the hidden TextView with the button id, so the rule
                // binding sees a value without any user tap.
                textView.setText(String.valueOf(radioButton.getId()));
            }
            radioButton.setTag(optInt);
        }
        // The listener is set after the defaults are checked, so default selections do not trigger
        // onRadioChecked or its input event.
        radioGroup.setOnCheckedChangeListener(FormRadioListener.create(this, textView, jSONObject.optString("field_label")));
        labelViews.add(textView);
        ruleStrings.add("rule_string");
        linearLayout.addView(inflate);
    }

    /**
     * Reuses the plain divider's layout params and changes only the left margin, keeping the 1dp
     * height and full width.
     */
    private View createIndentedDivider(int leftMargin) {
        View view = createDivider();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Returns the first field named name, searching groups and then fields in order, or null if
     * none matches; groups must already be loaded.
     */
    private JSONObject findFieldObject(String name) {
        for (int i = 0; i < groups.length(); i++) {
            JSONArray fields = groups.optJSONObject(i).optJSONArray("fields");
            for (int i2 = 0; i2 < fields.length(); i2++) {
                JSONObject field = fields.optJSONObject(i2);
                if (name.equals(field.optString("name"))) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Starts from step_num, suite and the stored session id, which defaults to an empty string. A
     * field whose name equals one of these keys overwrites it.
     */
    private HashMap<String, String> collectParams() {
        HashMap<String, String> buildMap = CommonUtils.buildMap("step_num", String.valueOf(selectedStep.optInt("step_num")), "suite", String.valueOf(selectedStep.optInt("suite")), "session_id", PreferenceUtils.getString(this, "session_id", ""));
        Iterator<String> it = spinners.keySet().iterator();
        while (it.hasNext() ) {
            String next = it.next();
            // Every spinner contributes the value in its selected view's tag, including the
            // prompt's value when the prompt is still selected.
            buildMap.put(next, String.valueOf(((Integer) spinners.get(next).getSelectedView().getTag()).intValue()));
        }

        Iterator<String> keys = radioGroups.keySet().iterator();
        while(keys.hasNext()) {
            String next2 = keys.next();
            RadioGroup radioGroup = radioGroups.get(next2);
            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            // Unchecked radio groups are left out of the request.
            if (checkedRadioButtonId != View.NO_ID) {
                buildMap.put(next2, String.valueOf(((Integer) radioGroup.findViewById(checkedRadioButtonId).getTag()).intValue()));
            }
        }
        Iterator<String> keys2 = editTexts.keySet().iterator();
        while(keys2.hasNext()) {
            String next3 = keys2.next();
            buildMap.put(next3, editTexts.get(next3).getText().toString());
        }
        return buildMap;
    }

    /**
     * Runs on each resume. Step JSON in the intent is rendered at once, and a parse failure is
     * logged and leaves the screen empty.
     */
    private void loadForm() {
        String stringExtra = getIntent().getStringExtra("step_info");
        if (stringExtra != null) {
            try {
                JSONObject jSONObject = new JSONObject(stringExtra);
                onStepLoaded(jSONObject);
                fillValues(jSONObject);
            } catch (JSONException e) {
                LogUtils.logError(e);
            }
            return;
        }
        // Otherwise it waits for a non-empty stored session id, turns it into params and then into
        // a request, and shows loading when subscribed. Results and errors go to actions created
        // from this activity.
        subscription.add(PreferenceUtils.observeString(this, "session_id").filter(NonEmptySessionFilter.getInstance()).map(SessionParamsFunc.getInstance()).flatMap(FormRequestFunc.create(this)).doOnSubscribe(FormLoadingAction.create(this)).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(FormLoadedAction.create(this), FormLoadErrorAction.create(this)));
    }

    /**
     * Stops at the first failing field in group and field order, so only one toast and one focus
     * change happen per attempt.
     */
    private boolean validateAll() {
        for (int i = 0; i < groups.length(); i++) {
            JSONArray optJSONArray = groups.optJSONObject(i).optJSONArray("fields");
            for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                if (!validateField(optJSONArray.optJSONObject(i2))) {
                    return false;
                }
            }
        }
        return true;
    }

    private void submit() {
        if (!validateAll()) {
            return;
        }
        // The callable that gathers values runs on the io scheduler. The second subscribeOn makes
        // the doOnSubscribe progress dialog run on the main thread, and observeOn returns the
        // submit request and its results to the main thread.
        subscription.add(rx.Observable.fromCallable(FormValuesCallable.create(this)).subscribeOn(rx.schedulers.Schedulers.io()).doOnSubscribe(FormProcessingAction.create(this)).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).flatMap(SubmitLoanFunc.create(this)).subscribe(FormSubmittedAction.create(this), FormSubmitErrorAction.create(this)));
    }

    /**
     * Must run after setContentView, because it looks up views from the inflated layout.
     */
    private void bindViews() {
        stepsContainer = (LinearLayout) findViewById(R.id.steps_container);
        fieldContainer = (LinearLayout) findViewById(R.id.field_container);
        nextButton = (Button) findViewById(R.id.next);
        // Ignore repeated clicks on the next button within 500 ms
        subscription.add(com.jakewharton.rxbinding.view.RxView.clicks(nextButton).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(FormNextClickAction.create(this)));
    }

    final void showProcessing() {
        CommonUtils.showProgress(this, getString(R.string.processing));
    }

    /**
     * Exposes collectParams to code outside this class.
     */
    final HashMap getFormParams() {
        return collectParams();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_form);
        setupToolbarWithBack("填写资料", true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to this screen renders the step again.
        loadForm();
    }

    final void showLoading() {
        CommonUtils.showProgress(this, getString(R.string.loading));
    }

    /**
     * Returns true only when the dialog is shown, which happens on step 1 alone; callers must then
     * skip their own finish. The dialog's click handler decides whether to close.
     */
    public boolean confirmLeave() {
        if (selectedStep == null || selectedStep.optInt("step_num") != 1) {
            return false;
        }
        ConfirmDialogBuilder.build(this, "马上就要借款成功，真的要放弃吗？", null, "继续申请", "放弃", FormDialogClickListener.create(this)).show();
        return true;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back is always consumed: the screen closes with a logged click unless the step-1 dialog
        // is shown. Other keys go to the default handling.
        if (i == KeyEvent.KEYCODE_BACK) {
            if (!confirmLeave()) {
                subscription.add(TrackUploader.upload(this, "返回", "click", null));
                finish();
            }
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }
}
