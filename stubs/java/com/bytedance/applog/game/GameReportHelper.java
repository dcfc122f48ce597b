/* Stand-in for the ByteDance AppLog game events (not served here): each event is recorded in AppLog.RECORD. */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public final class GameReportHelper {
    private GameReportHelper() {
    }

    /**
     * Unlike the real SDK, nothing is reported: each event only becomes one line in AppLog.RECORD.
     */
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register " + method + " " + isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.record("login " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        AppLog.record("purchase " + name + " " + id + " " + num + " " + channel + " " + currency + " " + isSuccess + " " + amount);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("createGameRole " + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("updateLevel " + level);
    }
}
