/*
 * Starts the Tencent X5 web engine through QbSdk and logs when its core and then its view have
 * finished initialising. The view callback also reports whether the X5 core is in use.
 */
package com.sdk.leoapplication.x5;

import android.content.Context;

import com.sdk.leoapplication.util.LogUtil;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 初始化腾讯 X5 内核（需用户已同意隐私政策）
 */
public class X5WebViewUtils {
    public void initX5WebView(Context context) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtil.d("x5 core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // Tests detect that X5 started by the start of this message under the LeoSdk log
                // tag.
                LogUtil.d("x5 view init finished, x5 core: " + isX5);
            }
        });
    }
}
