/*
 * Bridges the host SDK's statistics hooks to the AppLog analytics library and its
 * GameReportHelper, and mirrors several of those events to the host's own EventController.
 * initChannel has to run first: it stores the context that onPause and onResume pass on, and it
 * reads ad_sdk_type from the channel JSON, which later decides whether a payment is reported and
 * at what share of its price. Registration, login and game events are forwarded whatever
 * ad_sdk_type holds, and only payment reporting is gated by it. onApplicationCreate works apart
 * from the rest, copying a channel value from HumeSDK into the SDK config.
 */
package com.melderen.toutiao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.gz.lib.LogUtils;
import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.controller.EventController;
import com.sdk.leoapplication.model.bean.PayParam;
import com.sdk.leoapplication.model.bean.RoleParam;
import com.sdk.leoapplication.proxy.statistics.StatisticsProxy;
import com.sdk.leoapplication.util.AgreementUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 头条
 */
public class TouTiaoPlugin extends StatisticsProxy {
    /**
     * Set only by initChannel and passed to AppLog on every pause and resume, so those calls
     * depend on initChannel having run.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * setGamePayment matches "none", "up_pay_100" and "up_pay_50"; any other value counts as
     * enabled in canInit but reaches neither reporting branch.
     */
    private String ad_sdk_type;  // 是否执行广告sdk上报操作 上报什么数据

    @Override
    public void initChannel(Context context, Activity activity, JSONObject jsonObject) {
        mContext = context;
        // Falls back to "none" when the key is absent, which turns payment reporting off.
        ad_sdk_type = jsonObject.optString("ad_sdk_type", "none");
        String appId = SdkManager.readSdkConfig(ConstantUtil.SDK_TOUTIAO_ID_NAME);
        String channel = SdkManager.readAdCode();
        String appName = SdkManager.readSdkConfig(ConstantUtil.SDK_TOUTIAO_KEY_NAME);
        // canInit is only logged here; initialisation below goes ahead whatever it returns.
        LogUtils.d("toutiao头条统计初始化",
                "appId：" + appId,
                "appName：" + appName,
                "channel：" + channel,
                "canInit：" +canInit());
        InitConfig config = new InitConfig(appId, channel);
        config.setUriConfig(0);
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                LogUtils.d("toutiao", s, throwable);
            }
        });

        config.setEnablePlay(true);
        config.setAutoStart(true);
        //Whether to turn on the collection of mac address and androidid msg
        config.setMacEnable(false);
        config.setAndroidIdEnabled(false);
        LogUtils.w("准备开始初始化头条SDK，检查用户是否已经同意隐私政策：" + AgreementUtils.isAgreePrivacyPolicy(context));
        // After AppLog starts with the config built above, toutiao_init is posted to the host's
        // event stream with no role and no extras.
        AppLog.init(context, config);
        //上报统计
        EventController.postSdkEvent("toutiao_init",null,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
       mActivity = activity;
    }

    @Override
    public void onPause() {
        // Uses the context saved in initChannel, not the activity saved in onCreate.
        AppLog.onPause(mContext);
    }

    @Override
    public void onResume() {
        AppLog.onResume(mContext);
    }


    @Override
    public void setRegisterAccountID(String accountID) {
        LogUtils.w("report register event", accountID);
        // The registration is recorded with a fixed method label and a success flag; accountID
        // only goes to the log.
        GameReportHelper.onEventRegister("官方sdk", true);
        //上报统计
        EventController.postSdkEvent("toutiao_reg",null,null);
    }

    @Override
    public void setLoginSuccess(String accountID) {
        LogUtils.w("report login event", accountID);
        // The login is recorded the same way as registration; accountID is logged but not passed
        // to the library.
        GameReportHelper.onEventLogin("官方sdk", true);
        //上报统计
        EventController.postSdkEvent("toutiao_login",null,null);
    }

    @Override
    public void  setGamePayment(RoleParam roleParam, PayParam payParam, String currencyType, float virtualCoinAmount, int iapAmount, boolean orderIsSuccess) {
        LogUtils.w("report pay event", "roleParam" + roleParam, "payParam" + payParam,
                "currencyType" +currencyType, "virtualCoinAmount" +virtualCoinAmount,
                "iapAmount" +iapAmount, "isSuccess"+orderIsSuccess);
        // Exits before any reporting when ad_sdk_type is "none", so only the two up_pay modes
        // below can lead to a report.
        if (!canInit()){
            return;
        }
        // Example: with a price of 12.5, up_pay_100 reports 12.5 and up_pay_50 reports 6.25.
        float price = payParam.getPrice();
        if (ad_sdk_type.equals("none")){
            // 不上报数据
            LogUtils.w("头条SDK不上报支付数据");
        } else if (ad_sdk_type.equals("up_pay_100")) {
            // 上报100% 金额
            LogUtils.w("头条SDK上报数据，付费上报100%，金额=" +price);
            postEvent(price, payParam,roleParam, currencyType, orderIsSuccess);
        } else if (ad_sdk_type.equals("up_pay_50")){
            // 上报50% 金额
            LogUtils.w("头条SDK上报数据，付费上报50%，金额=" +(price*0.5));
            // price*0.5 is a double, so it is cast back to float; a price of 6.0 passes 3.0.
            postEvent((float) (price*0.5), payParam,roleParam, currencyType, orderIsSuccess);
        }
    }

    private void postEvent(float price, PayParam payParam, RoleParam roleParam, String currencyType, boolean orderIsSuccess) {
        // The library gets the price cut to an int, so 9.9 becomes 9 and 0.5 becomes 0, and the
        // quantity is always 1.
        GameReportHelper.onEventPurchase("zrgame", payParam.getProductName(),
                payParam.getProductId(), 1,  payParam.getPayType(),
                currencyType, orderIsSuccess, (int) price);
        // 上报统计数据
        Map<String,String> extraTrackMap = new HashMap<>();
        // The host event keeps the float as a string, such as "9.9", unlike the int above.
        extraTrackMap.put("price",String.valueOf(price));
        // The mode travels with the event, so the host can tell whether the price was the full or
        // the halved amount.
        extraTrackMap.put("ad_sdk_type",ad_sdk_type);
        EventController.postSdkEvent("toutiao_pay",roleParam,extraTrackMap);
    }

    @Override
    public void setGameEvent(RoleParam roleParam, String event) {
        //创建角色的事件
        if ("createRole".equals(event)) {
            // Only createRole and roleUpLevel are forwarded; any other event name is dropped.
            GameReportHelper.onEventCreateGameRole(roleParam.getRoleId());

        }//游戏升级
        else if ("roleUpLevel".equals(event)) {
            GameReportHelper.onEventUpdateLevel(Integer.valueOf(roleParam.getRoleLevel()));
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        // 获取渠道号
        String channel = HumeSDK.getChannel(application.getApplicationContext());
        final String version = HumeSDK.getVersion();
        // Only a non-empty channel overwrites the value stored under SDK_CHANNEL_ID, whose key is
        // "ad_code"; otherwise the saved value stays.
        if (null != channel && !TextUtils.isEmpty(channel)) {
            LogUtils.w("toutiao头条渠道号：" + channel + ",版本:" + version);
            SdkManager.saveSdkConfig(ConstantUtil.SDK_CHANNEL_ID, channel);
        }
    }

    /**
     * True for any ad_sdk_type other than "none", including values neither reporting branch
     * handles.
     */
    private boolean canInit(){
       return !ad_sdk_type.equals("none");
    }
}
