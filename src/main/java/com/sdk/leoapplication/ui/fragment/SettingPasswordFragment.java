/*
 * Lets a logged-in user set a new password for the account in the login data passed as fragment
 * arguments. onCreate parses the "jsonData" argument and keeps its nested "nameValuePairs" object
 * as the login data. onCreateView binds the views, shows the username, and watches the password
 * field. On submit, settingPassword checks the new password and sends it to modifyPswByOld
 * together with the old password and tokens. On success, it saves the stored login data with the
 * new password through LoginDataUtil.
 */
package com.sdk.leoapplication.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gz.lib.LogUtils;
import com.gz.lib.StringUtils;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.ui.listener.TextWatcherImpl;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description：设置密码界面
 */
public class SettingPasswordFragment extends Fragment implements View.OnClickListener {
    private Button mBTSubmit;

    /**
     * Null when the argument is missing its nested object or fails to parse; submission is then
     * refused.
     */
    private JSONObject mLoginData;
    private TextView mTVAccount;
    private EditText mETPassword;
    private ImageButton mIBClearPassword;

    public static SettingPasswordFragment newInstance() {
        return new SettingPasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The fragment must be created with arguments, since the Bundle is used here outside the
        // try block.
        String loginResultJson = bundle.getString("jsonData");
        try {
            JSONObject jsonData = new JSONObject(loginResultJson);
            // The login fields sit under "nameValuePairs" in the passed JSON, not at the top
            // level.
            mLoginData = jsonData.optJSONObject("nameValuePairs");
            // Logs only whether login data was found.
            LogUtils.w("SettingPasswordFragment loginData:", mLoginData != null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are resolved by name at runtime, so these names must match packaged
        // resources.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "zr_layout_setting_password"), container, false);
        mTVAccount = view.findViewById(ResourcesUtil.getViewId(getContext(), "tv_account"));
        mETPassword = view.findViewById(ResourcesUtil.getViewId(getContext(), "et_password"));
        mIBClearPassword = view.findViewById(ResourcesUtil.getViewId(getContext(), "iv_clear_password"));
        mBTSubmit = view.findViewById(ResourcesUtil.getViewId(getContext(), "bt_submit"));

        initView();
        // Runs after the views are bound, since initData writes the username into mTVAccount.
        initData();
        return view;
    }

    private void initView() {

        mIBClearPassword.setOnClickListener(this);
        mBTSubmit.setOnClickListener(this);

        //输入变化通知
        mETPassword.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // A field holding only spaces still shows the clear button.
                if (s != null && s.length() > 0) {
                    mIBClearPassword.setVisibility(View.VISIBLE);
                } else {
                    mIBClearPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                changeBTLoginBg();
            }
        });
    }

    /**
     * 改变提交按钮背景色
     */
    private void changeBTLoginBg() {
        // Trimmed, so spaces alone count as empty and select the first drawable.
        String password = mETPassword.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            mBTSubmit.setBackground(getContext().getDrawable(ResourcesUtil.getDrawableId(getContext(), "bg_bob7cf_r6")));
        } else {
            mBTSubmit.setBackground(getContext().getDrawable(ResourcesUtil.getDrawableId(getContext(), "bg_7f98ff_r6")));
        }
    }

    private void initData() {
        // Without login data, the account label keeps its layout text.
        if (mLoginData == null) {
            return;
        }
        String account = mLoginData.optString("username");
        mTVAccount.setText(account);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getViewId(getContext(), "bt_submit")) {
            // A tap that JJUtils.isFastDoubleClick flags starts no request.
            if (JJUtils.isFastDoubleClick()) {
                return;
            }
            settingPassword();
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "iv_clear_password")) {
            mETPassword.setText("");
        }
    }


    private void settingPassword() {
        String account = mTVAccount.getText().toString().trim();
        String password = mETPassword.getText().toString().trim();
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

        // The password must be non-empty and at least 6 characters after trimming, with no upper
        // limit here. These checks come before the login data check, so their messages show first.
        if (TextUtils.isEmpty(password)) {
            toast.setText("密码不能为空");
            toast.show();
            return;
        }
        if (password.length() < 6) {
            toast.setText("密码过短，密码长度不能低于6位");
            toast.show();
            return;
        }
        if (mLoginData == null) {
            toast.setText("登录信息无效，请重新登录");
            toast.show();
            return;
        }

        // optString gives "" when the key is absent, and the request is still sent.
        String old_password = mLoginData.optString("plaintext_password");


        // TreeMap keeps keys in ascending order (old_password, password, sdk_token, token, uid,
        // user_id). Every value except the new password comes from the login data, and missing
        // keys become "".
        Map<String, String> map = new TreeMap<>();
        map.put("old_password", old_password);
        map.put("password", password);
        map.put("sdk_token", mLoginData.optString("sdk_token"));
        map.put("token", mLoginData.optString("token"));
        map.put("uid", mLoginData.optString("uid"));
        map.put("user_id", mLoginData.optString("user_id"));
        // Logs the key names only, not the values.
        LogUtils.w("SettingPasswordFragment settingPassword params:", map.keySet());
        HttpClientUtils.getInstance().modifyPswByOld(map, new HttpClientUtils.HttpClientCallback() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();
                // Non-2xx responses give a null body and end here silently.
                if (responseBody == null) {
                    return;
                }
                try {
                    String responseBodyString = responseBody.string();
                    JSONObject jsonObject = new JSONObject(responseBodyString);
                    String code = jsonObject.optString("state");
                    LogUtils.w("SettingPasswordFragment settingPassword", code);
                    // An empty state shows nothing; "1" means success, and any other value shows
                    // the server message.
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {

                            SpUtil spUtil = SpUtil.init(getContext());

                            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                            // user_id is read from the response's own data before that entry is
                            // replaced below.
                            String user_id = dataJsonObject.optString("user_id");


                            // Overwrites the response's "data" with the stored login data, so
                            // LoginDataUtil saves the current session's fields together with the
                            // new password passed as its last argument.
                            jsonObject.put("data", mLoginData);
                            StatisticsImpl.getInstance().setRegisterAccountID(user_id);
                            LoginDataUtil.saveDataJsonObject(jsonObject, spUtil, "NORMAL", password);

                            SDK.getInstance().setAutoLogin(true);

                        } else {
                            // The toast appears only when the server gives a non-empty message.
                            String message = jsonObject.optString("message");
                            if (!TextUtils.isEmpty(message) && message != null) {
                                toast.setText(message);
                                toast.show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Read and parse errors show a generic retry toast.
                    e.printStackTrace();
                    toast.setText("请求失败，请稍后重试");
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast.setText("请求失败，请稍后重试");
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows the same generic retry toast.
                LogUtil.d("onFailure" + t.toString());
                toast.setText("请求失败，请稍后重试");
                toast.show();
            }
        });


    }
}
