/*
 * Fills in and submits the phone, register, set-password and forgotten-password screens of the
 * login activity. Each test checks the toast for every local input rule, then the requests the
 * account server receives and the login that follows. One activity per test is opened on first
 * use, with the re-login flag set beforehand, and every click first waits out the double-click
 * guard. Toasts from local checks are asserted right away, while answers from the server are
 * awaited with waitUntil or waitCalls.
 */
package com.sdk.leoapplication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkTestBase;
import com.sdk.leoapplication.ui.activity.BaseActivity;
import com.sdk.leoapplication.ui.fragment.ForgetPwdFragment;
import com.sdk.leoapplication.ui.fragment.LoginXinFragment;
import com.sdk.leoapplication.ui.fragment.PhoneXinFragment;
import com.sdk.leoapplication.ui.fragment.RegisterXinFragment;
import com.sdk.leoapplication.ui.fragment.SettingPasswordFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.AccountServer;

/** The phone tab, the register tab, the set-password and forgotten-password screens. */
public class RegisterTest extends SdkTestBase {
    /**
     * Null until the first tab call opens the login screen; later calls reuse the same activity.
     */
    private BaseActivity activity;

    /**
     * Selects the fragment's tab (phone 0, register 2, any other fragment such as LoginXinFragment
     * 1) and returns that fragment's page after pass(100).
     */
    private View tab(Class<?> fragment) {
        if (activity == null) {
            SDK.getInstance().setReLogin(true);
            activity = loginScreen();
        }
        ((com.google.android.material.tabs.TabLayout) find(activity, "tl_tabs")).getTabAt(
                fragment == PhoneXinFragment.class ? 0 : fragment == RegisterXinFragment.class ? 2 : 1).select();
        pass(100);
        return page(activity, fragment);
    }

    private static void set(View root, String id, String text) {
        ((EditText) find(root, id)).setText(text);
    }

    private static void click(View root, String id) {
        pass(600); // past the double-click guard
        find(root, id).performClick();
    }

    @Test
    public void sendCodeChecksTheNumberThenCountsDown() {
        View tab = tab(PhoneXinFragment.class);
        TextView send = find(tab, "tv_send_code");
        // The clicks go from an empty number, to ten digits, to a valid eleven digits; the first
        // two are refused, and only the last sends a code, of type general.
        click(tab, "tv_send_code");
        assertEquals("手机号码不能为空", toast());
        set(tab, "et_phone", "1380013800");
        click(tab, "tv_send_code");
        assertEquals("请输入正确手机号码", toast());
        set(tab, "et_phone", "13800138000");
        click(tab, "tv_send_code");
        waitCalls("sms.send", 1);
        assertEquals("发送成功", toast());
        assertEquals("general", AccountServer.calls("sms.send").get(0).get("type"));
        pass(1100);
        // A second after sending, the button shows a countdown ending in 秒 and takes no clicks.
        assertTrue(send.getText().toString().endsWith("秒"));
        assertFalse(send.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the countdown runs on the looper's clock
        assertEquals("发送", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void phoneLoginChecksThenLogsInAKnownNumber() {
        plainLogin();
        String userId = AccountServer.addAccount("player21", "secret21", "13800138021");
        View tab = tab(PhoneXinFragment.class);
        click(tab, "bt_phone_login_or_register");
        // The agreement box starts unchecked, so the form is refused before any field is checked.
        assertEquals("未同意服务协议", toast());
        ((CheckBox) find(tab, "cb_agreement")).setChecked(true);
        // The first three cases are refused on their input; the wrong code 000000 is refused only
        // after it is submitted, which is why each case waits for its toast.
        String[][] cases = {{"", "1", "手机号码不能为空"}, {"1380013802", "1", "请输入正确的手机号码"}, {"13800138021", "", "验证码不能为空"},
                {"13800138021", "000000", "验证码错误"}};
        for (String[] c : cases) {
            set(tab, "et_phone", c[0]);
            set(tab, "et_code", c[1]);
            click(tab, "bt_phone_login_or_register");
            pass(300);
            waitUntil(() -> c[2].equals(toast()));
        }
        click(tab, "tv_send_code");
        waitCalls("sms.send", 1);
        set(tab, "et_code", AccountServer.codeFor("13800138021"));
        // The code the server sent for this number is read back from the server, and it logs in
        // the account created with that phone.
        click(tab, "bt_phone_login_or_register");
        pass(1500);
        waitUntil(() -> lastResult() != null);
        assertEquals(userId, lastResult().optJSONObject("data").optString("user_id"));
    }

    @Test
    public void newNumberSetsAPasswordThenLogsIn() {
        plainLogin();
        View tab = tab(PhoneXinFragment.class);
        ((CheckBox) find(tab, "cb_agreement")).setChecked(true);
        set(tab, "et_phone", "13900139022");
        click(tab, "tv_send_code");
        waitCalls("sms.send", 1);
        set(tab, "et_code", AccountServer.codeFor("13900139022"));
        // 13900139022 has no account, so the phone login leads to the set-password page for that
        // number.
        click(tab, "bt_phone_login_or_register");
        waitCalls("user.phoneLogin", 1);
        View setting = page(activity, SettingPasswordFragment.class);
        assertEquals("13900139022", ((TextView) find(setting, "tv_account")).getText().toString());
        set(setting, "et_password", "abc12");
        // "abc12" has 5 characters, one short of the 6-character minimum.
        click(setting, "bt_submit");
        assertEquals("密码过短，密码长度不能低于6位", toast());
        set(setting, "et_password", "newpass22");
        click(setting, "bt_submit");
        waitCalls("user.modifyPassword", 1);
        pass(1500);
        assertEquals(2, lastResult().optInt("code"));
        assertEquals("newpass22", sp().getString("password", ""));
        String plaintext = AccountServer.calls("user.modifyPassword").get(0).get("old_password");
        // The old password sent with modifyPassword must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(plaintext)));
        // Matches the stub's record of a register event with method 官方sdk and success true.
        assertTrue(AppLog.RECORD.contains("register 官方sdk true"));
        assertEquals(1, AccountServer.answerLogin("13900139022", "newpass22"));
    }

    @Test
    public void registerTabFillsARandomAccountAndRegisters() {
        plainLogin();
        View tab = tab(RegisterXinFragment.class);
        waitCalls("user.randomAccount", 1);
        String account = ((EditText) find(tab, "et_register_account")).getText().toString();
        // The prefilled account is "leo" followed by five digits, such as leo12345.
        assertTrue(account, account.matches("leo\\d{5}"));
        EditText password = find(tab, "et_register_password");
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
        ((CheckBox) find(tab, "cb_agreement")).setChecked(true);
        // The cases follow the rules in order: empty account, digits only, a character that is not
        // a letter or digit, length outside 6 to 12, empty password, then a 5-character password
        // below the 6 to 20 range.
        String[][] cases = {{"", "secret", "账号不能为空"}, {"1234567", "secret", "账号必须包含字母和数字"},
                {"ab_12345", "secret", "账号只允许是字母和数字"}, {"ab1", "secret", "账号过短或过长，请输入6到12位的账号"},
                {"abc123", "", "密码不能为空"}, {"abc123", "12345", "密码过短或过长，请输入6到20位的密码"}};
        for (String[] c : cases) {
            set(tab, "et_register_account", c[0]);
            set(tab, "et_register_password", c[1]);
            click(tab, "bt_register");
            // Each toast is expected right after the click, with no wait.
            assertEquals(c[2], toast());
        }
        AccountServer.addAccount("taken23", "secret23", "");
        set(tab, "et_register_account", "taken23");
        set(tab, "et_register_password", "secret23");
        // The server refuses the taken name, so its toast is awaited.
        click(tab, "bt_register");
        pass(300);
        waitUntil(() -> "账号已存在".equals(toast()));
        set(tab, "et_register_account", "fresh23");
        // Only the account changes; the password stays secret23, which the server then accepts for
        // fresh23.
        click(tab, "bt_register");
        pass(1500);
        waitUntil(() -> lastResult() != null);
        assertEquals("fresh23", lastResult().optJSONObject("data").optString("username"));
        assertEquals(1, AccountServer.answerLogin("fresh23", "secret23"));
        waitUntil(() -> AccountServer.calls("sdk.event").stream().anyMatch(e -> "toutiao_reg".equals(e.get("event"))));
    }

    @Test
    public void forgottenPasswordResetsItThenTheAccountTabLogsIn() {
        plainLogin();
        AccountServer.addAccount("player24", "oldpass24", "13700137024");
        click(tab(LoginXinFragment.class), "tv_forget_password");
        pass(100);
        View forget = page(activity, ForgetPwdFragment.class);
        set(forget, "et_phone", "13700137024");
        click(forget, "tv_send_code");
        waitCalls("sms.send", 1);
        set(forget, "et_code", "999999x");
        set(forget, "et_password", "newpass24");
        // "999999x" is refused; after that a second code is sent and the right one is submitted.
        click(forget, "bt_submit");
        pass(300);
        waitUntil(() -> "验证码错误".equals(toast()));
        click(forget, "tv_send_code");
        waitCalls("sms.send", 2);
        set(forget, "et_code", AccountServer.codeFor("13700137024"));
        click(forget, "bt_submit");
        // Two resetPassword calls are expected: the refused one and the one that succeeds.
        waitCalls("user.resetPassword", 2);
        waitUntil(() -> find(activity, "cl_login_function").getVisibility() == View.VISIBLE);
        assertEquals(1, AccountServer.answerLogin("player24", "newpass24"));
    }

    @Test
    public void forgottenPasswordScreenGoesBackToTheAccountTab() {
        plainLogin();
        AccountServer.addAccount("player25", "secret25", "");
        click(tab(LoginXinFragment.class), "tv_forget_password");
        pass(100);
        // tv_back returns to the tabs with the account tab, index 1, selected, and there the
        // account still logs in with its unchanged password.
        click(page(activity, ForgetPwdFragment.class), "tv_back");
        pass(100);
        assertEquals(View.VISIBLE, find(activity, "cl_login_function").getVisibility());
        assertEquals(1, ((com.google.android.material.tabs.TabLayout) find(activity, "tl_tabs")).getSelectedTabPosition());
        logIn(page(activity, LoginXinFragment.class), "player25", "secret25");
        pass(1200);
        assertEquals(2, lastResult().optInt("code"));
    }
}
