package com.ralderel.appstore;

public class AppConstants2 {
    public static String firstValue;

    public static String secondValue;
}
