/*
 * Static helpers that build explicit intents for a target activity class and start them from any
 * Context. A String argument travels as the FROM extra, and an Intent argument contributes only
 * its extras. The WithClose variants start the new screen first and then finish the caller when it
 * is an Activity.
 */
package org.brisarex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转工具：String 参数放入 Intent 的 "from"，Intent 参数的 extras 一并带过去
 */
public class ActivityUtil {

    public static final String FROM = "from";

    public static void toActivity(Context context, Class<?> cls) {
        start(context, new Intent(context, cls));
    }

    public static void toActivity(Context context, Class<?> cls, String from) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(FROM, from);
        start(context, intent);
    }

    public static void toActivity(Context context, Class<?> cls, Intent data) {
        // Only the extras of data are copied into a fresh intent for cls; the target, action and
        // flags of data are not used.
        start(context, withExtras(context, cls, data));
    }

    /**
     * 跳转并关闭当前页面
     */
    public static void toActivityWithClose(Context context, Class<?> cls) {
        toActivity(context, cls);
        close(context);
    }

    public static void toActivityWithClose(Context context, Class<?> cls, Intent data) {
        toActivity(context, cls, data);
        close(context);
    }

    /**
     * Casts to Activity, so a non-Activity context throws ClassCastException here. The result
     * returns to that activity's onActivityResult.
     */
    public static void toActivityForResult(Context context, Class<?> cls, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, cls), requestCode);
    }

    public static void toActivityForResult(Context context, Class<?> cls, int requestCode, String from) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(FROM, from);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void toActivityForResult(Context context, Class<?> cls, String from, int requestCode) {
        toActivityForResult(context, cls, requestCode, from);
    }

    private static Intent withExtras(Context context, Class<?> cls, Intent data) {
        Intent intent = new Intent(context, cls);
        if (data != null) {
            intent.putExtras(data);
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application context,
            // needs a new task flag, or the platform throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void close(Context context) {
        // A non-Activity context cannot be finished, so the close step is skipped and the caller
        // stays open.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
