package com.ralderel.appstore;

/**
 * log and logError return 0 for every argument, including null.
 */
public class ErrorCodes {
    public static int logError(Throwable o) {
        return 0;
    }

    public static int log(String errorCode) {
        return 0;
    }
}
