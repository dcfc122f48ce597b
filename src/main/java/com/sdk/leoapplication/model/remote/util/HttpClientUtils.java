/*
 * Sends account-server requests: each wrapper builds an Apis call with the public parameters and
 * enqueues it, so it returns at once and the callback runs later on the main thread. JsonCallback
 * parses the body into a JSONObject and splits on its state field. Session calls take user_id and
 * token from SDK's current UserInfo.
 */
package com.sdk.leoapplication.model.remote.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.Retrofit2Client;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.MD5Util;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号服务器请求，结果回到主线程的 HttpClientCallback
 */
public class HttpClientUtils {
    private static final HttpClientUtils INSTANCE = new HttpClientUtils();

    /**
     * Marker type over Retrofit's Callback, so callers can pass a JsonCallback or handle the raw
     * body themselves.
     */
    public interface HttpClientCallback extends Callback<ResponseBody> {
    }

    /**
     * 解析服务器返回的 JSON：state 为 1 时 onSuccess，否则 onRefused（默认提示服务器的 message）；网络失败只记日志
     */
    public abstract static class JsonCallback implements HttpClientCallback {
        public abstract void onSuccess(JSONObject json);

        /**
         * Default refusal handling shows the server's message as a short toast through the
         * Application; an empty or missing message shows nothing. Override it for other handling.
         */
        public void onRefused(JSONObject json) {
            String message = json.optString("message");
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(SDK.getInstance().getApplication(), message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            ResponseBody body = response.body();
            // Retrofit gives a null body for non-2xx responses, so those end here with neither
            // onSuccess nor onRefused called.
            if (body == null) {
                return;
            }
            try {
                // string() reads the whole body and closes it, so the body can be consumed only
                // once.
                JSONObject json = new JSONObject(body.string());
                // state is compared as text: {"state":1} and {"state":"1"} both succeed, while any
                // other value, or no state, goes to onRefused.
                if ("1".equals(json.optString("state"))) {
                    onSuccess(json);
                } else {
                    onRefused(json);
                }
            } catch (IOException | JSONException e) {
                // An unreadable or non-JSON body is only logged; the callback subclass hears
                // nothing.
                LogUtil.w("response: " + e);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            LogUtil.d("onResponse,onFailure" + t);
        }
    }

    public static HttpClientUtils getInstance() {
        return INSTANCE;
    }

    private Apis apis() {
        // Creates a new Apis proxy per call; the Retrofit behind it is shared.
        return Retrofit2Client.getInstance().create(Apis.class);
    }

    private Map<String, String> params() {
        return SdkManager.getInstance().getPublicParams();
    }

    private String userId() {
        // Empty string before any login data is set, since optString defaults to "".
        return SDK.getInstance().getUserInfo().getData().optString("user_id");
    }

    private String token() {
        return SDK.getInstance().getUserInfo().getData().optString("token");
    }

    /** 账号登录，password 为明文，发送与账号登录页相同的 MD5 */
    public void userLogin(String user, String password, HttpClientCallback callback) {
        // toLowerCase gives a lower-case hex digest whatever case MD5Util.encode returns.
        apis().userLogin(user, MD5Util.encode(password).toLowerCase(), params()).enqueue(callback);
    }

    public void sendCode(String phone, String username, String type, HttpClientCallback callback) {
        apis().sendCode(phone, username, type, params()).enqueue(callback);
    }

    public void registerByPhone(String phone, String code, HttpClientCallback callback) {
        apis().registerByPhone(phone, code, params()).enqueue(callback);
    }

    public void accountRegister(String account, String password, HttpClientCallback callback) {
        // Unlike userLogin, the password is passed on unchanged, not hashed.
        apis().accountRegister(account, password, params()).enqueue(callback);
    }

    public void modifyPswByOld(Map<String, String> map, HttpClientCallback callback) {
        // The caller's map is merged last, so its keys override public parameters of the same
        // name.
        Map<String, String> params = params();
        params.putAll(map);
        apis().modifyPswByOld(params).enqueue(callback);
    }

    public void resetPassword(String phone, String code, String password, HttpClientCallback callback) {
        apis().resetPassword(phone, code, password, params()).enqueue(callback);
    }

    public void realName(String realName, String idNo, HttpClientCallback callback) {
        // Sends the current user_id and token, which are empty strings until login data is set.
        apis().realName(userId(), token(), realName, idNo, params()).enqueue(callback);
    }

    public void bindPhone(String phone, String code, HttpClientCallback callback) {
        apis().bindPhone(userId(), token(), phone, code, params()).enqueue(callback);
    }

    public void oneLogin(String carrierToken, HttpClientCallback callback) {
        apis().oneLogin(carrierToken, params()).enqueue(callback);
    }

    public void activityPopup(HttpClientCallback callback) {
        // Sends the current user_id with the public parameters; an empty string before login.
        apis().activityPopup(userId(), params()).enqueue(callback);
    }
}
