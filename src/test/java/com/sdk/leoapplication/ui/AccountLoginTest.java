/*
 * Tests the account tab of the login screen against the account server. Each test opens the tab,
 * fills or picks an account and presses login. It then checks what the server received, the game
 * callback's code (2 after a full login, 4 on failure), the toast, the preferences and the history
 * table. History tests drive the popup list of saved accounts, including deleting rows while one
 * is selected.
 */
package com.sdk.leoapplication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bytedance.applog.AppLog;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkTestBase;
import com.sdk.leoapplication.ui.activity.BaseActivity;
import com.sdk.leoapplication.ui.fragment.LoginXinFragment;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.sql.DbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import standin.AccountServer;

/** The account tab: its checks, login, the history list and show/hide password. */
public class AccountLoginTest extends SdkTestBase {
    /**
     * The account tab's view, set by accountTab and used by fill and click.
     */
    private View tab;

    private BaseActivity accountTab() {
        SDK.getInstance().setReLogin(true); // the login tabs at once
        BaseActivity activity = loginScreen();
        pass(100);
        tab = page(activity, LoginXinFragment.class);
        return activity;
    }

    private void fill(String user, String password) {
        ((EditText) find(tab, "et_account")).setText(user);
        ((EditText) find(tab, "et_password")).setText(password);
        ((CheckBox) find(tab, "cb_agreement")).setChecked(true);
    }

    private void click(String id) {
        pass(600); // past the double-click guard
        find(tab, id).performClick();
    }

    @Test
    public void loginSendsMd5AndEndsInCodeTwo() {
        plainLogin();
        String userId = AccountServer.addAccount("player01", "secret1", "");
        accountTab();
        fill("player01", "secret1");
        click("bt_login");
        waitCalls("user.login", 1);
        // The server receives the MD5 of the password, not the password, over https.
        assertEquals(MD5Util.encode("secret1"), AccountServer.calls("user.login").get(0).get("password"));
        assertEquals("https", AccountServer.calls("user.login").get(0).get("scheme"));
        pass(1200);
        // Code 2 arrives only after the after-login steps, which run on a Timer, hence the wait
        // above.
        assertEquals(2, lastResult().optInt("code"));
        assertEquals(userId, lastResult().optJSONObject("data").optString("user_id"));
        // The account is remembered both in preferences and at the top of the history.
        assertEquals("player01", sp().getString("username", ""));
        assertEquals("player01", DbHelper.getInstance().getAllUser().get(0).username);
        assertTrue(AppLog.RECORD.contains("login 官方sdk true"));
        waitUntil(() -> AccountServer.calls("sdk.event").stream().anyMatch(e -> "toutiao_login".equals(e.get("event"))));
        String token = AccountServer.tokenOf("player01");
        // The session token must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
    }

    @Test
    public void checksStopBeforeTheServer() {
        accountTab();
        fill("player01", "secret1");
        ((CheckBox) find(tab, "cb_agreement")).setChecked(false);
        click("bt_login");
        // The agreement check comes first and stops the login.
        assertEquals("未同意服务协议", toast());
        // Each case fails locally: empty username, empty password, a four-letter username, and a
        // 14-character password that is rejected with the generic message.
        String[][] cases = {{"", "secret1", "请输入用户名"}, {"player01", "", "请输入密码"},
                {"pl01", "secret1", "用户名过短，用户名为6-12个字母或数字"}, {"player01", "secret1secret1", "用户名或是密码错误"}};
        for (String[] c : cases) {
            fill(c[0], c[1]);
            click("bt_login");
            assertEquals(c[2], toast());
        }
        pass(200);
        // None of the failed checks reached the server.
        assertTrue(AccountServer.calls("user.login").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndTellsTheGame() {
        AccountServer.addAccount("player02", "secret2", "");
        accountTab();
        fill("player02", "wrong22");
        click("bt_login");
        waitUntil(() -> lastResult() != null);
        assertEquals("用户名或密码错误", toast());
        // A wrong password still reaches the game, as code 4.
        assertEquals(4, lastResult().optInt("code"));
    }

    @Test
    public void lostOrBrokenRepliesShowAMessageAndTellTheGame() {
        String userId = AccountServer.addAccount("player04", "secret4", "");
        sp().putString("username", "player04");
        sp().putString("user_token", AccountServer.tokenOf("player04"));
        sp().putString("user_id", userId);
        accountTab();
        MockResponse lost = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        String[] passwords = {"secret4", "", ""}; // a password login, then the saved token's
        // Two dropped connections and one body that is not JSON; each round must end in code 4.
        MockResponse[] replies = {lost, lost, new MockResponse().setBody("<html></html>")};
        for (int i = 0; i < replies.length; i++) {
            // Cleared so each round waits for its own result.
            results.clear();
            AccountServer.reply = replies[i];
            fill("player04", passwords[i]);
            click("bt_login");
            waitUntil(() -> lastResult() != null);
            assertEquals(4, lastResult().optInt("code"));
        }
        assertEquals("请求失败，请稍后重试", toast()); // the password login's; the token login shows none
    }

    @Test
    public void historyPickLogsInByToken() {
        plainLogin();
        String userId = AccountServer.addAccount("player03", "secret3", "");
        // Saved with an empty password and a token, so picking it logs in by token.
        DbHelper.getInstance().saveUser("player03", "", AccountServer.tokenOf("player03"), userId);
        accountTab();
        ((CheckBox) find(tab, "cb_agreement")).setChecked(true);
        click("ib_user_list");
        // The history popup's content is its list view.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, 0, 0);
        assertEquals("player03", ((EditText) find(tab, "et_account")).getText().toString());
        click("bt_login");
        waitCalls("user.tokenLogin", 1);
        // The token login identifies the account by its user id.
        assertEquals(userId, AccountServer.calls("user.tokenLogin").get(0).get("user_id"));
        assertEquals("https", AccountServer.calls("user.tokenLogin").get(0).get("scheme"));
        pass(1200);
        assertEquals(2, lastResult().optInt("code"));
    }

    @Test
    public void deletingTheSelectedRowSelectsTheRowThatTookItsPlace() {
        // Saved A1 to D4 in turn, so the list shows D4 first.
        for (String name : new String[]{"userA1", "userB2", "userC3", "userD4"}) {
            DbHelper.getInstance().saveUser(name, "pw1234", "t", "1");
        }
        accountTab();
        click("ib_user_list");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // newest first: D4 C3 B2 A1; pick C3 and delete it: B2 takes its row
        list.performItemClick(null, 1, 1);
        delete(list, 1);
        assertEquals("userB2", ((EditText) find(tab, "et_account")).getText().toString());
        // pick the last (A1) and delete it: the new last (B2) is selected
        list.performItemClick(null, 2, 2);
        delete(list, 2);
        assertEquals("userB2", ((EditText) find(tab, "et_account")).getText().toString());
        // the first (D4), selected, deleted: B2 moves up into its row
        list.performItemClick(null, 0, 0);
        delete(list, 0);
        assertEquals("userB2", ((EditText) find(tab, "et_account")).getText().toString());
        // Of the four rows only B2 is left in the table.
        assertEquals(1, DbHelper.getInstance().getAllUser().size());
    }

    @Test
    public void deletingThePickedAccountLoadsTheOneShown() {
        plainLogin();
        String userId = AccountServer.addAccount("player01", "secret1", "");
        // player01 has a token and no password; player02 below has a password.
        DbHelper.getInstance().saveUser("player01", "", AccountServer.tokenOf("player01"), userId);
        DbHelper.getInstance().saveUser("player02", "secret2", "t2", "2");
        DbHelper.getInstance().saveUser("player03", "", "t3", "3");
        accountTab();
        ((CheckBox) find(tab, "cb_agreement")).setChecked(true);
        click("ib_user_list");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // newest first: player03 player02 player01; pick player02 (a password) and delete it: player01 (a token) is shown
        list.performItemClick(null, 1, 1);
        delete(list, 1);
        assertEquals("player01", ((EditText) find(tab, "et_account")).getText().toString());
        click("bt_login");
        waitCalls("user.tokenLogin", 1);
        assertEquals(userId, AccountServer.calls("user.tokenLogin").get(0).get("user_id"));
        pass(1200);
        assertEquals(2, lastResult().optInt("code"));
    }

    private void delete(ListView list, int row) {
        // Builds the row's view from the adapter to press its delete icon, confirms the dialog,
        // then idles the looper so the removal and reselection run.
        View item = list.getAdapter().getView(row, null, list);
        find(item, "iv_delete").performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showPasswordToggles() {
        accountTab();
        EditText password = find(tab, "et_password");
        click("ib_show_password");
        // The first press shows the password and the second hides it again.
        assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        click("ib_show_password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
