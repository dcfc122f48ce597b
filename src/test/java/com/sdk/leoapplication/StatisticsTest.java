/*
 * Drives StatisticsImpl as the game would and checks what reaches AppLog and the server. Payments
 * are reported once per ad_sdk_type mode, and the mode decides whether a purchase is recorded and
 * at what price. Role events and lifecycle calls map one-to-one onto AppLog records.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.sdk.leoapplication.model.bean.PayParam;
import com.sdk.leoapplication.model.bean.RoleParam;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.AccountServer;

/** The game's events through StatisticsImpl to the TouTiao plug-in and the server. */
public class StatisticsTest extends SdkTestBase {
    /**
     * Role id r9 at level 12, the values expected in the records below.
     */
    private static RoleParam role() {
        RoleParam role = new RoleParam();
        role.setRoleId("r9");
        role.setRoleLevel("12");
        return role;
    }

    @Test
    public void paymentIsReportedAsTheModeSays() throws Exception {
        PayParam pay = new PayParam();
        pay.setPrice(6.0f);
        pay.setProductName("gems");
        pay.setProductId("p1");
        pay.setPayType("alipay");
        // Each mode re-initialises the channel before the same 6.0 payment: none records no
        // purchase, up_pay_100 records 6 and up_pay_50 records 3.
        String[] modes = {"none", "up_pay_100", "up_pay_50"};
        for (String mode : modes) {
            StatisticsImpl.getInstance().initChannel(game, game, new JSONObject().put("ad_sdk_type", mode));
            StatisticsImpl.getInstance().setGamePayment(role(), pay, "CNY", 60, 6, true);
        }
        List<String> purchases = new ArrayList<>();
        for (String record : AppLog.RECORD) {
            if (record.startsWith("purchase")) {
                purchases.add(record);
            }
        }
        // Only two purchases, in mode order: the full price, then half.
        assertEquals(List.of("purchase gems p1 1 alipay CNY true 6", "purchase gems p1 1 alipay CNY true 3"), purchases);
        // The server events arrive asynchronously, so the test waits for both, and the check after
        // the loop ignores their order.
        waitUntil(() -> AccountServer.calls("sdk.event").stream().filter(e -> "toutiao_pay".equals(e.get("event"))).count() == 2);
        List<String> prices = new ArrayList<>();
        for (java.util.Map<String, String> event : AccountServer.calls("sdk.event")) {
            if ("toutiao_pay".equals(event.get("event"))) {
                prices.add(event.get("price") + " " + event.get("role_id"));
            }
        }
        assertTrue(prices.toString(), prices.containsAll(List.of("6.0 r9", "3.0 r9")));
    }

    @Test
    public void roleEventsAndLifecycle() {
        StatisticsImpl stats = StatisticsImpl.getInstance();
        // onCreate adds no record; the expected list starts with the role events.
        stats.onCreate(null, game);
        stats.setGameEvent(role(), "createRole");
        stats.setGameEvent(role(), "roleUpLevel");
        stats.onPause();
        stats.onResume();
        // createRole is recorded with the role id and roleUpLevel with the level, followed by the
        // lifecycle calls in the order made.
        assertEquals(List.of("createGameRole r9", "updateLevel 12", "onPause", "onResume"), AppLog.RECORD);
    }
}
