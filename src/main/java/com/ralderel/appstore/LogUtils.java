/*
 * Static no-op sink. The calls shown ignore the returned int, so these bodies can change without
 * touching callers.
 */
package com.ralderel.appstore;

/**
 * The app's log calls. log and logError write nothing here and return 0 for every argument,
 * including null.
 */
public class LogUtils {
    public static int logError(Throwable error) {
        return 0;
    }

    public static int log(String message) {
        return 0;
    }
}
