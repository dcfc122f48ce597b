/*
 * Reports a named SDK event to the account server's sdk.event endpoint without blocking, adding
 * role fields and any extra fields to the public parameters. The result is only logged, never
 * passed back.
 */
package com.sdk.leoapplication.controller;

import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.bean.RoleParam;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.Retrofit2Client;
import com.sdk.leoapplication.util.LogUtil;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SDK 事件上报
 */
public class EventController {
    public static void postSdkEvent(String event, RoleParam roleParam, Map<String, String> extra) {
        // A fresh map each time, so the fields added below stay out of other requests.
        Map<String, String> params = SdkManager.getInstance().getPublicParams();
        params.put("event", event);
        if (roleParam != null) {
            // String.valueOf turns a null role id or level into the text "null" rather than
            // leaving the field out.
            params.put("role_id", String.valueOf(roleParam.getRoleId()));
            params.put("role_level", String.valueOf(roleParam.getRoleLevel()));
        }
        if (extra != null) {
            // extra is merged last, so its keys override public, event or role fields of the same
            // name.
            params.putAll(extra);
        }
        // enqueue returns at once; the callbacks later run on the main thread through
        // RetrofitClient's callback executor.
        Retrofit2Client.getInstance().create(Apis.class).postSdkEvent(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.d("postSdkEvent " + event + ": " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.w("postSdkEvent " + event + " failed: " + t);
            }
        });
    }
}
