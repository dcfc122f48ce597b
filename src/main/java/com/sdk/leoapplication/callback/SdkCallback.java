/*
 * Game-side receiver for SDK results, with and without a JSON payload.
 */
package com.sdk.leoapplication.callback;

import org.json.JSONObject;

public interface SdkCallback {
    void onSuccess();

    void onSuccess(JSONObject data);

    void onFail();

    void onFail(JSONObject data);
}
