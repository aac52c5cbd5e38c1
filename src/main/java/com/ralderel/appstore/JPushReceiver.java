/*
 * Handles JPush broadcasts. onReceive logs the action along with a readable dump of the extras
 * built by formatExtras, then logs the registration id, custom message or notification id
 * depending on the action. Only the notification-opened action does more: openMainFromPush starts
 * MainActivity. Any other action is only logged.
 */
package com.ralderel.appstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Builds one "\nkey:..., value:..." line per extra, reading the notification id as an int and
     * the connection change as a boolean. The EXTRA_EXTRA JSON is expanded to one line per inner
     * key, so {"a":"1"} adds "value: [a - 1]"; an empty string is only logged, and bad JSON is
     * logged while the remaining keys still go into the dump.
     */
    private static String formatExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    LogUtils.log("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtils.logError(e);
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * The message is only logged; the main screen opens the same way whatever the notification
     * carried.
     */
    private void openMainFromPush(Context context, String msg) {
        LogUtils.log("[JPush] process msg: " + msg);

        Intent intent = new Intent(context, MainActivity.class);
        // A receiver context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.log("[JPushReceiver] onReceive - " + intent.getAction()
                + ", extras: " + formatExtras(bundle));
        LogUtils.log(bundle.toString());

        String action = intent.getAction();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            LogUtils.log("[JPush] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            LogUtils.log("[JPush] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            LogUtils.log("[JPush] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            LogUtils.log("[JPush] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            LogUtils.log("[JPush] 用户点击打开了通知");

            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            LogUtils.log("[JPush] 接收到推送下来的自定义消息: " + msg);

            // 转跳主界面
            openMainFromPush(context, msg);
        }
    }
}
