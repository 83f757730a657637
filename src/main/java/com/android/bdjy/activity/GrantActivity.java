/*
 * Gate screen that checks that storage, fine location, camera and phone-state permissions are all
 * held before moving on to WelcomeActivity, closing itself on the way. On Android 6.0 and later it
 * checks each permission at startup. If any is missing, it requests the whole set through
 * XPermissionUtils with request code 16, and the system's answer is forwarded back to that
 * library. A denial leads to a dialog that either opens the app's system settings page or asks
 * again, and cancelling either dialog simply finishes the screen.
 */
package com.android.bdjy.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.android.bdjy.R;
import com.andsync.xpermission.XPermissionUtils;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.ActivityUtil;

/**
 * 权限申请的页面
 */
public class GrantActivity extends AppCompatActivity {

    //上下文
    protected Context mContext;
    //检查权限
    private String[] mPermits = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
    //检查状态
    private boolean mIsGranted = false;


    /**
     * Below Android 6.0, permissions are granted at install time, so that branch skips any check
     * and goes straight to WelcomeActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant);
        mContext = this;

        //6.0以上检查授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The loop stops at the first missing permission, so mIsGranted ends true only when
            // every entry in mPermits is granted. For example, a denied camera permission leaves
            // it false and the phone-state check is never run.
            for (String permit : mPermits) {
                mIsGranted = hasPermission(mContext, permit);
                if (!mIsGranted)
                    break;
            }
            if (mIsGranted) {
                //有All权限后，跳转页面
                ActivityUtil.toActivityWithClose(mContext, WelcomeActivity.class);
            } else {
                //没有All权限，再次请求权限
                doMorePermission();
            }
        } else {
            //6.0以下跳转
            ActivityUtil.toActivityWithClose(mContext, WelcomeActivity.class);
        }
    }


    /**
     * 权限授权
     */
    public static boolean hasPermission(Context context, String permit) {
        // checkCallingOrSelfPermission also reports the app's own grant state, which is what is
        // tested here.
        return context.checkCallingOrSelfPermission(permit) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 多个权限授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the system's answer and request code to XPermissionUtils so it can be matched
        // with the request made in doMorePermission.
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 再次请求权限，并处理不再提醒时的事件
     */
    public void doMorePermission() {
        // The full permission list is requested, not only the missing entries. The same code 16 is
        // used again for the repeat request below.
        XPermissionUtils.requestPermissions(this, 16, mPermits, new XPermissionUtils.OnPermissionListener() {

            @Override
            public void onPermissionGranted() {
                ActivityUtil.toActivityWithClose(mContext, WelcomeActivity.class);
            }

            @Override
            public void onPermissionDenied(final String[] deniedPermissions, boolean alwaysDenied) {
                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                if (alwaysDenied) {
                    // Permanent denial: the system no longer shows its prompt. The message,
                    // formatted with the app name, offers the settings page instead, and the
                    // screen finishes whichever button is pressed.
                    Dialog.showMessage(mContext, String.format(getString(R.string.text_permit_dialog), mContext.getString(R.string.app_name)), getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The "package:" URI built from this app's package name selects which
                            // app's details page ACTION_APPLICATION_DETAILS_SETTINGS opens.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + mContext.getPackageName());
                            intent.setData(uri);
                            mContext.startActivity(intent);
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() { //关闭

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else {
                    // Ordinary denial: the settings-labelled button asks again for only the
                    // permissions that were denied, reusing code 16. Cancel finishes the screen.
                    Dialog.showMessage(mContext, getString(R.string.text_permit_regrant), getString(R.string.btn_setting), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            XPermissionUtils.requestPermissionsAgain(mContext, deniedPermissions, 16);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        });
    }
}
