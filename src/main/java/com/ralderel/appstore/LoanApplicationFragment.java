/*
 * Shows one loan application on the home screen from JSON that the host hands in before the view
 * exists. The setters store the application, the header and the applied flag. onViewCreated binds
 * the views and runs updateViews once. That call shows either the apply button or one key/value
 * row per entry of the "main" array, then fills the header title, subtitle and image. Every button
 * opens another activity, keyed by the stored application id.
 */
package com.ralderel.appstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralderel.hjc.status.StatusColorUtil;
import com.ralderel.util.CommonUtils;
import com.ralderel.util.ImageLoaderHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanApplicationFragment extends Fragment implements View.OnClickListener {

    private Button modifyButton;
    private Button detailButton;
    private LinearLayout container;
    private JSONObject applicationJson;
    /**
     * Decimal form of loan_application_id; it is the extra passed to every activity this fragment
     * launches.
     */
    private String applicationId;

    private View detailLayout;

    private JSONObject headerJson;
    private NetworkImageView image;
    private TextView titleView;
    private TextView subTitleView;
    private Button applyButton;
    /**
     * False shows only the apply button; true hides it and shows the detail rows instead.
     */
    private boolean applied;

    /**
     * Must be called before onViewCreated, because updateViews reads the JSON only there. A
     * missing id becomes "0" through optInt, and {"loan_application_id": 42} gives "42".
     */
    public void setApplicationJson(JSONObject json) {
        applicationJson = json;
        applicationId = String.valueOf(json.optInt("loan_application_id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_with_application, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        modifyButton = (Button) v.findViewById(R.id.modify);
        detailButton = (Button) v.findViewById(R.id.detail);

        modifyButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);

        container = (LinearLayout) v.findViewById(R.id.container);
        detailLayout = v.findViewById(R.id.ll_detail);
        image = (NetworkImageView) v.findViewById(R.id.image);
        titleView = (TextView) v.findViewById(R.id.title);
        subTitleView = (TextView) v.findViewById(R.id.sub_title);

        applyButton = (Button) v.findViewById(R.id.apply);
        applyButton.setOnClickListener(this);

        updateViews();
    }

    /**
     * Does nothing unless an application with a "main" array is set. The header is filled only
     * inside that case, so a header alone is never shown.
     */
    private void updateViews() {
        if (applicationJson != null) {
            JSONArray detailJson = applicationJson.optJSONArray("main");
            if (detailJson != null) {
                if (!applied) {
                    showApplyButton();
                } else {
                    addDetailFields(detailJson);
                }

                if (headerJson != null) {
                    String title = headerJson.optString("title");
                    if (title != null) {
                        titleView.setText(title);
                    }

                    String subTitle = headerJson.optString("sub_title");
                    if (subTitle != null) {
                        subTitleView.setText(subTitle);
                    }

                    // The null default lets a missing image key skip image loading entirely.
                    String imageUrl = headerJson.optString("image", null);
                    if (imageUrl != null) {
                        // relative image paths are served from the app host
                        if (!imageUrl.startsWith("http")) {
                            // For example "/img/a.png" becomes the host string followed by
                            // "/img/a.png". Any value starting with "http", https included, is
                            // used unchanged.
                            imageUrl = getString(R.string.host) + imageUrl;
                        }
                        image.setImageUrl(imageUrl, ImageLoaderHelper.getInstance(getContext()).getImageLoader());
                    }
                }
            }
        }
    }

    private void showApplyButton() {
        detailLayout.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one inflated row per array element to the container, in array order, without
     * clearing rows already there.
     */
    private void addDetailFields(JSONArray detailJson) {
        applyButton.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < detailJson.length(); i++) {
            JSONObject o = detailJson.optJSONObject(i);
            String key = o.optString("key");
            String value = o.optString("value");

            // Inflating with a null parent drops the row layout's own layout params, so addView
            // applies the container's defaults.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_detail_feild, null);
            TextView keyView = (TextView) view.findViewById(R.id.key);
            TextView valueView = (TextView) view.findViewById(R.id.value);
            keyView.setText(key);
            valueView.setText(value);
            // Only the row whose key is the status label gets coloured according to its value.
            if ("申请状态".equals(key)) {
                StatusColorUtil.applyStatusColor(valueView, value);
            }
            container.addView(view);
        }
        // The modify button is only ever made visible here; without can_edit its visibility stays
        // as the layout declares.
        if (applicationJson.optBoolean("can_edit")) {
            modifyButton.setVisibility(View.VISIBLE);
        }
    }

    public void setHeaderJson(JSONObject header) {
        this.headerJson = header;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    @Override
    public void onClick(View v) {
        // Modify and apply both open the form for the same application id, while detail opens the
        // detail activity.
        switch (v.getId()) {
            case R.id.modify:
            case R.id.apply:
                CommonUtils.startActivity(getActivity(), FormActivity.class, "loan_application_id", applicationId);
                break;
            case R.id.detail:
                CommonUtils.startActivity(getActivity(), ApplicationDetailActivity.class, "loan_application_id", applicationId);
                break;
            default:
                break;
        }
    }
}
