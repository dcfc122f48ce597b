/*
 * Looks up resource ids by name and type at runtime in the app's own package; each public method
 * passes a fixed resource type to getId.
 */
package com.sdk.leoapplication.util;

import android.content.Context;

/**
 * 按名称查找本应用包内的资源 id
 */
public class ResourcesUtil {
    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getMipmapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, so a misspelt name shows up later, for
        // example as a failed inflate or a null from findViewById.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
