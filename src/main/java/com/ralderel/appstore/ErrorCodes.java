package com.ralderel.appstore;

/**
 * Both overloads return 0 for every argument, including null.
 */
public class ErrorCodes {
    public static int a(Throwable o) {
        int code = 0;

        return code;
    }

    public static int a(String errorCode) {
        int code = 0;

        return code;
    }
}
