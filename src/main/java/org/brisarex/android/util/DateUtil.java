/*
 * Formats the current date and time as text, either with a caller's SimpleDateFormat pattern or as
 * yyyy-MM-dd.
 */
package org.brisarex.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 按格式取当前日期时间的文字，如 getCurDateStr("yyyy-MM-dd")
     */
    public static String getCurDateStr(String pattern) {
        // Uses the device default locale, so month and day names in the pattern follow it. An
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return getCurDateStr("yyyy-MM-dd");
    }
}
