/*
 * Wraps one private SharedPreferences file for string reads and writes; each call to init builds a
 * new wrapper bound to the application context.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.leoapplication.ConstantUtil;

/**
 * 本地存储，保存在 ConstantUtil.LOCAL_STORAGE_NAME
 */
public class SpUtil {
    private final SharedPreferences sp;

    private SpUtil(Context context) {
        sp = context.getSharedPreferences(ConstantUtil.LOCAL_STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtil init(Context context) {
        // Uses the application context so that the wrapper holds no Activity.
        return new SpUtil(context.getApplicationContext());
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
