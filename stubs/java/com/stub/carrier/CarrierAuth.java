/*
 * Stand-in for the mobile carrier's one-click sign-in service (a sign-in service is not rebuilt).
 * The device's number is the system property "carrier.phone"; with none, no token is given. A
 * token is handed to the app, and the carrier's server side (phoneForToken, which the account
 * server asks) tells the number behind it, once.
 */
package com.stub.carrier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CarrierAuth {
    public interface TokenListener {
        /** token is null when the device's number can't be had */
        void onGetToken(String token);
    }

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private CarrierAuth() {
    }

    public static CarrierAuth getInstance(Context context) {
        return new CarrierAuth();
    }

    public void getToken(String appId, String appKey, final TokenListener listener) {
        String phone = System.getProperty("carrier.phone", "");
        final String token = phone.isEmpty() ? null : UUID.randomUUID().toString();
        if (token != null) {
            TOKENS.put(token, phone);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetToken(token);
            }
        });
    }

    /** The number behind a token, or null; a token is good once. */
    public static String phoneForToken(String token) {
        return token == null ? null : TOKENS.remove(token);
    }
}
