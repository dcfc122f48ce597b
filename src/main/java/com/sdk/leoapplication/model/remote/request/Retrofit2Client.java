/*
 * Returns the shared Retrofit for the SDK_URL base address, built once by RetrofitClient.
 */
package com.sdk.leoapplication.model.remote.request;

import com.sdk.leoapplication.ConstantUtil;

import retrofit2.Retrofit;

/**
 * SDK 主服务器 ConstantUtil.SDK_URL 的 Retrofit
 */
public class Retrofit2Client {
    public static Retrofit getInstance() {
        return RetrofitClient.getInstance(ConstantUtil.SDK_URL);
    }
}
