/*
 * Puts an activity into immersive full screen by hiding the status bar and the navigation bar.
 */
package com.sdk.leoapplication.util;

import android.app.Activity;
import android.view.View;

public class MenuUtil {
    /** 隐藏底部虚拟按键，沉浸全屏 */
    public static void hideBottomUIMenu(Activity activity) {
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly and they hide again without
        // the flags being set again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
