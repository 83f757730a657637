/*
 * Writes debug and info messages to the Android log under one fixed tag, so callers pass only the
 * message.
 */
package org.brisarex.android.util;

/**
 * 不需要标签的日志输出
 */
public class Log {

    private static final String TAG = "brisarex";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null rather than failing.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }
}
