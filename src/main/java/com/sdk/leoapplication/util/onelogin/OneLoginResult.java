/*
 * Receives one-click login results; both overloads do nothing, so callers override only the one
 * they use.
 */
package com.sdk.leoapplication.util.onelogin;

import org.json.JSONObject;

/**
 * 一键登录结果：2 成功（附服务器返回），1 失败；默认不处理
 */
public class OneLoginResult {
    public void onResult(int statusCode) {
    }

    public void onResult(int statusCode, JSONObject param) {
    }
}
