/*
 * Checks app start-up: the web cache folders, X5 starting only once privacy consent was recorded,
 * SDK config reads and writes, a packaged channel becoming the ad code, and pages served through
 * the web cache. Calling onCreate on the same application stands for the next launch of the app.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.bytedance.applog.AppLog;
import com.melderen.lib.cachewebview.WebViewCacheInterceptorInst;
import com.sdk.leoapplication.util.AgreementUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.AccountServer;

/** App start (AppApplication), the game config and the channel, the web cache. */
public class AppStartTest extends SdkTestBase {
    /**
     * The application Robolectric booted from the manifest.
     */
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @After
    public void noChannel() {
        // Runs after each test so the channel set in configAndChannel cannot reach later tests.
        System.clearProperty("hume.channel");
    }

    private static boolean x5Started() {
        // True once X5WebViewUtils' view callback has logged under the LeoSdk tag.
        return ShadowLog.getLogsForTag("LeoSdk").stream().anyMatch(log -> log.msg.startsWith("x5 view init finished"));
    }

    @Test
    public void startMakesTheCacheFoldersAndStartsX5OnlyAfterConsent() {
        assertTrue(new File(app.getCacheDir(), "s1_cache").isDirectory());
        assertTrue(new File(app.getCacheDir(), "s1_cache_dynamic").isDirectory());
        pass(200);
        // First start, before any consent: X5 must not have started.
        assertTrue(!x5Started());
        plainLogin();
        AccountServer.addAccount("player61", "secret61", "");
        loginAs("player61", "secret61");
        pass(1300); // the after-login steps run on a Timer
        assertTrue(AgreementUtils.isAgreePrivacyPolicy(app)); // recorded by the login
        // Consent is now stored, so this start is expected to start X5.
        app.onCreate(); // the next start
        waitUntil(AppStartTest::x5Started);
    }

    @Test
    public void configAndChannel() {
        assertEquals("1001", SdkManager.readSdkConfig("game_id"));
        // A missing key reads as an empty string, or as the default passed in the next call.
        assertEquals("", SdkManager.readSdkConfig("no_such_key"));
        assertEquals("0", SdkManager.readSdkConfig("no_such_key", "0"));
        SdkManager.saveSdkConfig("game_id", "2002");
        assertEquals("2002", SdkManager.readSdkConfig("game_id"));
        // With no channel in the package the ad code falls back to leo_default.
        assertEquals("leo_default", SdkManager.readAdCode());
        // a channel written into the package is saved at start and read back as the ad code
        System.setProperty("hume.channel", "chan_9");
        app.onCreate();
        assertEquals("chan_9", SdkManager.readAdCode());
        SDK.getInstance().init(game, null);
        // SDK.init hands the channel to AppLog.
        assertTrue(AppLog.RECORD.contains("init 100001 chan_9"));
        waitCalls("sdk.event", 1);
        // The init event sent to the server carries the channel and the game_id saved above (2002,
        // not the packaged 1001).
        Map<String, String> event = AccountServer.calls("sdk.event").get(0);
        assertEquals("toutiao_init", event.get("event"));
        assertEquals("chan_9", event.get("ad_code"));
        assertEquals("2002", event.get("game_id"));
        assertEquals(ConstantUtil.SDK_VERSION, event.get("sdk_version"));
    }

    @Test
    public void webPagesComeThroughTheCache() {
        // A GET for the privacy URL is answered from the cache as HTML, and the page is stored in
        // the dynamic cache folder.
        WebResourceResponse page = WebViewCacheInterceptorInst.getInstance().interceptRequest(request("GET"));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new Scanner(page.getData()).useDelimiter("\\A").next().contains("static.resource.example/pages/privacy.html"));
        assertTrue(new File(app.getCacheDir(), "s1_cache_dynamic").list().length > 0);
        // A POST is not intercepted; null lets the WebView load it itself.
        assertNull(WebViewCacheInterceptorInst.getInstance().interceptRequest(request("POST")));
    }

    /**
     * Minimal main-frame request for the privacy URL with the given HTTP method and no headers.
     */
    private static WebResourceRequest request(String method) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(ConstantUtil.PRIVACY_URL);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
