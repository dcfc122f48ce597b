/*
 * Opens the user centre web page in a dialog. The page URL is ConstantUtil.FLOATBALLINDEX with the
 * current user's id and token from the SDK user info appended. The dialog object is exposed to the
 * page's JavaScript as "leoSdk". The page can therefore call logout, which moves to the UI thread,
 * logs out through SDK and closes the dialog. setOnDismissListener(SdkCallback) turns a dismissal
 * into callback.onSuccess().
 */
package com.sdk.leoapplication.ui.view.floatball;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melderen.lib.cachewebview.WebViewCacheInterceptorInst;
import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import org.json.JSONObject;

/**
 * 悬浮球的用户中心：ConstantUtil.FLOATBALLINDEX 页面，带用户 id 与 token。
 * mode "init" 只用于预加载。页面可通过 JS 对象 leoSdk.logout() 注销。
 */
public class FloatBallDialog extends Dialog {
    private final Activity activity;

    public FloatBallDialog(Activity activity, String mode) {
        super(activity);
        this.activity = activity;
        setContentView(ResourcesUtil.getLayoutId(activity, "zr_dialog_web"));
        findViewById(ResourcesUtil.getViewId(activity, "tv_title")).setVisibility(View.GONE);
        WebView webView = findViewById(ResourcesUtil.getViewId(activity, "web_view"));
        WebViewCacheInterceptorInst.getInstance().attach(webView);
        webView.addJavascriptInterface(this, "leoSdk");
        JSONObject user = SDK.getInstance().getUserInfo().getData();
        // The separator depends on whether the base already has a query string: "index" becomes
        // "index?user_id=…&token=…", while "index?a=1" becomes "index?a=1&user_id=…&token=…".
        String url = ConstantUtil.FLOATBALLINDEX + (ConstantUtil.FLOATBALLINDEX.contains("?") ? "&" : "?")
                + "user_id=" + user.optString("user_id") + "&token=" + user.optString("token");
        // mode appears only in this log line.
        LogUtil.d("FloatBallDialog " + mode + " " + ConstantUtil.FLOATBALLINDEX);
        webView.loadUrl(url);
        findViewById(ResourcesUtil.getViewId(activity, "bt_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 关闭时回调 onSuccess() */
    public void setOnDismissListener(final SdkCallback callback) {
        // Dialog keeps a single dismiss listener, so this replaces any listener set earlier.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onSuccess();
            }
        });
    }

    /** 用户中心页面中的注销 */
    @JavascriptInterface
    public void logout() {
        // JavaScript interface methods run on a WebView background thread, so the logout and the
        // dismiss are posted to the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDK.getInstance().logout();
                dismiss();
            }
        });
    }
}
