/*
 * Sends an SMS code of a given type. Once the server accepts it, the send button becomes a
 * 60-second countdown. ForgetPwdFragment and BindPhoneDialog share this helper.
 */
package com.sdk.leoapplication.util;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;

import org.json.JSONObject;

/**
 * 发送短信验证码，与手机登录页相同：校验号码，发送成功后 60 秒倒计时
 */
public class CodeSender {
    public static void send(final TextView sendView, String phone, String type) {
        // Empty and wrong-length numbers get separate toasts and no request; only exactly 11
        // characters pass, with no check that they are digits.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(SDK.getInstance().getApplication(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (phone.length() != 11) {
            Toast.makeText(SDK.getInstance().getApplication(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
        } else {
            HttpClientUtils.getInstance().sendCode(phone, "", type, new HttpClientUtils.JsonCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Toast.makeText(SDK.getInstance().getApplication(), "发送成功", Toast.LENGTH_SHORT).show();
                    // Counts down 60 000 ms in 1 000 ms ticks. Integer division floors, so a first
                    // tick just under 60 000 ms shows "59秒".
                    new CountDownTimer(60 * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Set on every tick; the first tick runs right after start, so the
                            // button stops taking clicks from then until onFinish.
                            sendView.setClickable(false);
                            sendView.setText(millisUntilFinished / 1000 + "秒");
                        }

                        public void onFinish() {
                            sendView.setClickable(true);
                            sendView.setText("发送");
                        }
                    }.start();
                }
            });
        }
    }
}
