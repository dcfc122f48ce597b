/*
 * Stand-in for the ByteDance AppLog analytics SDK (not served here; an ad-attribution SDK is not
 * rebuilt). It sends nothing: it keeps the config it was started with and records each call in
 * RECORD, and logs it through the config's logger, so that a run can see what was reported.
 */
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {
    public static final List<String> RECORD = Collections.synchronizedList(new ArrayList<>());
    private static InitConfig config;

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        record("init " + initConfig.appId + " " + initConfig.channel);
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    /** Records one call; GameReportHelper's events come through here too. */
    public static void record(String event) {
        RECORD.add(event);
        if (config != null && config.logger != null) {
            config.logger.log("AppLog " + event, null);
        }
    }
}
