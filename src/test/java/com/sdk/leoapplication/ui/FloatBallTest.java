/*
 * Drives the floating ball that is shown after a login when "open_ball" is on. The touch handler
 * is called directly, and the ball's private fields and static state are read through reflection.
 * The tests check dragging with clamping, snapping to the nearer edge and half-hiding; tapping,
 * which opens the user centre only once a role is set; logout from that centre; and the red-packet
 * ball. Animations run on the main looper's clock through animate.
 */
package com.sdk.leoapplication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.SdkTestBase;
import com.sdk.leoapplication.model.bean.RoleParam;
import com.sdk.leoapplication.ui.view.CircleImageView;
import com.sdk.leoapplication.ui.view.floatball.FloatBallDialog;
import com.sdk.leoapplication.ui.view.floatball.FloatBallView;
import com.sdk.leoapplication.ui.view.floatball.RedImage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountServer;

public class FloatBallTest extends SdkTestBase {
    private FloatBallView ball;

    /**
     * Turns the ball on before logging in, then keeps the static instance; field and touch both
     * need this to have run first.
     */
    private void loginWithBall(String user) throws Exception {
        plainLogin();
        SdkManager.saveSdkConfig("open_ball", "1");
        AccountServer.addAccount(user, "secret40", "");
        loginAs(user, "secret40");
        pass(1300);
        ball = (FloatBallView) getStatic(FloatBallView.class, "instance");
    }

    private Object field(String name) throws Exception {
        Field field = FloatBallView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ball);
    }

    private void touch(int action, float x, float y) throws Exception {
        // The event has down and event time 0 and no meta state, and it goes straight to onTouch
        // with the ball's image as the view, so no view dispatch is involved.
        ball.onTouch((View) field("imageView"), MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void animate(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void ballIsDraggedClampedSnappedAndHalfHidden() throws Exception {
        loginWithBall("player41");
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) field("layoutParams");
        RedImage image = (RedImage) field("imageView");
        assertTrue(image instanceof CircleImageView);
        assertEquals(0, lp.x);
        assertEquals(640 / 4, lp.y);
        // Worked drag on the 360 by 640 screen these checks assume: the ball starts at x 0, y 160
        // (640 / 4), and the press lands at (10, 160).
        touch(MotionEvent.ACTION_DOWN, 10, 160);
        // When the pointer is pulled far past the left and bottom edges, x is held at 0 and y at
        // 640 minus the ball's height.
        touch(MotionEvent.ACTION_MOVE, -500, 5000);
        assertEquals(0, lp.x);
        assertEquals(640 - lp.height, lp.y);
        touch(MotionEvent.ACTION_MOVE, 250, 160);
        // The ball moves by the pointer's travel from the press, 250 - 10 = 240, starting from x
        // 0.
        assertEquals(240, lp.x);
        touch(MotionEvent.ACTION_UP, 250, 160);
        // On release at x 240, the ball's centre lies right of the middle at 180, so it slides
        // right during the 300 ms.
        animate(300);
        assertEquals(360 - lp.width, lp.x); // snapped to the nearer, right edge
        animate(2200);
        // After a further 2.2 s, the ball is pushed half its width past the edge and drawn at half
        // alpha.
        assertEquals(lp.width / 2, image.getTranslationX(), 0.01);
        assertEquals(0.5f, image.getAlpha(), 0.01);
    }

    @Test
    public void tapOpensTheUserCentreOnceARoleIsSetAndLogoutRemovesTheBall() throws Exception {
        loginWithBall("player42");
        View image = (View) field("imageView");
        ball.show(); // shown already: the same ball stays, for hide() to remove
        assertSame(image, field("imageView"));
        touch(MotionEvent.ACTION_DOWN, 5, 165);
        touch(MotionEvent.ACTION_UP, 5, 165);
        animate(500);
        assertEquals("请先进入游戏", toast());
        assertEquals(View.VISIBLE, image.getVisibility());
        RoleParam role = new RoleParam();
        role.setRoleId("r1");
        SDK.getInstance().setRoleParam(role);
        pass(1600); // past the ball's 1.5 s click guard
        touch(MotionEvent.ACTION_DOWN, 5, 165);
        touch(MotionEvent.ACTION_UP, 5, 165);
        animate(500);
        FloatBallDialog centre = (FloatBallDialog) ShadowDialog.getLatestDialog();
        assertTrue(centre.isShowing());
        assertEquals(View.GONE, image.getVisibility());
        String url = shadowOf((WebView) find(centre.getWindow().getDecorView(), "web_view")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://sdk.api.example/game/user_center.html?game_id=1001&user_id="));
        // Logout from the centre must close it, clear IS_SHOW, report code 3, and leave the next
        // login call showing the login tabs.
        centre.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(centre.isShowing());
        assertFalse(((AtomicBoolean) getStatic(FloatBallView.class, "IS_SHOW")).get());
        assertEquals(3, lastResult().optInt("code"));
        assertTrue(open(SDK.getInstance()::login).findViewById(
                com.sdk.leoapplication.R.id.cl_login_function).isShown());
    }

    @Test
    public void redPacketBall() throws Exception {
        // The red-packet option is set before login, so the ball built at login is the
        // non-circular image, 50 wide.
        SdkManager.saveSdkConfig("open_redpack", "1");
        loginWithBall("player43");
        RedImage image = (RedImage) field("imageView");
        assertFalse(image instanceof CircleImageView);
        assertEquals(50, ((WindowManager.LayoutParams) field("layoutParams")).width);
    }
}
