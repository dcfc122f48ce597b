/*
 * Fetches the activity pop-up list from the server. When the list holds at least one page, it
 * shows a dialog with a ViewPager of WebViews, one for each entry's "url". showDialog only starts
 * the request, and show builds the dialog inside the success callback. The close button dismisses
 * the dialog and reports onSuccess. The adapter creates each WebView when the pager asks for it
 * and removes it when the page leaves the pager's range.
 */
package com.sdk.leoapplication.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melderen.lib.cachewebview.WebViewCacheInterceptorInst;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.util.ResourcesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录后的活动弹窗：服务器为本游戏列出的活动页，每页一个；没有活动则不弹出
 */
public class ShowGroupPagerDialog {
    public void showDialog(final Activity activity, final SdkCallback callback) {
        HttpClientUtils.getInstance().activityPopup(new HttpClientUtils.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray pages = json.optJSONArray("data");
                // Nothing is shown when "data" is missing or is an empty array, for example
                // {"data":[]}.
                if (pages != null && pages.length() > 0) {
                    show(activity, pages, callback);
                }
            }
        });
    }

    private void show(final Activity activity, final JSONArray pages, final SdkCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(ResourcesUtil.getLayoutId(activity, "zr_dialog_group_pager"));
        ViewPager pager = dialog.findViewById(ResourcesUtil.getViewId(activity, "vp_pages"));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is fixed by the array passed in at show time.
                return pages.length();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the WebView itself as the key, so comparing identity
                // matches each page view to its key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                WebView page = new WebView(activity);
                WebViewCacheInterceptorInst.getInstance().attach(page);
                // Each page loads the "url" of the entry at the same index; for example, position
                // 1 loads data[1].url.
                page.loadUrl(pages.optJSONObject(position).optString("url"));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only detaches the view; if the user scrolls back, instantiateItem creates and
                // loads a fresh WebView.
                container.removeView((View) object);
            }
        });
        dialog.findViewById(ResourcesUtil.getViewId(activity, "bt_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing is reported as success; this button is the only place the callback is
                // called.
                callback.onSuccess();
            }
        });
        dialog.show();
    }
}
