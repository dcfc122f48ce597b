/*
 * Provides a view-id lookup shortcut and a click throttle shared by the whole process.
 */
package com.sdk.leoapplication.util;

import android.content.Context;

public class JJUtils {
    private static final long FAST_CLICK_TIME = 500;
    /**
     * Static and shared by every caller, so a click on one screen within 500 ms of a click on
     * another counts as fast.
     */
    private static long lastClickTime;

    public static int getIDResId(Context context, String name) {
        return ResourcesUtil.getViewId(context, name);
    }

    /**
     * 两次点击间隔小于 500 毫秒时视为连点
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // The time is recorded even when the click is reported as fast, so steady taps every 400
        // ms keep returning true after the first.
        boolean fast = time - lastClickTime < FAST_CLICK_TIME;
        lastClickTime = time;
        return fast;
    }
}
