/*
 * Serves WebView GET requests over http or https through OkHttp, which caches responses on disk
 * according to their HTTP cache headers. A request whose URL extension is in the static list goes
 * through one client and cache directory, any other through a second; both share the size and
 * timeouts from Builder. Anything not intercepted, unsuccessful or failing returns null, and the
 * WebView then loads it itself.
 */
package com.melderen.lib.cachewebview;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebView 请求拦截：http(s) 的 GET 请求经 OkHttp 取得并缓存。
 * 静态资源（js、css、图片、字体）缓存在 cachePath，其余（页面、接口）缓存在 dynamicCachePath。
 */
public class WebViewCacheInterceptor {
    /**
     * Extensions are fenced with '|' so a lookup of "|js|" can't match inside a longer one; e.g.
     * "app.js" matches, "data.json" does not.
     */
    private static final String STATIC_EXTENSIONS = "|js|css|png|jpg|jpeg|gif|webp|svg|ico|woff|woff2|ttf|";
    private final OkHttpClient staticClient;
    private final OkHttpClient dynamicClient;

    /**
     * Each client gets its own Cache, and cacheSize applies to each directory separately, so the
     * two together can hold up to twice that size.
     */
    private WebViewCacheInterceptor(Builder builder) {
        staticClient = client(builder, builder.cachePath);
        dynamicClient = client(builder, builder.dynamicCachePath);
    }

    private static OkHttpClient client(Builder builder, File dir) {
        return new OkHttpClient.Builder()
                .cache(new Cache(dir, builder.cacheSize))
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    /**
     * @return 取得的响应；不拦截（非 GET、非 http(s)）或失败时为 null，交回 WebView 自己加载
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        // Other methods, and schemes such as data: or file:, are left to the WebView.
        if (!"GET".equalsIgnoreCase(request.getMethod()) || !("http".equals(scheme) || "https".equals(scheme))) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.ROOT);
        OkHttpClient client = STATIC_EXTENSIONS.contains("|" + extension + "|") && !extension.isEmpty()
                ? staticClient : dynamicClient;
        Request.Builder builder = new Request.Builder().url(uri.toString());
        // Header values are copied with header(), which replaces any earlier value for the same
        // name.
        for (java.util.Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try {
            // execute() is synchronous: it blocks the calling thread until the response headers
            // arrive or a timeout throws IOException.
            Response response = client.newCall(builder.build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // Non-2xx or bodiless responses are closed here to free the connection before
                // falling back to the WebView.
                response.close();
                return null;
            }
            // Without a Content-Type the body is labelled text/html in UTF-8; otherwise the
            // charset parameter is kept out of mime and passed separately.
            String mime = body.contentType() == null ? "text/html"
                    : body.contentType().type() + "/" + body.contentType().subtype();
            String charset = body.contentType() == null || body.contentType().charset() == null
                    ? "UTF-8" : body.contentType().charset().name();
            // The body stream is passed on unread and left open for the WebView to consume.
            return new WebResourceResponse(mime, charset, body.byteStream());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Defaults: both caches under the app cache directory, 100 MiB per cache, 20 s connect and
     * read timeouts; each setter returns the builder for chaining.
     */
    public static class Builder {
        private File cachePath;
        private File dynamicCachePath;
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes, computed in int range before widening to long.
         */
        private long cacheSize = 100 * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheType cacheType = CacheType.NORMAL;

        /**
         * Directory names are fixed under getCacheDir(); setCachePath and setDynamicCachePath can
         * replace them before build().
         */
        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "s1_cache");
            dynamicCachePath = new File(context.getCacheDir(), "s1_cache_dynamic");
        }

        public Builder setCachePath(File file) {
            cachePath = file;
            return this;
        }

        public Builder setDynamicCachePath(File file) {
            dynamicCachePath = file;
            return this;
        }

        public Builder setCacheSize(long size) {
            cacheSize = size;
            return this;
        }

        public Builder setConnectTimeoutSecond(long second) {
            connectTimeoutSecond = second;
            return this;
        }

        public Builder setReadTimeoutSecond(long second) {
            readTimeoutSecond = second;
            return this;
        }

        public Builder setCacheType(CacheType type) {
            cacheType = type;
            return this;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
