package com.ralderel.appstore;

/**
 * log and logError return 0 for every argument, including null.
 */
public class ErrorCodes {
    public static int logError(Throwable o) {
        int code = 0;

        return code;
    }

    public static int log(String errorCode) {
        int code = 0;

        return code;
    }
}
