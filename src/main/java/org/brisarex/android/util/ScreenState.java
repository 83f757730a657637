/*
 * Caches the display width and height, in pixels, from an activity's resources. initScreenSize
 * must run before the getters, which return 0 until then.
 */
package org.brisarex.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenState {

    private Activity activity;
    private int screenWidth;
    private int screenHeight;

    public ScreenState(Activity activity) {
        this.activity = activity;
    }

    /**
     * 读取屏幕的宽高（可在后台线程调用）
     */
    public void initScreenSize() {
        // The size is read once per call, so a later change needs another call to initScreenSize.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
