/*
 * Regex checks for form input; matches() requires the whole string to fit, so extra characters
 * fail.
 */
package com.ralderel.util;

public class ValidatorUtils {
    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /**
     * Exactly six digits: "012345" passes, "12345" and "1234567" fail.
     */
    public static boolean isSmsCode(String text) {
        return text != null && text.matches("\\d{6}");
    }
}
