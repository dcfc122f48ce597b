/*
 * Stores the login response after a successful sign-in and then enters the game. It sets the SDK
 * user info and writes the username, password, token and user id to SharedPreferences and to the
 * local database. It then marks the agreement as accepted, reports the login to the statistics
 * plugins and posts EnterGameMessage.
 */
package com.sdk.leoapplication.util;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.bean.event.EnterGameMessage;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.util.sql.DbHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录成功后保存登录数据，并进入游戏
 */
public class LoginDataUtil {
    public static void saveDataJsonObject(JSONObject response, SpUtil sp, String loginType, String password) {
        JSONObject data = response.optJSONObject("data");
        // A response without a "data" object still goes through every step, using an empty user
        // record.
        if (data == null) {
            data = new JSONObject();
        }
        LogUtil.d("saveDataJsonObject loginType:" + loginType);
        SDK.getInstance().getUserInfo().setData(data);
        String username = data.optString("username");
        String token = data.optString("token");
        String userId = data.optString("user_id");
        sp.putString(ConstantUtil.LOCAL_STORAGE_USERNAME, username);
        sp.putString(ConstantUtil.LOCAL_STORAGE_PASSWORD, password);
        sp.putString(ConstantUtil.LOCAL_STORAGE_TOKEN, token);
        sp.putString(ConstantUtil.LOCAL_STORAGE_USER_ID, userId);
        DbHelper.getInstance().saveUser(username, password, token, userId);
        // 登录表单都要求勾选协议，登录成功即视为已同意
        sp.putString(ConstantUtil.USER_AGREE_AGREEMENT_INSTRUCTIONS, "1");
        // Statistics and game entry come last, after every value is stored, so their listeners see
        // this login's data.
        StatisticsImpl.getInstance().setLoginSuccess(userId);
        EventBus.getDefault().post(new EnterGameMessage());
    }
}
