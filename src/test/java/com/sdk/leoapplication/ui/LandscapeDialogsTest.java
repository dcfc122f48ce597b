/*
 * Opens three web dialogs on a 640 by 360 dp landscape screen: the agreement page, the user centre
 * and an activity popup. For each one it checks that the close button is shown and ends within the
 * screen's height.
 */
package com.sdk.leoapplication.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sdk.leoapplication.SdkTestBase;
import com.sdk.leoapplication.ui.activity.BaseActivity;
import com.sdk.leoapplication.ui.fragment.RegisterXinFragment;
import com.sdk.leoapplication.ui.view.dialog.ShowGroupPagerDialog;
import com.sdk.leoapplication.ui.view.floatball.FloatBallDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountServer;

/** The web dialogs on a landscape phone, as games run: 关闭 is on the screen. */
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class LandscapeDialogsTest extends SdkTestBase {
    /**
     * The button's top on screen plus its height must not exceed the display height in pixels, and
     * the failure message prints all three numbers.
     */
    private static void closeIsOnScreen(Dialog dialog) {
        pass(100);
        View close = find(dialog.getWindow().getDecorView(), "bt_close");
        int[] at = new int[2];
        close.getLocationOnScreen(at);
        int screen = dialog.getContext().getResources().getDisplayMetrics().heightPixels;
        assertTrue(close.isShown());
        assertTrue(at[1] + " + " + close.getHeight() + " > " + screen, at[1] + close.getHeight() <= screen);
    }

    @Test
    public void agreementUserCentreAndPopupShowTheirCloseButton() {
        BaseActivity activity = loginScreen();
        pass(1300);
        TextView agreement = find(page(activity, RegisterXinFragment.class), "tv_agreement");
        Spanned text = (Spanned) agreement.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Dialog auth = ShadowDialog.getLatestDialog();
        closeIsOnScreen(auth);
        View windowTitle = auth.getWindow().getDecorView().findViewById(android.R.id.title);
        // Any window title view that does exist must not be shown.
        assertTrue(windowTitle == null || !windowTitle.isShown());
        FloatBallDialog centre = new FloatBallDialog(game, "user");
        centre.show();
        closeIsOnScreen(centre);
        // One popup page is queued on the account server, so the popup has something to show; the
        // last check waits for that page request.
        AccountServer.POPUP_PAGES.add("http://static.resource.example/pages/a1.html");
        new ShowGroupPagerDialog().showDialog(game, null);
        waitCalls("game.activityPopup", 1);
        closeIsOnScreen(ShadowDialog.getLatestDialog());
    }
}
