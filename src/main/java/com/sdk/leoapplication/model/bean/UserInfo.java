/*
 * Wraps one JSONObject, replaced whole by setData, and reads or writes a few of its fields by
 * fixed keys.
 */
package com.sdk.leoapplication.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户，内容为登录接口返回的 data
 */
public class UserInfo {
    private JSONObject data = new JSONObject();

    public void setData(JSONObject data) {
        // Stores the reference, not a copy; every getter dereferences data, so it must not be set
        // to null.
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public String getIdNo() {
        // optString returns "" for a missing key, so an absent idno reads as empty.
        return data.optString("idno");
    }

    public void setIdNo(String idNo) {
        put("idno", idNo);
    }

    public String getPhone() {
        return data.optString("phone");
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public String getBind_phone_popup() {
        return data.optString("bind_phone_popup");
    }

    private void put(String key, String value) {
        try {
            // org.json removes the key when value is null instead of storing it.
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
