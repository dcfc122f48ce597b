/*
 * Stand-in for the ByteDance Hume SDK (not served here), which reads the channel written into the
 * installed APK. No APK carries one here: the channel is the system property "hume.channel", and
 * none ("") unless that setting gives one.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {
    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return System.getProperty("hume.channel", "");
    }

    public static String getVersion() {
        return "stand-in";
    }
}
