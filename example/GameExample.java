/*
 * The README's start: plays the game's part, and no more. It starts the account-server stand-in,
 * boots the app from the manifest (AppApplication) under Robolectric, opens a plain game
 * activity, calls the SDK's init and login, opens the screen that login asked for and prints what
 * it shows: its visible texts, and a PNG of the window at target/login-screen.png.
 * Not a test: run it with  mvn test -Dtest=GameExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.ui.activity.BaseActivity;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameExample {
    @Test
    public void run() throws Exception {
        AccountServer.install();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDK.getInstance().init(game, new SdkCallback() {
            public void onSuccess() {
            }

            public void onSuccess(JSONObject data) {
                System.out.println("game got: " + data);
            }

            public void onFail() {
            }

            public void onFail(JSONObject data) {
                System.out.println("game got failure: " + data);
            }
        });
        SDK.getInstance().login();
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("login opened " + intent.getComponent().getShortClassName()
                + " with SHOW_TAG_FRAGMENT=" + intent.getIntExtra(BaseActivity.SHOW_TAG_FRAGMENT, 0));
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // the first launch asks for one-click login, then shows the register tab after 1 s
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("The screen shows:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG written: target/login-screen.png");
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText()
                    + (text.isSelected() ? "  (selected)" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
