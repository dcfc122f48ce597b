/*
 * Runs carrier one-click login in two steps. requestToken asks CarrierAuth for a token for this
 * device's number, using the OL app id and key. login then sends that token to
 * HttpClientUtils.oneLogin. The outcome goes to OneLoginResult: code 2 with the server JSON on
 * success. Code 1 with no data follows an empty token, a server refusal, or a failed request.
 */
package com.sdk.leoapplication.util.onelogin;

import android.app.Activity;
import android.text.TextUtils;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.stub.carrier.CarrierAuth;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 一键登录：向运营商取本机号码的 token，再到账号服务器换取登录数据
 */
public class OneLoginUtils {
    private final Activity activity;
    private final OneLoginResult result;

    public OneLoginUtils(Activity activity, OneLoginResult result) {
        this.activity = activity;
        this.result = result;
    }

    public void requestToken() {
        CarrierAuth.getInstance(activity).getToken(ConstantUtil.APP_ID_OL, ConstantUtil.APP_KEY_OL, new CarrierAuth.TokenListener() {
            @Override
            public void onGetToken(String token) {
                // An empty or null token means no number was available, so the server step is
                // skipped.
                if (TextUtils.isEmpty(token)) {
                    LogUtil.d("one login: no number");
                    result.onResult(1);
                } else {
                    login(token);
                }
            }
        });
    }

    private void login(String token) {
        HttpClientUtils.getInstance().oneLogin(token, new HttpClientUtils.JsonCallback() {
            // Only the success branch passes the response JSON on; the refused and failed branches
            // report the bare code 1.
            @Override
            public void onSuccess(JSONObject json) {
                result.onResult(2, json);
            }

            @Override
            public void onRefused(JSONObject json) {
                LogUtil.d("one login refused: " + json.optString("message"));
                result.onResult(1);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("one login failed: " + t);
                result.onResult(1);
            }
        });
    }
}
