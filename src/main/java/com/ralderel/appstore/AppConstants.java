/*
 * Process-wide mutable static settings: any class can read or reassign them, and values last only
 * as long as the process. appId, apiKey and the login fields stay null until something sets them.
 */
package com.ralderel.appstore;

public class AppConstants {
    /**
     * ApiClient's "app" parameter and the upgrade checker's app name.
     */
    public static String appName = "hjc";

    /**
     * Appended to the sorted parameters before hashing; the stubs/ server reads the same value
     * from its setting.
     */
    public static String signSecret = "hjc-local-secret";

    public static String appId;

    public static String apiKey;

    /**
     * The name and cellphone of the last login.
     */
    public static String loginName;

    public static String loginCellphone;
}
