/*
 * Base for the app's screens. It owns a CompositeSubscription from onCreate to onDestroy and
 * reports pause and resume to MobclickAgent. On every resume it runs the push registration
 * pipeline. saveRegistrationTime and isRegistrationExpired share the per-login-state preference
 * keys that hold the last registration time. The storage-permission flow starts in
 * checkStoragePermissionAndSave and can end in onRequestPermissionsResult; both use request code
 * 9892 and finish by saving the QR image to the gallery.
 */
package com.ralderel.appstore;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralderel.hjc.network.ApiClient;
import com.ralderel.util.CommonUtils;
import com.ralderel.util.DialogUtils;
import com.ralderel.util.PreferenceUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Base activity providing toolbar setup, push registration and WeChat account helpers.
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity {
  /**
   * Protected so subclasses can add their subscriptions. onDestroy cancels everything it holds.
   */
  protected CompositeSubscription subscription;

  /**
   * Runs on every resume. The pipeline below decides whether a server call is actually made, so
   * calling this often is expected.
   */
  private void resumePushRegistration() {
    // Push delivery is resumed, if stopped, before the registration id is read.
    if (JPushInterface.isPushStopped(getApplicationContext())) {
      JPushInterface.resumePush(getApplicationContext());
    }

    // An empty string means no login. It selects the timestamp key and decides whether session_id
    // is sent.
    final String sessionId = PreferenceUtils.getString(this, "session_id", "");
    // Each login state keeps its own timestamp. A change of state is judged against that state's
    // last registration, not the other's.
    final String registerIdLastKey = sessionId.isEmpty() ? "push_register_id_last" : "login_push_register_id_last";
    // Sends the registration id to the server at most once an hour per login state.
    Observable.just(JPushInterface.getRegistrationID(getApplicationContext()))
      .filter(NonEmptyFilter.getInstance())
      .filter(RegistrationExpiredFilter.create(this, registerIdLastKey))
      .map(PushParamsFunc.create(this, sessionId))
      .flatMap(PushRegisterFunc.create(this))
      .subscribe(PushRegisteredAction.create(this, registerIdLastKey), ErrorAction.getInstance());
  }

  Observable registerPush(HashMap pushParams) {
    // Wraps ApiClient.pushRegister with this activity as the context.
    return ApiClient.pushRegister(this, pushParams);
  }

  static Boolean isNotEmpty(String str) {
    // TextUtils.isEmpty treats null and "" alike, so both give false. The result is boxed.
    return !TextUtils.isEmpty(str);
  }

  /**
   * session_id is added only when non-empty. An empty session id sends an anonymous registration
   * identified by device_guid.
   */
  HashMap buildPushParams(String sessionId, String pushRegistrationId) {
    LogUtils.log("[JPush] Registration id " + pushRegistrationId);
    HashMap params = CommonUtils.buildMap(
      "channel_id", pushRegistrationId,
      "channel_type", "jpush",
      "device_guid", ((HaojieApplication) getApplication()).deviceId);
    if (!sessionId.isEmpty()) {
      params.put("session_id", sessionId);
    }
    return params;
  }

  /**
   * Uses request code 9892, the same code onRequestPermissionsResult checks before saving the QR
   * code.
   */
  void requestStoragePermission(DialogInterface dialog, int which) {
    // Dismissing first closes the dialog before the system prompt appears. The which argument is
    // not used.
    dialog.dismiss();
    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 9892);
  }

  void onBackClick(View v) {
    finish();
  }

  /**
   * Stores the current time under key, as epoch milliseconds in string form, for
   * isRegistrationExpired to read back.
   */
  void saveRegistrationTime(String key, JSONObject json) {
    // Writing this restarts the one-hour window that isRegistrationExpired checks for the same
    // key.
    PreferenceUtils.putString(this, key, String.valueOf(System.currentTimeMillis()));
  }

  /**
   * True once more than one hour (3,600,000 ms) has passed. A missing entry reads as "0", so the
   * first call is always expired. A stored value that is not a number throws
   * NumberFormatException.
   */
  Boolean isRegistrationExpired(String key, String pushRegistrationId) {
    long lastRegisterTimestamp = Long.parseLong(PreferenceUtils.getString(this, key, "0"));
    // Example: stored 1,000,000 and now 4,600,001 give a difference of 3,600,001, which is over
    // 3,600,000, so it is expired. Exactly one hour is not yet expired. A clock set back makes the
    // difference negative, so the entry stays unexpired.
    return System.currentTimeMillis() - lastRegisterTimestamp > TimeUnit.HOURS.toMillis(1);
  }

  /**
   * Handle Throwable.
   */
  static void logError(Throwable e) {
    LogUtils.logError(e);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Created here so subclasses that call super.onCreate first can add to it right away.
    subscription = new CompositeSubscription();
  }

  @Override
  protected void onDestroy() {
    // Null only if onCreate never reached the point where the field is set.
    if (subscription != null) {
      // After unsubscribe, a CompositeSubscription also unsubscribes anything added to it later.
      subscription.unsubscribe();
    }

    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the onResume call so the analytics agent sees each visible period.
    com.umeng.analytics.MobclickAgent.onPause(this);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Saves only for request 9892 with the first result granted. An empty result array means the
    // request was interrupted, so nothing is saved.
    if (requestCode == 9892 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      saveWeixinQrCode();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    com.umeng.analytics.MobclickAgent.onResume(this);

    // Placed after super.onResume so registration is rechecked each time the screen returns.
    resumePushRegistration();
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    // Also copies the title into the custom toolbar view.
    setToolbarTitle(title);
  }

  /**
   * Does nothing for an empty title, or when the layout lacks the toolbar or its title view.
   */
  public void setToolbarTitle(CharSequence title) {
    if (!TextUtils.isEmpty(title)) {
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      if (toolbar != null) {
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
        if (toolbarTitle != null) {
          toolbarTitle.setText(title);
        }
      }
    }
  }

  protected void setupToolbar(String title, boolean hasBack) {
    // The back view gets a BackClickListener built for this activity. setupToolbarWithBack lets a
    // caller pass a different listener instead.
    setupToolbarWithBack(title, hasBack, BackClickListener.create(this));
  }

  /**
   * Unlike setToolbarTitle, this requires the layout to have a toolbar containing a back view.
   * Without one it throws NullPointerException.
   */
  protected void setupToolbarWithBack(String title, boolean hasBack, View.OnClickListener listener) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setStatusBarColor exists only from API 21.
      getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    View backBtn = toolbar.findViewById(R.id.back);
    if (hasBack) {
      backBtn.setOnClickListener(listener);
      backBtn.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the space the button takes in the layout.
      backBtn.setVisibility(View.INVISIBLE);
    }
    // The title goes through setToolbarTitle, so an empty title leaves the toolbar text unchanged.
    setToolbarTitle(title);
  }

  public void copyWeixinAccount() {
    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip label is null, and the clip holds only the account text from R.string.weixin.
    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.weixin)));
    CommonUtils.showToast(this, "复制公众号\"" + getString(R.string.weixin) + "\"成功");
  }

  public void saveWeixinQrCode() {
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_weixin);
    String title = getString(R.string.weixin) + "公众号";
    String description = getString(R.string.weixin) + "公众号二维码";
    // Writes the decoded bitmap into the shared image store under the given title and description.
    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, description);
    CommonUtils.showToast(this, "保存成功");
  }

  /**
   * A granted permission saves at once. Otherwise it shows a confirm dialog first or requests code
   * 9892 directly; a grant then arrives through onRequestPermissionsResult.
   */
  public void checkStoragePermissionAndSave() {
    int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
      saveWeixinQrCode();
    } else {
      // This is true after the user has declined once without choosing not to be asked again. The
      // dialog's button then makes the request through DialogClickListener.
      if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        DialogUtils.createConfirmDialog(this, "是否允许访问相册", null, "允许",
          DialogClickListener.create(this)).show();
      } else {
        android.support.v4.app.ActivityCompat.requestPermissions(
          this,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          9892);
      }
    }
  }

}
