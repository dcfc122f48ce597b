/*
 * Sets up shared utilities and the SDK singleton at process start, then prepares a WebView
 * response cache. attachBaseContext runs first, initialising GZUtils and then handing the
 * application to SDK; onCreate lets SDK finish its setup, builds the cache interceptor on two
 * directories under the app cache dir, and starts the X5 WebView only if the privacy policy has
 * been accepted. The static helpers add up and format the cache directory's size for a log line.
 */
package com.sdk.leoapplication;

import android.app.Application;
import android.content.Context;

import com.gz.lib.GZUtils;
import com.gz.lib.LogUtils;
import com.melderen.lib.cachewebview.CacheType;
import com.melderen.lib.cachewebview.WebViewCacheInterceptor;
import com.melderen.lib.cachewebview.WebViewCacheInterceptorInst;
import com.sdk.leoapplication.util.AgreementUtils;
import com.sdk.leoapplication.x5.X5WebViewUtils;

import java.io.File;

public class AppApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before SDK.attachBaseContext, and both run before onCreate.
        GZUtils.init(this);
        SDK.getInstance().attachBaseContext(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        SDK.getInstance().applicationOnCreate(this);
        initCacheWebView();
        // When the policy has not been accepted, X5 setup is skipped for this whole process run.
        if (AgreementUtils.isAgreePrivacyPolicy(this)){
            new X5WebViewUtils().initX5WebView(this);
        }
    }

    private void initCacheWebView(){
        File cacheFile = new File(getCacheDir(), "s1_cache");
        // Both directories are created when absent, so the builder receives existing paths.
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        File dynamicCacheFile = new File(getCacheDir(), "s1_cache_dynamic");
        if (!dynamicCacheFile.exists()) {
            dynamicCacheFile.mkdirs();
        }

        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // The cache size is 100*1024*1024 = 104,857,600 bytes, and both timeouts are in seconds.
        builder.setCachePath(cacheFile)
                .setDynamicCachePath(dynamicCacheFile)
                .setCacheSize(100*1024*1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20)
                .setCacheType(CacheType.NORMAL);
        WebViewCacheInterceptorInst.getInstance().init(builder);

        // 打印本地缓存文件大小
        LogUtils.w("cache webview", cacheFile.getAbsolutePath(), cacheFile.getPath(), cacheFile.exists(), getDirSize(cacheFile));
    }

    /**
     * 获取目录大小
     * @param dir 目录
     * @return dir unit
     */
    private static String getDirSize(File dir) {
        // An empty or unreadable directory adds up to 0 and formats as "0.000B".
        long len = getDirLength(dir);
        return len == -1 ? "" : byte2FitMemorySize(len, 3);
    }


    /**
     * Byte to fit memory size string.
     *
     * @param byteSize          the bytes size
     * @param precision         the precision of unit
     * @return fit memory size string
     */
    public static String byte2FitMemorySize(final long byteSize, final int precision) {
        // The thresholds are powers of 1024; for example 1536 bytes falls in the KB band and gives
        // 1536/1024 = 1.5, "1.500KB" at precision 3. String.format uses the default locale, so the
        // decimal separator can differ.
        if (precision < 0) {
            throw new IllegalArgumentException("precision shouldn't be less than zero!");
        } else if (byteSize < 0) {
            throw new IllegalArgumentException("byteSize shouldn't be less than zero!");
        } else if (byteSize < 1024) {
            return String.format("%." + precision + "fB", (double) byteSize);
        } else if (byteSize < 1048576) {
            return String.format("%." + precision + "fKB", (double) byteSize / 1024);
        } else if (byteSize < 1073741824) {
            return String.format("%." + precision + "fMB", (double) byteSize / 1048576);
        } else {
            return String.format("%." + precision + "fGB", (double) byteSize / 1073741824);
        }
    }
    /**
     * Return the length of dir.
     *
     * @param dir The dir.
     * @return the length of dir
     */
    private static long getDirLength(File dir) {
        long len = 0L;
        // listFiles returns null for a non-directory or on an I/O error, which leaves len at 0.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Adds up file lengths recursively; directory entries themselves add nothing.
                    len += getDirLength(file);
                } else {
                    len += file.length();
                }
            }
        }

        return len;
    }
}
