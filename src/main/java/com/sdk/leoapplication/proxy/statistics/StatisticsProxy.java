/*
 * Declares the callbacks that every statistics plugin implements. StatisticsImpl subclasses it as
 * the fan-out facade. It also creates the configured subclasses by class name, so each of them
 * needs a no-argument constructor it can reach, and it forwards every call to them unchanged.
 */
package com.sdk.leoapplication.proxy.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sdk.leoapplication.model.bean.PayParam;
import com.sdk.leoapplication.model.bean.RoleParam;

import org.json.JSONObject;

/**
 * 统计插件：游戏配置 SDK_STATISTICS_PLUGIN 中列出的类都继承它
 */
public abstract class StatisticsProxy {
    public abstract void onApplicationCreate(Application application);

    public abstract void initChannel(Context context, Activity activity, JSONObject jsonObject);

    public abstract void onCreate(Bundle savedInstanceState, Activity activity);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void setRegisterAccountID(String accountID);

    public abstract void setLoginSuccess(String accountID);

    public abstract void setGamePayment(RoleParam roleParam, PayParam payParam, String currencyType,
                                        float virtualCoinAmount, int iapAmount, boolean orderIsSuccess);

    public abstract void setGameEvent(RoleParam roleParam, String event);
}
