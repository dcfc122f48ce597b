/*
 * Stores the Application passed to init; getTag returns its package name, or a fixed tag while
 * init hasn't run.
 */
package com.gz.lib;

import android.app.Application;

/**
 * 工具库入口：保存 Application，供日志等工具使用
 */
public final class GZUtils {
    private static Application sApp;

    private GZUtils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    static String getTag() {
        return sApp == null ? "GZUtils" : sApp.getPackageName();
    }
}
