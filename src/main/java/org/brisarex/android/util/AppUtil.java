/*
 * Static helpers for the window's status bar color and the installed versionCode.
 */
package org.brisarex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 应用工具
 */
public class AppUtil {

    /**
     * 设置状态栏颜色（Android 5.0 以上）
     *
     * @param colorRes 颜色资源id
     */
    @SuppressWarnings("deprecation")
    public static void initSystemBar(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent-status flag is cleared and the system-bar-background flag is added
            // so that the color set next is actually painted. Below API 21 the method does
            // nothing.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * 应用的版本号（versionCode），取不到时为0
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields 0, the same value as a real versionCode of 0.
            return 0;
        }
    }
}
