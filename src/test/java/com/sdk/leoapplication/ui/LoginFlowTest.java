/*
 * Drives the SDK's login activity as a game would. It covers the game-facing calls that start the
 * activity with a fragment tag, automatic login from saved credentials by password or by token,
 * the failure and cancel paths of that login, a logout followed by a fresh login with the account
 * history, and the back key's exit prompt. Saved credentials are written through sp() before the
 * screen opens. Results are read through lastResult, where these tests expect code 2 after a
 * login, 3 after a logout and 4 after a failed automatic login.
 */
package com.sdk.leoapplication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkTestBase;
import com.sdk.leoapplication.ui.activity.BaseActivity;
import com.sdk.leoapplication.ui.fragment.LoginXinFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountServer;

/** The game's calls, auto-login, logout and the back key. */
public class LoginFlowTest extends SdkTestBase {
    /**
     * Checks only the view's own visibility flag, not whether its parents are shown.
     */
    private static boolean shown(BaseActivity activity, String id) {
        return find(activity, id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void gameCallsOpenTheScreenWithTheirTag() {
        assertTrue(SDK.getInstance().isInitSuccess());
        Runnable[] calls = {SDK.getInstance()::login, SDK.getInstance()::switchAccount, SDK.getInstance()::realName};
        int[] tags = {BaseActivity.FRAGMENT_TAG_LOGIN, BaseActivity.FRAGMENT_TAG_SWITCH_ACCOUNT, BaseActivity.FRAGMENT_TAG_REALNAME};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            // getNextStartedActivity hands out started intents one at a time in order, so each
            // loop turn sees the intent from its own call.
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tags[i], intent.getIntExtra(BaseActivity.SHOW_TAG_FRAGMENT, 0));
        }
        BaseActivity switched = open(SDK.getInstance()::switchAccount);
        assertTrue(shown(switched, "cl_login_function"));
        // Index 1 is the account-and-password tab; RegisterTest maps phone to 0 and register to 2.
        assertEquals(1, ((TabLayout) find(switched, "tl_tabs")).getSelectedTabPosition());
    }

    @Test
    public void autoLoginWelcomesTheSavedUserThenLogsIn() {
        plainLogin();
        AccountServer.addAccount("player11", "secret11", "");
        sp().putString("username", "player11");
        sp().putString("password", "secret11");
        BaseActivity activity = loginScreen();
        assertTrue(shown(activity, "cl_auto_login_info"));
        assertEquals("欢迎： player11", ((TextView) find(activity, "welcome_user_id")).getText().toString());
        assertTrue(((AnimationDrawable) ((ImageView) find(activity, "loading_img")).getBackground()).isRunning());
        // For the first 2.5 s the welcome is shown but no login request has reached the server;
        // that request must come afterwards.
        pass(2500);
        assertTrue(AccountServer.calls("user.login").isEmpty());
        waitCalls("user.login", 1);
        pass(1200);
        assertEquals(2, lastResult().optInt("code"));
    }

    @Test
    public void autoLoginWithOnlyATokenLogsInByToken() {
        plainLogin();
        String userId = AccountServer.addAccount("player12", "secret12", "");
        sp().putString("username", "player12");
        // Only a token and a user id are saved, with no password, so the automatic login must go
        // through user.tokenLogin.
        sp().putString("user_token", AccountServer.tokenOf("player12"));
        sp().putString("user_id", userId);
        loginScreen();
        pass(3000);
        waitCalls("user.tokenLogin", 1);
        pass(1200);
        assertEquals(2, lastResult().optInt("code"));
        assertEquals("player12", lastResult().optJSONObject("data").optString("username"));
    }

    @Test
    public void failedAutoLoginShowsTheMessageAndTheTabs() {
        AccountServer.addAccount("player13", "secret13", "");
        sp().putString("username", "player13");
        // The saved password differs from the account's real one, so the automatic login fails
        // with the server's message and falls back to the tabs.
        sp().putString("password", "changed13");
        BaseActivity activity = loginScreen();
        pass(3000);
        waitUntil(() -> lastResult() != null);
        assertEquals("用户名或密码错误", toast());
        assertEquals(4, lastResult().optInt("code"));
        assertTrue(shown(activity, "cl_login_function"));
    }

    @Test
    public void switchAccountButtonStopsTheAutoLogin() {
        sp().putString("username", "player14");
        sp().putString("password", "secret14");
        BaseActivity activity = loginScreen();
        // Pressing switch_account during the welcome must show the tabs and stop the pending
        // login, which is checked 3.3 s later.
        find(activity, "switch_account").performClick();
        assertTrue(shown(activity, "cl_login_function"));
        pass(3300);
        assertTrue(AccountServer.calls("user.login").isEmpty());
    }

    @Test
    public void logoutThenLoginAgainShowsTheTabsAndLogsIn() {
        plainLogin();
        AccountServer.addAccount("player15", "secret15", "");
        for (int round = 0; round < 2; round++) {
            if (round == 0) {
                // Only round 0 sets the re-login flag; round 1 opens the screen with whatever
                // state the first logout left behind.
                SDK.getInstance().setReLogin(true);
            }
            BaseActivity activity = loginScreen();
            assertTrue(shown(activity, "cl_login_function"));
            View tab = page(activity, LoginXinFragment.class);
            pass(600);
            find(tab, "ib_user_list").performClick(); // the history: empty, then the account of round 0
            PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The history lists 0 accounts in round 0, and in round 1 it lists player15 from the
            // first round's login.
            assertEquals(round, ((ListView) history.getContentView()).getAdapter().getCount());
            history.dismiss();
            ((EditText) find(tab, "et_account")).setText("player15");
            ((EditText) find(tab, "et_password")).setText("secret15");
            ((CheckBox) find(tab, "cb_agreement")).setChecked(true);
            pass(600);
            find(tab, "bt_login").performClick();
            pass(1500);
            waitUntil(() -> lastResult() != null && lastResult().optInt("code") == 2);
            assertTrue(activity.isFinishing());
            // The login activity's lifecycle is ended before logout, so that the next round opens
            // a new screen.
            screen.pause().stop().destroy();
            SDK.getInstance().logout();
            assertEquals(3, lastResult().optInt("code"));
            assertTrue(SDK.getInstance().isReLogin());
        }
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        BaseActivity activity = loginScreen();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        // Choosing the negative answer must leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("不，再玩一会儿", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
