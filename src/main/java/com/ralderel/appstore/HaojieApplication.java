/*
 * Sets up process-wide state before any activity runs. onCreate first fills static configuration
 * from resources (preference file name, API base URL, app id and key), so later PreferenceUtils
 * and ApiClient calls, including those in resolveDeviceId, see these values. It then creates the
 * shared LocationHelper, settles deviceId, and starts analytics and push.
 */
package com.ralderel.appstore;

import android.app.Application;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.ralderel.hjc.network.ApiClient;
import com.ralderel.location.LocationHelper;
import com.ralderel.util.ChannelUtils;
import com.ralderel.util.PreferenceUtils;

import java.util.UUID;

public class HaojieApplication extends Application {

    public LocationHelper locationHelper;

    public String deviceId;

    /**
     * Prefers the Android id; otherwise reuses the value stored under "deviceId" so the id stays
     * the same across launches, and only when none is stored creates one. A UUID without dashes
     * has 32 hex digits, of which the first 16 are kept and saved.
     */
    private String resolveDeviceId() {
        String androidId = DeviceInfo.getAndroidId(this);
        if (!TextUtils.isEmpty(androidId)) {
            LogUtils.log("android id " + androidId);
        } else {
            // 尝试从缓存中取
            androidId = PreferenceUtils.getString(this, "deviceId", "");
            if (androidId.isEmpty()) {
                // 随机生成
                androidId = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
                PreferenceUtils.putString(this, "deviceId", androidId);
            }
            LogUtils.log("android id (uuid) " + androidId);
        }
        return androidId;
    }

    private void initPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    private void initAnalytics() {
        String analyticsKey = getString(R.string.umeng_key);
        String channel = ChannelUtils.getChannel(getApplicationContext(), "examplevendor");

        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplicationContext(), analyticsKey, channel));

        MobclickAgent.setDebugMode(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PreferenceUtils.fileName = "PREFERENCE_FILE_NAME";
        // The host resource plus "/api/" becomes the prefix for ApiClient requests.
        ApiClient.baseUrl = getString(R.string.host) + "/api/";
        AppConstants.appId = getString(R.string.app_id);
        AppConstants.apiKey = getString(R.string.api_key);

        locationHelper = new LocationHelper(this);

        // 初始化设备ID
        deviceId = resolveDeviceId();

        initAnalytics();
        initPush();
    }
}
