/*
 * Binds a phone number through an SMS code in a dialog that can't be cancelled. The send-code
 * button uses CodeSender with type "bind", and the bind button sends the phone and code to the
 * server. On success the phone is stored in the SDK user info, the dialog is dismissed and
 * callback.onSuccess runs. The close button dismisses it and calls callback.onFail with an empty
 * JSONObject.
 */
package com.sdk.leoapplication.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.util.CodeSender;
import com.sdk.leoapplication.util.ResourcesUtil;

import org.json.JSONObject;

/**
 * 绑定手机：绑定成功记下手机号并 onSuccess()，跳过则 onFail(JSONObject)
 */
public class BindPhoneDialog {
    public void showDialog(Activity activity, final SdkCallback callback) {
        final Dialog dialog = new Dialog(activity);
        // Back presses and outside touches can't dismiss it, so the callback fires only through a
        // successful bind or the close button.
        dialog.setCancelable(false);
        dialog.setContentView(ResourcesUtil.getLayoutId(activity, "zr_dialog_bind_phone"));
        final EditText etPhone = dialog.findViewById(ResourcesUtil.getViewId(activity, "et_phone"));
        final EditText etCode = dialog.findViewById(ResourcesUtil.getViewId(activity, "et_code"));
        final TextView tvSendCode = dialog.findViewById(ResourcesUtil.getViewId(activity, "tv_send_code"));
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeSender.send(tvSendCode, etPhone.getText().toString().trim(), "bind");
            }
        });
        dialog.findViewById(ResourcesUtil.getViewId(activity, "bt_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the request so that the success handler stores the number that
                // was sent, even if the field is edited while the request is pending.
                final String phone = etPhone.getText().toString().trim();
                // There is no local check of the phone or code here, so the server's answer
                // decides; only success is overridden, and on refusal the dialog stays open.
                HttpClientUtils.getInstance().bindPhone(phone, etCode.getText().toString().trim(), new HttpClientUtils.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        SDK.getInstance().getUserInfo().setPhone(phone);
                        // The phone is stored before dismissing and calling back, so callback code
                        // already sees the new number in the user info.
                        dialog.dismiss();
                        callback.onSuccess();
                    }
                });
            }
        });
        dialog.findViewById(ResourcesUtil.getViewId(activity, "bt_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onFail(new JSONObject());
            }
        });
        dialog.show();
    }
}
