/*
 * Holds the string and int constants shared across the SDK: service and page addresses, keys for
 * config and local storage, login result codes and mode strings, and fully qualified class names.
 * Most are final, but QRCODE_URL, FLOATBALLINDEX and KEY are static and not final, so any code can
 * reassign them at runtime and every reader sees the change.
 */
package com.sdk.leoapplication;

/**
 * 常量管理
 */
public class ConstantUtil {
    public static final String APP_ID_OL = "appidol";
    public static final String APP_KEY_OL = "appkeyol";
    /**
     * Not final, so this address can be replaced at runtime; it ends with "&", so a query
     * parameter appended next follows directly.
     */
    public static String QRCODE_URL = "http://sdk.api.example/?method=pay.createQrcode&";

    public static final String SDK_URL = "https://sdk.api.example/";
    public static final String STATIC_RESOURCE_URL = "http://static.resource.example/";
    /**
     * Not final, so code elsewhere may reassign it and every reader sees the new value.
     */
    public static String  FLOATBALLINDEX = "";

    /**
     * Ends with "&" like QRCODE_URL, so parameters are appended straight after it.
     */
    public static final String H5GAME_INDEX = "http://sdk.api.example/game/?ct=play&";
    public static final String FLOAT_BALL_INDEX = "http://sdk.api.example/game/";

    public static final String SDK_PAY_URL = "http://sdk.api.example/?method=pay.pay";

    public static final String SDK_VERSION = "1.0.0";
    /**
     * CANCEL through LOGINFAIL are the distinct codes 1 to 4, so compare results against these
     * names rather than literals.
     */
    public static final int CANCEL  = 1;
    public static final int LOGINSUCCESS  = 2;
    public static final int LOGOUT  = 3;
    public static final int LOGINFAIL  = 4;
    /**
     * Static but not final, so it can be replaced at runtime and every reader sees the new value.
     */
    public static String KEY = "XXXX-XXXX-XXXX-XXXX"; // 官方 key
    public static final String SDK_USESDK = "useSdk";
    public static final String SDK_PARTNER_ID = "partner_id";
    public static final String SDK_APP_ID = "appId";
    public static final String SDK_APP_KEY = "appKey";
    /**
     * These are stored as fully qualified class name strings, so moving or renaming those classes
     * means updating these strings too.
     */
    public static final String SDK_GAME_CLASS_NAME = "com.sdk.leoapplication.proxy.sdk.GameSdkImpl";
    public static final String SDK_CHANNEL_CLASS_NAME = "com.sdk.leoapplication.proxy.sdk.ChannelSdkImpl";
    public static final String SDK_AD_PLUGIN_NAME = "SDK_AD_PLUGIN";
    public static final String SDK_STATISTICS_PLUGIN_NAME = "SDK_STATISTICS_PLUGIN";
    public static final String SDK_PLUGIN_NAME = "SDK_PLUGIN";
    /**
     * The key string is "ad_code", not the constant's name; TouTiaoPlugin.onApplicationCreate
     * stores the channel under it.
     */
    public static final String SDK_CHANNEL_ID = "ad_code";

    public static final String SDK_GDT_KEY_NAME = "SDK_GDT_KEY";
    public static final String SDK_GDT_ID_NAME = "SDK_GDT_ID";
    /**
     * TouTiaoPlugin.initChannel reads this as the app name and SDK_TOUTIAO_ID_NAME as the app id.
     */
    public static final String SDK_TOUTIAO_KEY_NAME = "SDK_TOUTIAO_NAME";
    public static final String SDK_TOUTIAO_ID_NAME = "SDK_TOUTIAO_ID";
    public static final String SDK_KUAISHOU_KEY_NAME = "SDK_KUAISHOU_NAME";
    public static final String SDK_KUAISHOU_ID_NAME = "SDK_KUAISHOU_ID";

    public static final String SDK_GAME_PKG = "game_pkg";
    public static final String SDK_CHANNEL_ID_NAME = "SDK_CHANNEL_ID";
    public static final String SDK_GAME_ID = "game_id";
    public static final String SDK_GAME_NAME = "game_name";
    public static final String SDK_CONFIG_NAME  = "357pk_game.json";
    public static final String SDK_CHANNEL_NAME  = "357pk_channel.json";
    public static final String ACTIVITY_MAIN_NAME  = "activity_main_name";
    public static final String LOCAL_STORAGE_NAME = "LeoAppStorage";
    public static final String IS_CHANGE2PACKAGE = "is_change2Package";
    public static final String IS_NEED_PRIVACY_INSTRUCTIONS = "is_need_privacy_instructions";
    public static final String ERR_PARAM = "参数错误";
    public static final String ONE_LOGIN = "oneLogin";
    /**
     * Login modes are the strings "1" and "2", not ints, so they must be compared with equals.
     */
    public static final String LOGIN_BY_TOKEN = "2";
    public static final String LOGIN_BY_ACCOUNT = "1";
    public static final String H5SDK = "h5Sdk";

    /**
     * LevelUp and Shopping reuse the strings "1" and "2" that LOGIN_BY_ACCOUNT and LOGIN_BY_TOKEN
     * hold, so a value alone does not show which set it came from.
     */
    public static final String LevelUp = "1"; //升级
    public static final String Shopping = "2"; //角色购买

    /*采用的是token登录*/
    public static final String TOKEN_LOGIN = "token_login";
    public static final String LOCAL_LIST_USERS = "userList";
    public static final String LOCAL_STORAGE_USERNAME = "username";
    public static final String LOCAL_STORAGE_PASSWORD = "password";
    public static final String LOCAL_STORAGE_TOKEN = "user_token";
    public static final String LOCAL_STORAGE_USER_ID = "user_id";
    public static final String URL_PRIVACY = "URL_Privacy";
    public static final String USER_AGREE_AGREEMENT_INSTRUCTIONS = "user_agree_agreement_instructions";
    public static final String DEFAULT_OTHER_SDK_AGREEMENT = "http://static.resource.example/pages/other_sdk_agreement.html";

    public static final String PRIVACY_VIVO_URL = "http://static.resource.example//pages/privacy_vivo2.html";
    public static final String PRIVACY_URL = "http://static.resource.example/pages/privacy.html";
    public static final String DEFAULT_USER_AGREEMENT_URL = "http://static.resource.example/pages/agreement.html";
    public static final String NORMAL = "NORMAL";

    // 用户协议
    public static final String USER_URL = "http://static.resource.example/pages/agreement_user.html";

}
