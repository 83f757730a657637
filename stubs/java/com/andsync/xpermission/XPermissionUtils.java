/*
 * Stand-in for com.andsync.xpermission.XPermissionUtils (AndSync/XPermissionUtils, the runtime-permission
 * helper library), which no package registry here serves. Only the members the app calls
 * (GrantActivity), done over the platform's runtime-permission calls.
 */
package com.andsync.xpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class XPermissionUtils {

    private static int mRequestCode = -1;
    private static OnPermissionListener mOnPermissionListener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        /**
         * @param deniedPermissions 被拒绝的权限
         * @param alwaysDenied      有权限被勾选了"不再询问"（不能再弹出申请框）
         */
        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }

    /**
     * 申请权限：都已授予时直接回调 onPermissionGranted，否则弹出系统申请框，结果在 onRequestPermissionsResult 中回调
     */
    public static void requestPermissions(Context context, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an Activity");
        }
        mOnPermissionListener = listener;
        List<String> denied = getDeniedPermissions(context, permissions);
        if (denied.isEmpty()) {
            mRequestCode = -1;
            if (listener != null) {
                listener.onPermissionGranted();
            }
        } else {
            mRequestCode = requestCode;
            ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /**
     * 再次申请（被拒绝但未勾选"不再询问"时），沿用上次的监听
     */
    public static void requestPermissionsAgain(Context context, String[] permissions, int requestCode) {
        if (context instanceof Activity) {
            mRequestCode = requestCode;
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    /**
     * 在 Activity.onRequestPermissionsResult 中调用
     */
    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        //申请被打断时两个数组为空，不回调
        if (mRequestCode == -1 || requestCode != mRequestCode || mOnPermissionListener == null
                || permissions.length == 0) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        boolean alwaysDenied = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i])) {
                    alwaysDenied = true;
                }
            }
        }
        if (denied.isEmpty()) {
            mOnPermissionListener.onPermissionGranted();
        } else {
            mOnPermissionListener.onPermissionDenied(denied.toArray(new String[denied.size()]), alwaysDenied);
        }
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
