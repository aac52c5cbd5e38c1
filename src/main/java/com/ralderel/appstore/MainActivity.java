/*
 * Launcher activity whose single container holds either the login fragment or an application
 * fragment. onCreate sets up the toolbar and a link to the application list, and registers with
 * EventBus. It then attaches a listener to the application's shared LocationHelper, starts it, and
 * asks UpgradeChecker to run if due. onDestroy undoes the listener, the location updates and the
 * bus registration in that order. Location fixes may fill the login form's city, and a login event
 * carrying an application swaps that form out. As the UpgradeCallback it shows the checker's
 * dialogs and toasts.
 */
package com.ralderel.appstore;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ralderel.hjc.model.JsonWrapper;
import com.ralderel.location.LocationHelper;
import com.ralderel.upgrade.UpgradeCallback;
import com.ralderel.upgrade.UpgradeChecker;
import com.ralderel.util.CommonUtils;
import com.ralderel.util.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The launcher: the login form, replaced by the user's application once a login returns one.
 * Also starts the location and the due upgrade check.
 */
public class MainActivity extends BaseActivity implements UpgradeCallback {

    private LoginFragment loginFragment;
    private LocationHelper locationHelper;
    /**
     * The method reference is created once, so the same object is passed to addListener and
     * removeListener.
     */
    private final BDLocationListener locationListener = this::onReceiveLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(getString(R.string.app_name), false);

        TextView right = (TextView) findViewById(R.id.right);
        right.setText("我的申请");
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(v -> CommonUtils.startActivity(this, ApplicationListActivity.class));

        loginFragment = new LoginFragment();
        // A plain commit is allowed here because onCreate runs before any state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, loginFragment).commit();

        // Registered until onDestroy, so onLoginEvent also receives events while the activity is
        // in the background.
        EventBus.getDefault().register(this);

        locationHelper = ((HaojieApplication) getApplication()).locationHelper;
        locationHelper.addListener(locationListener);
        // The listener is added before start so no early location result is missed.
        locationHelper.start();

        checkUpgrade();
    }

    @Override
    protected void onDestroy() {
        locationHelper.removeListener(locationListener);
        locationHelper.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void checkUpgrade() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            UpgradeChecker checker = new UpgradeChecker(this, AppConstants.appName, info.versionName,
                    info.versionCode, 60 * 24, getString(R.string.host) + "/upgrade");
            checker.setSecret(AppConstants.signSecret);
            checker.setCallback(this);
            checker.checkIfDue();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Stores the located city as "loc_city" and shows it on the open login form, unless the user
     * picked a city or is logged in (the locked form shows the profile's city).
     */
    private void onReceiveLocation(BDLocation location) {
        String city = location.getCity();
        // A null or empty city, such as from a fix without an address, leaves the stored values
        // alone.
        if (TextUtils.isEmpty(city)) {
            return;
        }
        // Stored even when not shown, so the located city stays available under "loc_city".
        PreferenceUtils.putString(this, "loc_city", city);
        // Example: with "selected_city" and "session_id" both empty, the city appears on the form.
        // If either one is set, it is only stored.
        if (PreferenceUtils.getString(this, "selected_city", "").isEmpty()
                && PreferenceUtils.getString(this, "session_id", "").isEmpty()) {
            loginFragment.setCity(city);
        }
    }

    /**
     * A login answer holding an application shows its rows (applied = true; false would show only
     * the apply button) with the answer's header, in place of the login form.
     */
    @Subscribe
    public void onLoginEvent(JsonWrapper event) {
        // A null json or a missing "loan_application" ignores the event, so login answers without
        // an application keep the login form.
        JSONObject application = event.json == null ? null : event.json.optJSONObject("loan_application");
        if (application == null) {
            return;
        }
        LoanApplicationFragment fragment = new LoanApplicationFragment();
        fragment.setApplicationJson(application);
        fragment.setHeaderJson(event.json.optJSONObject("header"));
        fragment.setApplied(true);
        // The answer may arrive after onSaveInstanceState; the fragment holds no state to lose.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void showToast(String text) {
        CommonUtils.showToast(this, text);
    }

    @Override
    public void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            // Skipped while finishing, because a dialog on a closing activity can fail to attach
            // to its window. Both buttons share one listener, which tells them apart by which.
            new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setPositiveButton("升级", listener)
                    .setNegativeButton("以后再说", listener)
                    .show();
        }
    }

    @Override
    public void showTip(String tip, boolean manual) {
        // Tips are shown only for manual checks, so automatic checks stay silent.
        if (manual) {
            showToast(tip);
        }
    }

    /**
     * A forced upgrade: no later button, and back or an outside touch does not close it.
     */
    @Override
    public void showOptionalDialog(String title, String message, DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setPositiveButton("升级", listener)
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void showOptionalTip(String tip, boolean manual) {
        // Same rule as showTip: only a manual check shows the toast.
        if (manual) {
            showToast(tip);
        }
    }
}
