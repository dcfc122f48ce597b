/*
 * Shows the user agreement or the privacy policy in a dialog with no title bar. The page loads in
 * a WebView attached to the cache interceptor, under a caller-supplied heading. The close button
 * dismisses it.
 */
package com.sdk.leoapplication.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.melderen.lib.cachewebview.WebViewCacheInterceptorInst;
import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

/**
 * 用户协议（type "user"）与隐私政策（type "privacy"）
 */
public class AuthDialog extends Dialog {
    public AuthDialog(Context context, String title, String type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayoutId(context, "zr_dialog_web"));
        ((TextView) findViewById(ResourcesUtil.getViewId(context, "tv_title"))).setText(title);
        WebView webView = findViewById(ResourcesUtil.getViewId(context, "web_view"));
        WebViewCacheInterceptorInst.getInstance().attach(webView);
        // Only the exact type "privacy" picks PRIVACY_URL; any other value, including "user" or
        // null, loads USER_URL.
        webView.loadUrl("privacy".equals(type) ? ConstantUtil.PRIVACY_URL : ConstantUtil.USER_URL);
        findViewById(ResourcesUtil.getViewId(context, "bt_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
