/*
 * Resets a forgotten password from a phone number, an SMS code and a new password. onCreateView
 * finds the views by resource name and registers this fragment as the click listener for three of
 * them. onClick tells those views apart by id. Sending a code is handed to CodeSender with type
 * "forget". The back link and a successful reset both post SwitchFragmentMessage("login") on the
 * default EventBus for a subscriber to switch pages.
 */
package com.sdk.leoapplication.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.util.CodeSender;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.ResourcesUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 忘记密码：手机号、验证码与新密码，重置成功或点返回后回到账号登录
 */
public class ForgetPwdFragment extends Fragment implements View.OnClickListener {
    private EditText mETPhone;
    private EditText mETCode;
    private EditText mETPassword;
    private TextView mTVSendCode;

    public static ForgetPwdFragment newInstance() {
        return new ForgetPwdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "zr_layout_forget_password"), container, false);
        mETPhone = view.findViewById(ResourcesUtil.getViewId(getContext(), "et_phone"));
        mETCode = view.findViewById(ResourcesUtil.getViewId(getContext(), "et_code"));
        mETPassword = view.findViewById(ResourcesUtil.getViewId(getContext(), "et_password"));
        mTVSendCode = view.findViewById(ResourcesUtil.getViewId(getContext(), "tv_send_code"));
        mTVSendCode.setOnClickListener(this);
        view.findViewById(ResourcesUtil.getViewId(getContext(), "bt_submit")).setOnClickListener(this);
        view.findViewById(ResourcesUtil.getViewId(getContext(), "tv_back")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Read once because both the send-code and the submit paths need it; trimming keeps stray
        // leading or trailing spaces out of the 11-character check.
        String phone = mETPhone.getText().toString().trim();
        if (v.getId() == ResourcesUtil.getViewId(getContext(), "tv_send_code")) {
            CodeSender.send(mTVSendCode, phone, "forget");
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "tv_back")) {
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
        } else if (!JJUtils.isFastDoubleClick()) {
            resetPassword(phone);
        }
    }

    private void resetPassword(String phone) {
        String code = mETCode.getText().toString().trim();
        String password = mETPassword.getText().toString().trim();
        // Checks run in order and only the first failure is shown: the phone must be exactly 11
        // characters, the code non-empty, then the password 6 to 20 characters inclusive; for
        // example 5 characters fails and 20 passes.
        String error = null;
        if (phone.length() != 11) {
            error = "请输入正确的手机号码";
        } else if (TextUtils.isEmpty(code)) {
            error = "验证码不能为空";
        } else if (password.length() < 6 || password.length() > 20) {
            error = "密码过短或过长，请输入6到20位的密码";
        }
        if (error != null) {
            Toast.makeText(SDK.getInstance().getApplication(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only success is overridden here; a refused or failed request gets the callback's default
        // handling, and the form stays as it is.
        HttpClientUtils.getInstance().resetPassword(phone, code, password, new HttpClientUtils.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Toast.makeText(SDK.getInstance().getApplication(), "密码已重置，请登录", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new SwitchFragmentMessage("login"));
            }
        });
    }
}
