/*
 * Reads the game config and channel config JSON from the app's assets, caching each parsed file,
 * with runtime values from saveSdkConfig taking precedence. getPublicParams combines these into
 * the field map sent with each account-server request. Assets are opened through SDK's
 * Application, so SDK.attachBaseContext must run first.
 */
package com.sdk.leoapplication;

import com.sdk.leoapplication.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏配置（assets/357pk_game.json）与渠道配置（assets/357pk_channel.json）
 */
public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    /** 运行时保存的配置，优先于 assets 中的配置 */
    private static final Map<String, String> SAVED_CONFIG = new ConcurrentHashMap<>();
    /** assets 中的配置文件，每个只读一次 */
    private static final Map<String, JSONObject> ASSET_CONFIG = new ConcurrentHashMap<>();
    private boolean tokenFlag;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public static JSONObject getSdkConfig() {
        return readAssetJson(ConstantUtil.SDK_CONFIG_NAME);
    }

    public static String readSdkConfig(String key) {
        return readSdkConfig(key, "");
    }

    public static String readSdkConfig(String key, String defValue) {
        // A saved value wins even if empty; otherwise the asset value, or defValue when the key is
        // absent. E.g. after saveSdkConfig("k", "") readSdkConfig("k", "x") returns "".
        String saved = SAVED_CONFIG.get(key);
        return saved != null ? saved : getSdkConfig().optString(key, defValue);
    }

    public static void saveSdkConfig(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so a null here throws
        // NullPointerException.
        SAVED_CONFIG.put(key, value);
    }

    public static String readChannelConfig(String key) {
        // A missing key gives "" from optString.
        return readAssetJson(ConstantUtil.SDK_CHANNEL_NAME).optString(key);
    }

    /** 渠道号：优先用运行时保存的（如安装包中读出的），否则用渠道配置 */
    public static String readAdCode() {
        String saved = SAVED_CONFIG.get(ConstantUtil.SDK_CHANNEL_ID);
        return saved != null ? saved : readChannelConfig(ConstantUtil.SDK_CHANNEL_ID);
    }

    private static JSONObject readAssetJson(String name) {
        // Only successful parses are cached; a failed read returns a new empty object and the file
        // is read again on the next call.
        JSONObject cached = ASSET_CONFIG.get(name);
        if (cached != null) {
            return cached;
        }
        // try-with-resources closes the asset stream on success and on failure.
        try (InputStream in = SDK.getInstance().getApplication().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole file is buffered before UTF-8 decoding, so a multi-byte character split
            // across two 4096-byte reads stays intact.
            JSONObject json = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
            ASSET_CONFIG.put(name, json);
            return json;
        } catch (IOException | JSONException e) {
            LogUtil.w("read " + name + " failed: " + e);
            return new JSONObject();
        }
    }

    public boolean isTokenFlag() {
        return tokenFlag;
    }

    public void setTokenFlag(boolean tokenFlag) {
        this.tokenFlag = tokenFlag;
    }

    /** 每个请求都带的公共参数 */
    public Map<String, String> getPublicParams() {
        // A new HashMap on each call, so callers such as EventController and HttpClientUtils can
        // add fields without affecting other requests.
        Map<String, String> params = new HashMap<>();
        params.put(ConstantUtil.SDK_PARTNER_ID, readSdkConfig(ConstantUtil.SDK_PARTNER_ID));
        params.put(ConstantUtil.SDK_GAME_ID, readSdkConfig(ConstantUtil.SDK_GAME_ID));
        params.put(ConstantUtil.SDK_GAME_PKG, readSdkConfig(ConstantUtil.SDK_GAME_PKG));
        // Goes through readAdCode, so a saved channel id overrides the channel asset file rather
        // than the game config.
        params.put(ConstantUtil.SDK_CHANNEL_ID, readAdCode());
        params.put("sdk_version", ConstantUtil.SDK_VERSION);
        return params;
    }
}
