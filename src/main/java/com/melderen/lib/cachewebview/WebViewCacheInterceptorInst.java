/*
 * Holds one process-wide interceptor, built from a Builder by init, and routes a WebView's
 * resource requests to it. Before init, interceptRequest returns null, so each request is loaded
 * by the WebView as usual.
 */
package com.melderen.lib.cachewebview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全局的 WebView 缓存拦截器
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = builder.build();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    /** 把 WebView 的请求交给缓存拦截器 */
    public void attach(WebView webView) {
        // attach also turns JavaScript on and replaces any WebViewClient already set on the view,
        // so its earlier page callbacks no longer run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return interceptRequest(request);
            }
        });
    }
}
