/*
 * Base for the SDK tests. The account server is installed once per class, then before each test
 * the SDK's static state is reset by reflection, a plain game activity is built and SDK.init is
 * called with a callback that appends every JSON result to results. Time moves only through pass
 * and waitUntil, which run the main looper and also sleep for real so Timer threads and network
 * replies can happen. The UI helpers look views up by resource name, and open turns the intent the
 * SDK started into a running BaseActivity.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.ui.activity.BaseActivity;
import com.sdk.leoapplication.ui.fragment.LoginXinFragment;
import com.sdk.leoapplication.ui.view.floatball.FloatBallView;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.sql.DbHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;

/**
 * Runs each test as the game would: the app booted from the manifest, a game activity, SDK.init,
 * and the account-server stand-in. Resets the SDK's process-wide state between tests (Robolectric
 * keeps static fields across tests of one run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class SdkTestBase {
    /**
     * The activity the SDK is initialised with and starts its screens from.
     */
    protected Activity game;
    /** What the game's callback got: {"code":..,"data":..}. */
    protected final List<JSONObject> results = new ArrayList<>();
    /** The last screen opened. */
    protected ActivityController<BaseActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        AccountServer.install();
    }

    @Before
    public void resetAndInit() throws Exception {
        // A fresh EventBus so subscribers registered by earlier tests' activities get no events.
        setStatic(EventBus.class, "defaultInstance", null);
        // Forces the next getInstance to build a helper for this test's application.
        setStatic(DbHelper.class, "instance", null);
        setStatic(FloatBallView.class, "instance", null);
        ((AtomicBoolean) getStatic(FloatBallView.class, "IS_SHOW")).set(false);
        FloatBallView.setClick(false);
        ((Map<?, ?>) getStatic(SdkManager.class, "SAVED_CONFIG")).clear();
        // Zero so the double-click guard does not swallow the first click of a test.
        setStatic(JJUtils.class, "lastClickTime", 0L);
        ConstantUtil.FLOATBALLINDEX = "";
        SDK sdk = SDK.getInstance();
        sdk.setReLogin(false);
        sdk.setAutoLogin(false);
        sdk.setSdkLogoutFlag(false);
        sdk.setRoleParam(null);
        sdk.setFloatBallView(null);
        sdk.getUserInfo().setData(new JSONObject());
        // The bind-phone step is on unless a test turns it off, as plainLogin does.
        AccountServer.bindPhonePopup = "1";
        AccountServer.reply = null;
        AccountServer.POPUP_PAGES.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(game, new SdkCallback() {
            public void onSuccess() {
            }

            public void onSuccess(JSONObject data) {
                results.add(data);
            }

            public void onFail() {
            }

            public void onFail(JSONObject data) {
                results.add(data);
            }
        });
        // Lets init's own work and server calls finish, then clears them so tests see only their
        // own calls and AppLog records.
        pass(100);
        AccountServer.CALLS.clear();
        AppLog.RECORD.clear();
    }

    /** No real-name, bind-phone, ball or popup after a login. */
    protected static void plainLogin() {
        // Setting these switches to "0" leaves the after-login chain with nothing to show before
        // the game is told.
        SdkManager.saveSdkConfig("open_idcheck", "0");
        SdkManager.saveSdkConfig("open_ball", "0");
        SdkManager.saveSdkConfig("activity_popup_switch", "0");
        AccountServer.bindPhonePopup = "0";
    }

    /** Calls the SDK as the game does and opens the screen it asked for. */
    protected BaseActivity open(Runnable call) {
        call.run();
        // The intent the SDK started from the game activity; it is built and set up as a
        // BaseActivity, which becomes screen.
        Intent intent = shadowOf(game).getNextStartedActivity();
        screen = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        return screen.get();
    }

    protected BaseActivity loginScreen() {
        return open(SDK.getInstance()::login);
    }

    /** The view of the shown fragment of that class. */
    protected static View page(BaseActivity activity, Class<?> fragment) {
        // Only fragments whose view exists count; the first match wins.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    /** Logs in on the account tab, as the player would. */
    protected BaseActivity loginAs(String user, String password) {
        // As in AccountLoginTest, this makes the login screen show its tabs at once.
        SDK.getInstance().setReLogin(true);
        BaseActivity activity = loginScreen();
        logIn(page(activity, LoginXinFragment.class), user, password);
        return activity;
    }

    /** Fills the account tab shown and presses 登录. */
    protected static void logIn(View tab, String user, String password) {
        ((EditText) find(tab, "et_account")).setText(user);
        ((EditText) find(tab, "et_password")).setText(password);
        ((CheckBox) find(tab, "cb_agreement")).setChecked(true);
        // Waits past the double-click guard before pressing login, then waits until the server has
        // received the login call.
        pass(600);
        find(tab, "bt_login").performClick();
        waitCalls("user.login", 1);
    }

    /** Lets ms go by, for the Timers (real time) and the main looper (its clock) alike. */
    protected static void pass(long ms) {
        // Moves in 25 ms steps, each sleeping 25 ms and idling the looper 25 ms; e.g. pass(1300)
        // is 52 steps, and pass(10) still takes one full step.
        for (long t = 0; t < ms; t += 25) {
            sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 500 tries with at least 20 ms sleep each, about 10 s, before failing; the looper
        // is idled on each try so posted work can run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out");
    }

    /** The number of calls of a method at the server reaches n. */
    protected static void waitCalls(String method, int n) {
        // The extra 100 ms lets the SDK handle the reply after the server counted the call.
        waitUntil(() -> AccountServer.calls(method).size() >= n);
        pass(100);
    }

    protected static SpUtil sp() {
        return SpUtil.init(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, String name) {
        // The id is looked up by name through ResourcesUtil; the result is null when no such view
        // lies under root.
        return (T) root.findViewById(ResourcesUtil.getViewId(RuntimeEnvironment.getApplication(), name));
    }

    protected static <T extends View> T find(Activity activity, String name) {
        return find(activity.getWindow().getDecorView(), name);
    }

    protected static String toast() {
        // String.valueOf turns "no toast yet" into the text "null" rather than throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected JSONObject lastResult() {
        // Null until the game callback has been called.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /**
     * Reaches private static fields; throws NoSuchFieldException if the field name is not found.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so helpers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
