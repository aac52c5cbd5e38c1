/*
 * Shows the detail screen for one loan application and lets the user edit or delete it. onCreate
 * wires the edit and delete clicks and then calls loadDetail, which reads the application id from
 * the intent and the session id from preferences, requests the detail, and hands the JSON to
 * renderDetail to build step and field rows in the container. A delete goes through a confirmation
 * dialog to deleteApplication; on success the id is posted on the EventBus, where the list screen
 * removes it, and the screen finishes one second later. Both requests are added to the inherited
 * subscription and show a progress message when subscribed. applicationId is set only in
 * loadDetail, so the edit and delete paths use whatever value it stored.
 */
package com.ralderel.appstore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import com.ralderel.hjc.model.StringWrapper;
import com.ralderel.hjc.network.ApiClient;
import com.ralderel.util.CommonUtils;
import com.ralderel.util.ConfirmDialogBuilder;
import com.ralderel.util.PreferenceUtils;

public class ApplicationDetailActivity extends BaseActivity {

    private LinearLayout container;
    private TextView editView;
    private Button deleteButton;

    private String applicationId;
    private Handler handler;

    /**
     * The dialog is dismissed whatever was pressed, and every button other than the negative one
     * starts the deletion.
     */
    void onDeleteDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            deleteApplication();
        }
    }

    private void onDeleteClicked(Void v) {
        showDeleteDialog();
    }

    private void renderDetail(JSONObject json) {
        // The edit entry's visibility is always applied, but the delete button's visibility is
        // only set inside the steps branch, so a response without a "steps" array leaves the
        // button as the layout defines it.
        boolean canEdit = json.optBoolean("can_edit");
        editView.setVisibility(canEdit ? View.VISIBLE : View.GONE);

        JSONArray steps = json.optJSONArray("steps");
        if (steps != null) {
            // 逐步填充内容
            for (int i = 0, len = steps.length(); i < len; i++) {
                JSONObject step = steps.optJSONObject(i);
                addStepView(step);
            }
            boolean canDelete = json.optBoolean("can_delete");
            deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }
    }

    private void showLoadError(Throwable t) {
        CommonUtils.showMessage(this, t.getMessage());
    }

    private void openEditForm(Void v) {
        CommonUtils.startActivity(this, FormActivity.class, "loan_application_id", applicationId);
    }

    /**
     * Appends a label row with the step name, then one row per field, then a divider; the divider
     * is added only when the step has a "fields" array, so steps without fields are not separated
     * from the next one.
     */
    private void addStepView(JSONObject data) {
        String stepName = data.optString("step_label");

        View stepView = getLayoutInflater().inflate(R.layout.item_detail_step_label, null);
        TextView tv = (TextView) stepView.findViewById(R.id.tv);
        tv.setText(stepName);
        container.addView(stepView);

        JSONArray fields = data.optJSONArray("fields");

        if (fields != null) {
            // 逐步填充内容
            for (int i = 0, len = fields.length(); i < len; i++) {
                addFieldView(fields.optJSONObject(i));
            }

            View divider = new View(this);
            // A full-width line one dp tall; dpToPx converts that to pixels for the screen
            // density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 1));
            divider.setLayoutParams(params);
            divider.setBackgroundColor(getResources().getColor(R.color.divider));
            container.addView(divider);
        }
    }

    private void showDeleteError(Throwable throwable) {
        CommonUtils.showError(this, throwable.getMessage());
    }

    /**
     * optString yields an empty string for a missing key, so an incomplete field still produces a
     * row with blank text instead of failing.
     */
    private void addFieldView(JSONObject data) {
        String fieldName = data.optString("field_label");
        String fieldValue = data.optString("value");

        View fieldView = getLayoutInflater().inflate(R.layout.item_detail_feild, null);
        TextView keyTv = (TextView) fieldView.findViewById(R.id.key);
        TextView valueTv = (TextView) fieldView.findViewById(R.id.value);

        keyTv.setText(fieldName);
        valueTv.setText(fieldValue);

        container.addView(fieldView);
    }

    final void onDeleteSuccess(JSONObject json) {
        // The posted StringWrapper carries the deleted id; ApplicationListActivity receives it and
        // removes the matching row.
        EventBus.getDefault().post(new StringWrapper(applicationId));

        CommonUtils.showSuccess(this, getString(R.string.success));

        // The one-second delay keeps the success message visible before the screen closes; handler
        // was created in onCreate.
        handler.postDelayed(this::closeActivity, 1000L);
    }

    final void onDetailLoaded(JSONObject json) {
        renderDetail(json);
    }

    private void loadDetail() {
        // Without an id or a stored session the method only logs and returns, so no request is
        // made and the screen stays empty.
        applicationId = getIntent().getStringExtra("loan_application_id");
        if (TextUtils.isEmpty(applicationId)) {
            LogUtils.log("invalid apply id : " + applicationId);
            return;
        }

        String sessionId = PreferenceUtils.getString(this, "session_id", "");
        if (sessionId.isEmpty()) {
            LogUtils.log("user not login");
            return;
        }

        HashMap<String, String> params = CommonUtils.buildMap("loan_application_id", applicationId
                , "session_id", sessionId);

        rx.Observable<JSONObject> observable = ApiClient.loanDetail(this, params);

        // doOnSubscribe shows the loading message as soon as the request is subscribed, before any
        // response arrives.
        subscription.add(observable.doOnSubscribe(this::showLoading)
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDetailLoaded, this::showLoadError));
    }

    private void showDeleteDialog() {
        String message = "确定删除借款申请？";
        String okBtnText = "删除";
        String cancelBtnText = "暂不";

        ConfirmDialogBuilder.build(this, message, null, okBtnText, cancelBtnText, this::onDeleteDialogClick).show();
    }

    private void deleteApplication() {
        String sessionId = PreferenceUtils.getString(this, "session_id", "");
        if (sessionId.isEmpty()) {
            LogUtils.log("error: user not login");
            return;
        }

        // Uses the applicationId stored by loadDetail when the screen opened.
        HashMap<String, String> params = CommonUtils.buildMap("session_id", sessionId, "loan_application_id", applicationId);

        rx.Observable<JSONObject> observable = ApiClient.deleteLoan(this, params);

        subscription.add(observable
                .doOnSubscribe(this::showProcessing)
                .subscribe(this::onDeleteSuccess, this::showDeleteError));
    }

    final void closeActivity() {
        finish();
    }

    final void showProcessing() {
        CommonUtils.showProgress(this, getString(R.string.processing));
    }

    final void showLoading() {
        CommonUtils.showProgress(this, getString(R.string.loading));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything can reach onDeleteSuccess, which posts the delayed close on it.
        handler = new Handler();

        setContentView(R.layout.activity_application_detail);

        setupToolbar("订单详情", true);

        container = (LinearLayout) findViewById(R.id.container);
        editView = (TextView) findViewById(R.id.right);
        editView.setText("修改订单");
        subscription.add(com.jakewharton.rxbinding.view.RxView.clicks(editView)
                .subscribe(this::openEditForm));

        deleteButton = (Button) findViewById(R.id.delete);
        subscription.add(com.jakewharton.rxbinding.view.RxView.clicks(deleteButton)
                .subscribe(this::onDeleteClicked));

        // Called last because renderDetail writes to container and editView, which must already be
        // bound.
        loadDetail();
    }
}
