/*
 * Reads the device identifier with the API suited to the SDK level and never returns null. Android
 * O and later try getImei, then getMeid. Older versions use getDeviceId, and a SecurityException
 * from a missing permission yields an empty string.
 */
package com.android.bdjy.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机信息
 */
public class PhoneInfoUtils {

    /**
     * 取IMEI（GSM）或MEID（CDMA）；没有权限或取不到时返回空串
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImeiOrMeid(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If getSystemService gives null, the result is an empty string.
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    id = tm.getImei();
                    if (id == null || id.length() == 0) {
                        id = tm.getMeid();
                    }
                } else {
                    id = tm.getDeviceId();
                }
            }
        } catch (SecurityException e) {
            id = null;
        }
        return id == null ? "" : id;
    }
}
