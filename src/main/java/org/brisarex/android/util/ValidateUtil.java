/*
 * Checks user input, given as a string or as the current text of an EditText, for emptiness, the
 * mainland mobile-number format, or digits only. Input is trimmed before matching, and null gives
 * false.
 */
package org.brisarex.android.util;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入校验工具
 */
public class ValidateUtil {

    /** 大陆手机号：11位，1开头，第二位3-9 */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /** 不带符号（+、-、空格、国家码等）的纯数字 */
    private static final Pattern UNSIGNED = Pattern.compile("^\\d+$");

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否为手机号码
     */
    public static boolean isMobileNumber(String mobile) {
        // Example: " 13812345678 " matches after trimming, but +8613812345678 and 12812345678
        // fail.
        return mobile != null && MOBILE_NUMBER.matcher(mobile.trim()).matches();
    }

    public static boolean isMobileNumber(EditText editText) {
        return isMobileNumber(editText.getText().toString());
    }

    /**
     * 手机号码是否只由数字组成（不带 +86、-、空格等符号）
     */
    public static boolean isMobileUnsigned(String mobile) {
        // Accepts digits of any length, so this checks for signs and spaces only and does not
        // check the number.
        return mobile != null && UNSIGNED.matcher(mobile.trim()).matches();
    }

    public static boolean isMobileUnsigned(EditText editText) {
        return isMobileUnsigned(editText.getText().toString());
    }
}
