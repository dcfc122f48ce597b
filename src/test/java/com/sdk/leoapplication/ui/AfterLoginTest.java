/*
 * Tests the steps the SDK runs after a login: real-name check, phone binding, floating ball and
 * activity popup pages. The game gets code 2 only at the end. Each test logs in, waits 1300 ms for
 * the Timer-driven steps and then works the latest dialog by view names. The last test also opens
 * the real-name entry from the game and logs in again to see the popup shown each time.
 */
package com.sdk.leoapplication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.SdkTestBase;
import com.sdk.leoapplication.ui.activity.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountServer;

/** The steps after a login: real name, bind phone, ball, activity popup, then code 2. */
public class AfterLoginTest extends SdkTestBase {
    /**
     * The steps run as dialogs, so the newest one is the step now on screen.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void set(Dialog dialog, String id, String text) {
        ((EditText) find(dialog.getWindow().getDecorView(), id)).setText(text);
    }

    private static void click(Dialog dialog, String id) {
        find(dialog.getWindow().getDecorView(), id).performClick();
    }

    @Test
    public void wholeChainInOrder() {
        AccountServer.addAccount("player31", "secret31", "");
        AccountServer.POPUP_PAGES.add("http://static.resource.example/pages/a1.html");
        AccountServer.POPUP_PAGES.add("http://static.resource.example/pages/a2.html");
        loginAs("player31", "secret31");
        // The after-login steps start on a Timer.
        pass(1300);
        Dialog realName = dialog();
        set(realName, "et_real_name", "张三");
        set(realName, "et_id_no", "12345");
        click(realName, "bt_submit");
        waitCalls("user.realName", 1);
        // The server rejects the first id number, and the dialog stays open for another try.
        assertEquals("实名认证失败，请重新认证", toast());
        assertTrue(realName.isShowing());
        set(realName, "et_id_no", "11010519491231002X");
        click(realName, "bt_submit");
        waitCalls("user.realName", 2);
        assertFalse(realName.isShowing());
        // The game hears nothing while steps are pending.
        assertTrue(results.isEmpty());
        Dialog bind = dialog();
        click(bind, "bt_close"); // skip binding
        waitCalls("game.activityPopup", 1);
        // The popup holds one page per page the server listed, here two.
        assertEquals(2, ((ViewPager) find(dialog().getWindow().getDecorView(), "vp_pages")).getAdapter().getCount());
        assertEquals(1, results.size());
        // The single result carries the id number entered.
        assertEquals("11010519491231002X", lastResult().optJSONObject("data").optString("idno"));
        assertEquals(2, lastResult().optInt("code"));
        click(dialog(), "bt_close");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void bindingAPhoneKeepsIt() {
        // Like plainLogin, but the bind-phone step is left on.
        SdkManager.saveSdkConfig("open_idcheck", "0");
        SdkManager.saveSdkConfig("open_ball", "0");
        SdkManager.saveSdkConfig("activity_popup_switch", "0");
        AccountServer.addAccount("player32", "secret32", "");
        loginAs("player32", "secret32");
        pass(1300);
        Dialog bind = dialog();
        set(bind, "et_phone", "13500135032");
        click(bind, "tv_send_code");
        waitCalls("sms.send", 1);
        set(bind, "et_code", AccountServer.codeFor("13500135032"));
        click(bind, "bt_bind");
        waitUntil(() -> !results.isEmpty());
        assertEquals("13500135032", lastResult().optJSONObject("data").optString("phone"));
    }

    @Test
    public void switchesOffAndNoPagesGoStraightToTheGame() {
        plainLogin();
        // The popup switch is on but the server lists no pages, so the game gets code 2 with no
        // popup.
        SdkManager.saveSdkConfig("activity_popup_switch", "1");
        AccountServer.addAccount("player33", "secret33", "");
        loginAs("player33", "secret33");
        pass(1300);
        waitCalls("game.activityPopup", 1);
        assertEquals(2, lastResult().optInt("code"));
        assertFalse(dialog().isShowing()); // only the user centre, preloaded and closed
    }

    @Test
    public void realNameEntryWithThePopupOn() {
        plainLogin();
        AccountServer.addAccount("player34", "secret34", "");
        loginAs("player34", "secret34");
        pass(1300);
        screen.pause().stop().destroy(); // finished after the login, as Android does
        SdkManager.saveSdkConfig("open_idcheck", "1");
        SdkManager.saveSdkConfig("activity_popup_switch", "1");
        AccountServer.POPUP_PAGES.add("http://static.resource.example/pages/a1.html");
        // The real-name entry screen finishes at once; its dialog is shown after the timed wait
        // below.
        BaseActivity entry = open(SDK.getInstance()::realName);
        assertTrue(entry.isFinishing());
        screen.pause().stop().destroy();
        pass(1300);
        Dialog realName = dialog();
        set(realName, "et_real_name", "李四");
        set(realName, "et_id_no", "110105194912310021");
        click(realName, "bt_submit");
        waitCalls("game.activityPopup", 1);
        // One page listed, so one page shown.
        assertEquals(1, ((ViewPager) find(dialog().getWindow().getDecorView(), "vp_pages")).getAdapter().getCount());
        assertEquals("110105194912310021", SDK.getInstance().getUserInfo().getIdNo());
        results.clear();
        // Logging in again runs the popup once more and gives the game one new code-2 result.
        loginAs("player34", "secret34");
        pass(1300);
        waitCalls("game.activityPopup", 2);
        assertEquals(1, results.size());
        assertEquals(2, lastResult().optInt("code"));
        assertEquals(2, ShadowDialog.getShownDialogs().stream() // one popup each time
                .filter(d -> find(d.getWindow().getDecorView(), "vp_pages") != null).count());
    }
}
