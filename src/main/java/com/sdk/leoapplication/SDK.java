/*
 * Process-wide singleton that a game calls into: the Application comes through attachBaseContext,
 * and init stores the game Activity and callback before login, switchAccount or realName open
 * BaseActivity with a screen tag. Results go back through sendResult, which wraps a code and data
 * as {"code":..,"data":..} and calls onFail only for LOGINFAIL. It also holds session state read
 * by other classes: the logged-in UserInfo, the role, the float ball and several flags.
 */
package com.sdk.leoapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.bean.RoleParam;
import com.sdk.leoapplication.model.bean.UserInfo;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.ui.activity.BaseActivity;
import com.sdk.leoapplication.ui.view.floatball.FloatBallView;
import com.sdk.leoapplication.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 入口：游戏通过它初始化、登录、切换账号、实名、设置角色与注销，结果经 SdkCallback 返回游戏
 */
public class SDK {
    private static final SDK INSTANCE = new SDK();

    /**
     * Set by attachBaseContext; SdkManager opens its asset files through it, so it must be set
     * before any config is read.
     */
    private Application application;
    private Activity activity;
    private SdkCallback callback;
    private RoleParam roleParam;
    private FloatBallView floatBallView;
    /**
     * Final, so code holding this object sees later setData changes.
     */
    private final UserInfo userInfo = new UserInfo();
    private boolean reLogin;
    private boolean autoLogin;
    private boolean sdkLogoutFlag;
    private boolean initSuccess;

    private SDK() {
    }

    public static SDK getInstance() {
        return INSTANCE;
    }

    public void attachBaseContext(Application application) {
        this.application = application;
    }

    public void applicationOnCreate(Application application) {
        StatisticsImpl.getInstance().onApplicationCreate(application);
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 游戏初始化 SDK：保存游戏 Activity 与回调，初始化统计插件
     */
    public void init(Activity activity, SdkCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Reads the game config from assets, so attachBaseContext must already have supplied the
        // Application.
        StatisticsImpl.getInstance().initChannel(application, activity, SdkManager.getSdkConfig());
        initSuccess = true;
    }

    public void login() {
        showActivity(BaseActivity.FRAGMENT_TAG_LOGIN);
    }

    public void switchAccount() {
        showActivity(BaseActivity.FRAGMENT_TAG_SWITCH_ACCOUNT);
    }

    public void realName() {
        showActivity(BaseActivity.FRAGMENT_TAG_REALNAME);
    }

    private void showActivity(int fragmentTag) {
        // Needs init first: without a stored activity the startActivity call throws
        // NullPointerException. BaseActivity chooses its screen from the int extra.
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra(BaseActivity.SHOW_TAG_FRAGMENT, fragmentTag);
        activity.startActivity(intent);
    }

    public void logout() {
        // Marks the next login as a re-login and records that the SDK logged out, hides the float
        // ball if one was registered, then reports LOGOUT with null data.
        setReLogin(true);
        setSdkLogoutFlag(true);
        if (floatBallView != null) {
            floatBallView.hide();
        }
        sendResult(ConstantUtil.LOGOUT, null);
    }

    /**
     * 把结果码与数据交给游戏：登录失败走 onFail，其余走 onSuccess，JSON 为 {"code":..,"data":..}
     */
    public void sendResult(int code, JSONObject data) {
        LogUtil.d("sendResult " + code);
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            // org.json drops a key put with null, so null data gives just {"code":n}.
            result.put("data", data);
        } catch (JSONException e) {
            // Rethrown unchecked so callers of sendResult need no exception handling.
            throw new IllegalArgumentException(e);
        }
        // e.g. LOGINFAIL goes to callback.onFail, while LOGOUT or LOGINSUCCESS go to onSuccess;
        // callback is null until init, so calling this earlier throws NullPointerException.
        if (code == ConstantUtil.LOGINFAIL) {
            callback.onFail(result);
        } else {
            callback.onSuccess(result);
        }
    }

    public void sendLoginSuccess() {
        // Sends whatever JSON UserInfo holds at this moment, an empty object if setData was never
        // called.
        sendResult(ConstantUtil.LOGINSUCCESS, userInfo.getData());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public RoleParam getRoleParam() {
        return roleParam;
    }

    public void setRoleParam(RoleParam roleParam) {
        this.roleParam = roleParam;
    }

    public void setFloatBallView(FloatBallView floatBallView) {
        this.floatBallView = floatBallView;
    }

    public boolean isReLogin() {
        return reLogin;
    }

    public void setReLogin(boolean reLogin) {
        this.reLogin = reLogin;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isSdkLogoutFlag() {
        return sdkLogoutFlag;
    }

    public void setSdkLogoutFlag(boolean sdkLogoutFlag) {
        this.sdkLogoutFlag = sdkLogoutFlag;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }
}
