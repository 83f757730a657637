/*
 * Keeps one app-wide list of open activities so that all of them can be finished at once, for
 * example on logout. onCreate stores the running instance for getInstance; activities register
 * through addActivity and leave through removeActivity, and closeAllActivity finishes each one
 * still running and empties the list.
 */
package com.android.bdjy;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口，保存打开的Activity，用于退出登录时全部关闭
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private List<Activity> mActivityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        // The same activity is never listed twice, so repeated adds are harmless.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void closeAllActivity() {
        // The loop walks a copy, so removals made while activities finish cannot disturb it.
        for (Activity activity : new ArrayList<Activity>(mActivityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
    }
}
