/*
 * Collects a real name and an ID number in a dialog that can't be cancelled and submits them
 * through HttpClientUtils.realName. On success the ID number goes into the SDK user info, the
 * dialog is dismissed, and then onSuccess runs. On refusal the callback's base refusal handling
 * runs and then onFail. The dialog stays shown, so the user can correct the entries and submit
 * again.
 */
package com.sdk.leoapplication.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.util.ResourcesUtil;

import org.json.JSONObject;

/**
 * 实名认证：姓名与身份证号提交到服务器，通过后记下身份证号并 onSuccess()，被拒则提示并 onFail()
 */
public class CertificationConfirmDialog {
    public void showDialog(Activity activity, final SdkCallback callback) {
        final Dialog dialog = new Dialog(activity);
        // Only the submit button is wired, so a successful submission is the only thing in this
        // code that dismisses the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(ResourcesUtil.getLayoutId(activity, "zr_dialog_certification"));
        final EditText etName = dialog.findViewById(ResourcesUtil.getViewId(activity, "et_real_name"));
        final EditText etIdNo = dialog.findViewById(ResourcesUtil.getViewId(activity, "et_id_no"));
        dialog.findViewById(ResourcesUtil.getViewId(activity, "bt_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the request so that the stored ID matches the one submitted.
                final String idNo = etIdNo.getText().toString().trim();
                HttpClientUtils.getInstance().realName(etName.getText().toString().trim(), idNo, new HttpClientUtils.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        SDK.getInstance().getUserInfo().setIdNo(idNo);
                        dialog.dismiss();
                        callback.onSuccess();
                    }

                    @Override
                    public void onRefused(JSONObject json) {
                        // Calling super keeps the base class's refusal handling before the caller
                        // is told through onFail.
                        super.onRefused(json);
                        callback.onFail();
                    }
                });
            }
        });
        dialog.show();
    }
}
