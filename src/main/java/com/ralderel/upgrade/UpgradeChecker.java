/*
 * Asks a server whether a newer app version exists and drives the resulting UI. checkIfDue starts
 * a background check only when none is running and the interval since the stored timestamp has
 * passed; checkInBackground starts one unconditionally. checkUpgrade signs a query, fetches the
 * JSON reply, and handleResponse picks a tip or a dialog. Every UI call is posted to a handler
 * created on the constructing thread and then forwarded to the callback; a confirmed dialog leads
 * to openLink, which downloads the APK or opens the link in a viewer.
 */
package com.ralderel.upgrade;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeChecker implements UpgradeCallback {

	private Context context;
	private String appName;
	private String versionName;
	private String channel;
	private String serverUrl;
	private int versionCode;
	private String secret;

	/**
	 * Check interval in milliseconds; the constructor takes minutes, so 30 becomes 30 * 60 * 1000
	 * = 1,800,000.
	 */
	private long intervalMillis;
	/**
	 * Static and shared by all instances; the getters fall back to built-in texts while these are
	 * empty.
	 */
	private static String updateMessage;
	private static String latestMessage;
	private static String networkErrorMessage;

	/**
	 * Created in the constructor without a looper argument, so it posts to the constructing
	 * thread's looper, and that thread must have one.
	 */
	private Handler handler;

	/**
	 * Target of all show tasks; while it is null, every UI message is dropped.
	 */
	UpgradeCallback callback;
	private static boolean debugEnabled = true;
	/**
	 * Volatile because it is set on the caller's thread and cleared on the worker thread by
	 * UpgradeCheckTask.
	 */
	volatile boolean checking;

	public UpgradeChecker(Context context, String appName, String versionName,
			int versionCode, long interval, String serverUrl) {
		if (context == null)
			throw new IllegalArgumentException("invalid argument: context is null.");
		this.context = context;

		if (TextUtils.isEmpty(appName))
			throw new IllegalArgumentException("invalid argument: app name is empty.");
		this.appName = appName;

		if (TextUtils.isEmpty(versionName))
			throw new IllegalArgumentException("invalid argument: version name is empty.");
		this.versionName = versionName;

		if (versionCode <= 0)
			throw new IllegalArgumentException("invalid argument: version code should be positive.");
		this.versionCode = versionCode;

		if (interval <= 0)
			throw new IllegalArgumentException("invalid argument: check interval should be positive.");
		this.intervalMillis = interval * 60 * 1000;

		if (TextUtils.isEmpty(serverUrl))
			throw new IllegalArgumentException("invalid argument: server url is empty.");
		this.serverUrl = serverUrl;

		// Binds to the current thread, so callback calls later run here even though checks run on
		// other threads.
		this.handler = new Handler();
		log("init upgrade checker for app " + appName + " interval " + interval + " minutes");
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setCallback(UpgradeCallback callback) {
		this.callback = callback;
	}

	public static String getUpdateMessage() {
		// 有新版本可用
		return TextUtils.isEmpty(updateMessage) ? "有新版本可用" : updateMessage;
	}

	public static String getLatestMessage() {
		// 已经是最新版本了
		return TextUtils.isEmpty(latestMessage) ? "已经是最新版本了" : latestMessage;
	}

	public static String getNetworkErrorMessage() {
		// 网络不给力
		return TextUtils.isEmpty(networkErrorMessage) ? "网络不给力" : networkErrorMessage;
	}

	/**
	 * The stored timestamp defaults to 0, so the first call for an app name is always due.
	 * Example: with a 30-minute interval and a check stored 10 minutes ago, the difference is
	 * 600,000 ms, below 1,800,000, and the call returns.
	 */
	public void checkIfDue() {
		if (checking) {
			log("last check is processing, abort this request.");
			return;
		}

		long last = UpgradePreferences.getLong(context, appName);

		if (System.currentTimeMillis() - last < this.intervalMillis)
			return;

		// Set before the thread starts, so a second call arriving meanwhile aborts;
		// UpgradeCheckTask clears it.
		checking = true;
		new Thread(new UpgradeCheckTask(this)).start();
	}

	/**
	 * Bypasses both the interval and the checking flag, so it can overlap a periodic check.
	 */
	public void checkInBackground() {
		new Thread(new ManualUpgradeCheckTask(this)).start();
	}

	/**
	 * A nonzero return_code or a missing data object gives a network-error tip, and need_update
	 * false gives the up-to-date tip. Otherwise the description's literal backslash-n sequences
	 * become line breaks and an update dialog is shown.
	 */
	private void handleResponse(String response, boolean manual)
			throws JSONException {
		JSONObject json = new JSONObject(response);
		if (debugEnabled)
			log(response);
		int returnCode = json.optInt("return_code");
		if (returnCode != 0) {
			log("server return code is " + returnCode);
			log("server response: " + json.toString());
			showOptionalTip(getNetworkErrorMessage(), manual);
		} else {
			JSONObject data = json.optJSONObject("data");
			if (data == null) {
				log("server return data is null");
				showOptionalTip(getNetworkErrorMessage(), manual);
			} else {
				boolean need = data.optBoolean("need_update", false);
				if (!need) {
					log("no need to upgrade.");
					showTip(getLatestMessage(), manual);
					return;
				}
				boolean force = data.optBoolean("force_update", false);
				String link = data.optString("app_link");
				String desc = data.optString("description").replaceAll("\\\\n",
						"\n");
				DownloadConfirmListener listener = new DownloadConfirmListener(
						this, link);
				String message = getUpdateMessage();
				// A forced update deletes the stored timestamp so the next checkIfDue runs at
				// once, and uses a listener that downloads on any button; an optional update
				// downloads only on the positive button.
				if (force) {
					UpgradePreferences.remove(context, appName);
					showOptionalDialog(message, desc, listener);
				} else
					showDialog(message, desc, new UpgradeChoiceListener(this,
							link));
			}
		}
	}

	/**
	 * Runs on a worker thread. The timestamp is stored before the request, so a failed check still
	 * postpones the next periodic one by a full interval. Lines are concatenated without
	 * separators before parsing. Network and parse errors are caught here and shown as
	 * network-error tips; only closing the reader can throw out.
	 */
	void checkUpgrade(boolean manual) throws IOException {
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		log("start to check upgrade ...");
		UpgradePreferences.putLong(context, appName,
				System.currentTimeMillis());
		String url = this.serverUrl + "?" + this.buildQuery();
		log("request url: " + url);
		try {
			conn = (HttpURLConnection) (new URL(url).openConnection());
			// Both timeouts are 60,000 ms.
			conn.setConnectTimeout(1000 * 60);
			conn.setReadTimeout(1000 * 60);
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			String response = builder.toString();
			handleResponse(response, manual);
		} catch (Exception e) {
			log("error: " + e.getMessage());
			showOptionalTip(getNetworkErrorMessage(), manual);
		} finally {
			if (reader != null)
				reader.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String md5Hex(String src) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bs = md5.digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bs.length; i++) {
				int v = bs[i] & 0xFF;
				// OR-ing with 0x100 forces three hex digits so the substring keeps a zero-padded
				// pair: byte 0x0A gives 0x10A, then "10a", then "0a".
				String s = Integer.toHexString(v | 0x100).substring(1, 3);
				sb.append(s);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void log(String text) {
		if (debugEnabled)
			Log.d("UCK", text);
	}

	/**
	 * The TreeMap orders parameters by key, so the signature and the query share one order:
	 * app_name, channel when set, platform, platform_version, version_code, version_name.
	 */
	private String buildQuery() throws UnsupportedEncodingException {
		TreeMap<String, String> dict = new TreeMap<String, String>();
		dict.put("app_name", appName);
		dict.put("version_name", versionName);
		dict.put("version_code", Integer.toString(versionCode));
		dict.put("platform", "0");
		dict.put("platform_version", Build.VERSION.RELEASE);

		if (!TextUtils.isEmpty(this.channel))
			dict.put("channel", this.channel);

		// calculate sn
		StringBuilder sb = new StringBuilder();
		// sn is the MD5 hex of each key followed directly by its raw value, all concatenated in
		// key order, then the secret.
		for (String key : dict.keySet()) {
			sb.append(key).append(dict.get(key));
		}
		sb.append(secret);
		String sn = md5Hex(sb.toString());

		// Values are URL-encoded only in the query, not in the signed string.
		sb = new StringBuilder();
		for (String key : dict.keySet()) {
			sb.append("&").append(key).append("=")
					.append(URLEncoder.encode(dict.get(key), "utf-8"));
		}
		sb.append("&sn=").append(sn);

		// Every pair was prefixed with "&", so dropping the first character leaves
		// "app_name=...&...&sn=...".
		return sb.substring(1);
	}

	/**
	 * On API level 9 and above the file is fetched through DownloadManager; older devices get an
	 * ACTION_VIEW intent for the link.
	 */
	final void openLink(String appLink) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			downloadApk(appLink);
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
			context.startActivity(intent);
		}
	}

	/**
	 * Falls back to the appName passed to the constructor if the label lookup fails.
	 */
	private String getAppLabel() {
		String name;
		try {
			PackageManager pm = context.getApplicationContext()
					.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					0);
			name = pm.getApplicationLabel(ai).toString();
		} catch (Exception e) {
			name = this.appName;
		}
		return name;
	}

	/**
	 * Saves to the app's external downloads folder as appName plus the current millis plus ".apk",
	 * so successive downloads get distinct names. Any failure, such as a missing download service,
	 * falls back to opening the link in a viewer.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void downloadApk(String appLink) {
		try {
			DownloadManager mgr = (DownloadManager) this.context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appLink));
			request.setDestinationInExternalFilesDir(context
					.getApplicationContext(), Environment.DIRECTORY_DOWNLOADS,
					appName + System.currentTimeMillis() + ".apk");
			request.setTitle(getAppLabel());
			// The completed-notification visibility constant needs API level 11.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			long downloadId = mgr.enqueue(request);
			// The receiver is given the enqueued id and registered on this context for
			// download-complete broadcasts.
			BroadcastReceiver receiver = new DownloadCompleteReceiver(downloadId);
			this.context.registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			// 开始下载...
			showToast("开始下载...");

		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
			context.startActivity(intent);
		}
	}

	/**
	 * The UpgradeCallback methods here post a task to the handler, so the real callback always
	 * runs on the handler's thread; nothing is posted while callback is null.
	 */
	@Override
	public void showToast(String message) {
		if (this.callback != null) {
			handler.post(new ShowToastTask(this, message));
		}
	}

	@Override
	public void showTip(String tip, boolean manual) {
		if (this.callback != null) {
			handler.post(new ShowTipTask(this, tip, manual));
		}
	}

	@Override
	public void showOptionalTip(String tip, boolean manual) {
		if (this.callback != null) {
			handler.post(new ShowOptionalTipTask(this, tip, manual));
		}
	}

	@Override
	public void showDialog(String title, String desc,
			DialogInterface.OnClickListener listener) {
		if (this.callback != null) {
			handler.post(new ShowDialogTask(this, title, desc, listener));
		}
	}

	@Override
	public void showOptionalDialog(String title, String desc,
			DialogInterface.OnClickListener listener) {
		if (this.callback != null) {
			handler.post(new ShowOptionalDialogTask(this, title, desc, listener));
		}
	}
}
