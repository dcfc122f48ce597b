/*
 * Checks the first-launch login screen against the carrier one-click sign-in, which reads the
 * device number from the "carrier.phone" system property. With no number, no one-click login
 * request reaches the account server and the register tab stays selected. With a number, that
 * number is registered, logged in and saved together with a generated password. A third test
 * clicks the agreement text's links and checks that each one opens a web dialog with its title and
 * page, which bt_close then closes.
 */
package com.sdk.leoapplication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SdkTestBase;
import com.sdk.leoapplication.ui.activity.BaseActivity;
import com.sdk.leoapplication.ui.fragment.RegisterXinFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountServer;

/** One-click login on a first launch, with the register tab shown meanwhile, and the agreement links. */
public class FirstLaunchTest extends SdkTestBase {
    /**
     * System properties are shared by the whole JVM, so a number set by one test would otherwise
     * give the next test's login screen a token.
     */
    @After
    public void noNumber() {
        System.clearProperty("carrier.phone");
    }

    @Test
    public void withoutANumberTheRegisterTabStays() {
        BaseActivity activity = loginScreen();
        pass(1300);
        // Index 2 is the register tab, the same position RegisterTest selects for
        // RegisterXinFragment.
        assertEquals(2, ((TabLayout) find(activity, "tl_tabs")).getSelectedTabPosition());
        assertTrue(AccountServer.calls("user.oneLogin").isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aNewNumberIsRegisteredAndLoggedIn() {
        plainLogin();
        // The number is set before the login screen opens, since the carrier sign-in reads the
        // property on each token request.
        System.setProperty("carrier.phone", "13600136051");
        loginScreen();
        pass(600);
        waitCalls("user.oneLogin", 1);
        pass(1300);
        assertEquals(2, lastResult().optInt("code"));
        assertEquals("13600136051", sp().getString("username", ""));
        String password = sp().getString("password", "");
        assertFalse(password.isEmpty());
        // The password that was generated and saved on the device must be one the account server
        // accepts for the number.
        assertEquals(1, AccountServer.answerLogin("13600136051", password));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        BaseActivity activity = loginScreen();
        pass(1300);
        TextView agreement = find(page(activity, RegisterXinFragment.class), "tv_agreement");
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[][] expected = {{"用户协议", ConstantUtil.USER_URL}, {"隐私政策", ConstantUtil.PRIVACY_URL}};
        // The first two spans are taken in the order getSpans returns them, and the user agreement
        // is expected before the privacy policy.
        for (int i = 0; i < 2; i++) {
            links[i].onClick(agreement);
            pass(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(expected[i][0], ((TextView) find(dialog.getWindow().getDecorView(), "tv_title")).getText().toString());
            WebView web = find(dialog.getWindow().getDecorView(), "web_view");
            assertEquals(expected[i][1], shadowOf(web).getLastLoadedUrl());
            find(dialog.getWindow().getDecorView(), "bt_close").performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
