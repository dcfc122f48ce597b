/*
 * Fans out statistics calls to every plugin object loaded from the game config. The private
 * constructor reads the comma-separated class names under ConstantUtil.SDK_STATISTICS_PLUGIN_NAME
 * and creates each one by reflection through its no-argument constructor. It keeps only the
 * classes that load. getInstance builds this object once, lazily, so the config is read only on
 * first use. Each overridden callback then loops over the list in config order and passes its
 * arguments on unchanged; with no plugins loaded, every call does nothing.
 */
package com.sdk.leoapplication.proxy.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.bean.PayParam;
import com.sdk.leoapplication.model.bean.RoleParam;
import com.sdk.leoapplication.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 统计门面：加载游戏配置中列出的插件（以逗号分隔的类名），把每次调用转给每个插件
 */
public class StatisticsImpl extends StatisticsProxy {
    /**
     * Created on first use under the class lock in getInstance; later changes to the config are
     * not seen.
     */
    private static StatisticsImpl instance;
    /**
     * Plugins kept in config order; filled once in the constructor and only read afterwards.
     */
    private final List<StatisticsProxy> plugins = new ArrayList<>();

    private StatisticsImpl() {
        // Example: "a.B, ,c.D" splits into three names, and the blank middle one is skipped after
        // trimming, so two classes are attempted.
        for (String name : SdkManager.readSdkConfig(ConstantUtil.SDK_STATISTICS_PLUGIN_NAME).split(",")) {
            if (TextUtils.isEmpty(name.trim())) {
                continue;
            }
            try {
                // A class that is missing, has no reachable no-argument constructor, throws while
                // being built, or does not extend StatisticsProxy is logged and skipped, so the
                // remaining plugins still load.
                plugins.add((StatisticsProxy) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                LogUtil.w("statistics plugin " + name + " not loaded: " + e);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and read the config
     * only once.
     */
    public static synchronized StatisticsImpl getInstance() {
        if (instance == null) {
            instance = new StatisticsImpl();
        }
        return instance;
    }

    @Override
    public void onApplicationCreate(Application application) {
        for (StatisticsProxy plugin : plugins) {
            plugin.onApplicationCreate(application);
        }
    }

    @Override
    public void initChannel(Context context, Activity activity, JSONObject jsonObject) {
        for (StatisticsProxy plugin : plugins) {
            plugin.initChannel(context, activity, jsonObject);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        for (StatisticsProxy plugin : plugins) {
            plugin.onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onPause() {
        for (StatisticsProxy plugin : plugins) {
            plugin.onPause();
        }
    }

    @Override
    public void onResume() {
        for (StatisticsProxy plugin : plugins) {
            plugin.onResume();
        }
    }

    @Override
    public void setRegisterAccountID(String accountID) {
        for (StatisticsProxy plugin : plugins) {
            plugin.setRegisterAccountID(accountID);
        }
    }

    @Override
    public void setLoginSuccess(String accountID) {
        for (StatisticsProxy plugin : plugins) {
            plugin.setLoginSuccess(accountID);
        }
    }

    @Override
    public void setGamePayment(RoleParam roleParam, PayParam payParam, String currencyType,
                               float virtualCoinAmount, int iapAmount, boolean orderIsSuccess) {
        for (StatisticsProxy plugin : plugins) {
            plugin.setGamePayment(roleParam, payParam, currencyType, virtualCoinAmount, iapAmount, orderIsSuccess);
        }
    }

    @Override
    public void setGameEvent(RoleParam roleParam, String event) {
        for (StatisticsProxy plugin : plugins) {
            plugin.setGameEvent(roleParam, event);
        }
    }
}
