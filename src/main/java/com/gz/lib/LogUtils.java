/*
 * Writes debug and warning logs under the tag from GZUtils, joining any number of values with
 * spaces, and logs JSON objects indented.
 */
package com.gz.lib;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志工具：任意个数的值以空格拼接输出
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void d(Object... contents) {
        Log.d(GZUtils.getTag(), join(contents));
    }

    public static void w(Object... contents) {
        Log.w(GZUtils.getTag(), join(contents));
    }

    public static void json(JSONObject json) {
        try {
            // Indents nested levels by 2 spaces; a null object logs the text "null" instead of
            // throwing.
            Log.d(GZUtils.getTag(), json == null ? "null" : json.toString(2));
        } catch (JSONException e) {
            Log.w(GZUtils.getTag(), e);
        }
    }

    /**
     * Each value is appended by StringBuilder.append, so null becomes "null"; e.g. d("code", 3,
     * null) logs "code 3 null".
     */
    private static String join(Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(content);
        }
        return sb.toString();
    }
}
