/*
 * Keeps one Retrofit per base URL, all sharing one OkHttpClient built on first use with 20 s
 * timeouts; asynchronous callbacks are posted to the main looper.
 */
package com.sdk.leoapplication.model.remote.request;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 每个服务器地址一个 Retrofit，共用一个 OkHttpClient；回调在主线程
 */
public class RetrofitClient {
    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();
    private static OkHttpClient client;

    /**
     * synchronized guards both the map and the lazy client, so concurrent first calls build only
     * one of each.
     */
    public static synchronized Retrofit getInstance(String baseUrl) {
        Retrofit retrofit = RETROFITS.get(baseUrl);
        if (retrofit == null) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
            }
            Handler main = new Handler(Looper.getMainLooper());
            // Retrofit requires a base URL ending in '/', otherwise build() throws; main::post
            // makes every enqueue callback run on the main thread.
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor(main::post).build();
            RETROFITS.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
