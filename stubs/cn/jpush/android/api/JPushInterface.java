// Stand-in for the JPush client SDK's JPushInterface, which cannot be had here: own code written
// from what the app calls. The id it gives is random and kept on the device; nothing is pushed.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "jpush.stub.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "jpush.stub.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "jpush.stub.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "jpush.stub.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "jpush.stub.extra.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "jpush.stub.extra.MESSAGE";
    public static final String EXTRA_EXTRA = "jpush.stub.extra.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "jpush.stub.extra.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "jpush.stub.extra.CONNECTION_CHANGE";

    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Gives this device a registration id (32 random hex chars) the first time, and starts push.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // Unlike the JPush SDK, whose id comes from its server after registration and is announced
        // by an ACTION_REGISTRATION_ID broadcast, this stub makes the id locally at once and
        // broadcasts nothing.
        prefs.edit().putString("registration_id", id).putBoolean("running", true).commit();
        if (debugMode) {
            android.util.Log.d("JPushStub", "registration id " + id);
        }
    }

    /**
     * The id kept by init, or "" before init.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    /**
     * True until init or resumePush starts push.
     */
    public static boolean isPushStopped(Context context) {
        return !prefs(context).getBoolean("running", false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("running", true).commit();
    }
}
