/*
 * Immutable message naming a target screen by dist, with optional JSON text; the one-argument
 * constructor leaves jsonData null.
 */
package com.sdk.leoapplication.bean.event;

/**
 * 切换 BaseActivity 中的界面
 */
public class SwitchFragmentMessage {
    private final String dist;
    private final String jsonData;

    public SwitchFragmentMessage(String dist) {
        this(dist, null);
    }

    public SwitchFragmentMessage(String dist, String jsonData) {
        this.dist = dist;
        this.jsonData = jsonData;
    }

    public String getDist() {
        return dist;
    }

    public String getJsonData() {
        return jsonData;
    }
}
