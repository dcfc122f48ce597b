/*
 * Writes debug and warning messages to Logcat under the single tag "LeoSdk".
 */
package com.sdk.leoapplication.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LeoSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
