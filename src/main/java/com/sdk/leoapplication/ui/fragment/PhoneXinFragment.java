/*
 * Drives a phone-number sign-in screen. The user enters a phone number, requests an SMS code, then
 * submits the phone number and code with the agreement box ticked. The layout and every view id
 * are looked up by resource name through ResourcesUtil, and onClick works out which view was
 * tapped by comparing its id with those looked-up ids. A successful code request starts a
 * 60-second countdown on the send control. A successful submit either posts a settingPassword
 * SwitchFragmentMessage carrying the returned data, or saves the login data and turns on
 * auto-login. The agreement links post SwitchFragmentMessage events with the keys "user" and
 * "privacy".
 */
package com.sdk.leoapplication.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gz.lib.GsonUtils;
import com.gz.lib.LogUtils;
import com.gz.lib.StringUtils;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.proxy.statistics.StatisticsImpl;
import com.sdk.leoapplication.ui.listener.TextWatcherImpl;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PhoneXinFragment extends Fragment implements View.OnClickListener {

    public static PhoneXinFragment newInstance() {
        return new PhoneXinFragment();
    }

    private EditText mETPhone, mETCode;
    private TextView mTVSendCode, mTVAgreement;
    private Button mBTPhoneLoginOrRegister;
    /**
     * Number of seconds for the resend countdown in getCode; it is unboxed when multiplied into
     * milliseconds.
     */
    private Integer countdown = 60;
    private CheckBox mCBAgreement;
    private ImageButton mIBClearPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The layout and views are found by name, not by generated R constants. Each name must
        // exist in that layout; otherwise findViewById returns null and initView fails when it
        // sets listeners.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "zr_layout_phone_login_or_register"),
                container, false);
        mETPhone = view.findViewById(ResourcesUtil.getViewId(getContext(), "et_phone"));
        // The clear button for the phone field uses the id name "iv_clear_password". onClick must
        // match the same name, or the clear tap stops working.
        mIBClearPhone = view.findViewById(ResourcesUtil.getViewId(getContext(), "iv_clear_password"));
        mETCode = view.findViewById(ResourcesUtil.getViewId(getContext(), "et_code"));
        mTVSendCode = view.findViewById(ResourcesUtil.getViewId(getContext(), "tv_send_code"));
        mCBAgreement = view.findViewById(ResourcesUtil.getViewId(getContext(), "cb_agreement"));
        mTVAgreement = view.findViewById(ResourcesUtil.getViewId(getContext(), "tv_agreement"));
        mBTPhoneLoginOrRegister = view.findViewById(ResourcesUtil.getViewId(getContext(), "bt_phone_login_or_register"));
        // Both init methods use the fields found above, so they must run after the lookups and
        // before the view is returned.
        initView();
        initAgreement();
        return view;
    }

    private void initView() {
        mIBClearPhone.setOnClickListener(this);
        mTVSendCode.setOnClickListener(this);
        mBTPhoneLoginOrRegister.setOnClickListener(this);
        mCBAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only logs the new state. The ticked state is read once, at submit time, by
                // phoneRegisterOrLogin.
                LogUtils.w("isCheck:"+isChecked, mCBAgreement.isChecked());
            }
        });
        mETPhone.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The clear button shows only while the phone field has at least one character.
                if (s != null && s.length() > 0) {
                    mIBClearPhone.setVisibility(View.VISIBLE);
                } else {
                    mIBClearPhone.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Both fields' watchers call changeBTLoginBg, so the button background reflects
                // both fields after an edit to either one.
                changeBTLoginBg();
            }
        });
        mETCode.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                changeBTLoginBg();
            }
        });
    }

    /**
     * Changes only the background drawable. The button stays clickable whatever the inputs are,
     * and phoneRegisterOrLogin validates them on its own.
     */
    private void changeBTLoginBg(){
        String phone = mETPhone.getText().toString().trim();
        String code = mETCode.getText().toString().trim();
        // Both values are trimmed first, so a field holding only spaces counts as empty and keeps
        // the inactive background.
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)){
            mBTPhoneLoginOrRegister.setBackground(getContext().getDrawable(ResourcesUtil.getDrawableId(getContext(), "bg_bob7cf_r6")));
        } else {
            mBTPhoneLoginOrRegister.setBackground(getContext().getDrawable(ResourcesUtil.getDrawableId(getContext(), "bg_7f98ff_r6")));
        }
    }

    private void initAgreement(){
        // LinkMovementMethod is what lets clickable spans in a TextView receive taps, and the
        // transparent highlight hides the tint shown when a link is pressed.
        mTVAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mTVAgreement.setHighlightColor(Color.TRANSPARENT);
        mTVAgreement.append("我已阅读并同意");
        StringUtils.changeText(mTVAgreement, "《用户协议》", Color.parseColor("#3A63F8"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.w("准备打开隐私协议");
                // Only posts the "user" key. This fragment does no navigation itself.
                EventBus.getDefault().post(new SwitchFragmentMessage("user"));
            }
        });
        mTVAgreement.append("和");
        StringUtils.changeText(mTVAgreement, "《隐私政策》", Color.parseColor("#3A63F8"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.w("准备打开隐私政策");
                EventBus.getDefault().post(new SwitchFragmentMessage("privacy"));
            }
        });
    }

    /**
     * Kept as a field so getCode can cancel a countdown that is still running before it starts a
     * new one.
     */
    private CountDownTimer countDownTimer;//计时器

    @Override
    public void onClick(View v) {
        // Ids are looked up by name again on each click and compared with the clicked view. A view
        // whose id matches none of the three names is ignored.
        if (v.getId() == ResourcesUtil.getViewId(getContext(), "tv_send_code")) {
            sendCode();
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "bt_phone_login_or_register")) {
            // The fast-double-click guard applies only to submit, so two quick taps cannot send
            // two registerByPhone requests.
            if (JJUtils.isFastDoubleClick()) {
                return;
            }
            phoneRegisterOrLogin();
        } else if (v.getId() == ResourcesUtil.getViewId(getContext(), "iv_clear_password")) {
            // Clearing the text fires the phone watcher, which hides the clear button and resets
            // the button background.
            mETPhone.setText("");
        }
    }

    public void sendCode() {
        String phone = mETPhone.getText().toString().trim();
        // One toast is created with no text, and each validation branch sets its own message
        // before showing it.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
        } else if (phone.length() != 11) {
            toast.setText("请输入正确手机号码");
            toast.show();
        } else {
            HttpClientUtils.getInstance().sendCode(phone,
                    "", "general", new HttpClientUtils.HttpClientCallback() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Retrofit gives a null body for non-success responses. Here that case
                            // returns silently, with no toast and no countdown.
                            ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            }
                            try {
                                String result = body.string();
                                JSONObject jsonObject = new JSONObject(result);
                                // optString returns "" when "state" is missing, so such a response
                                // is logged and otherwise ignored.
                                String state = jsonObject.optString("state");
                                LogUtil.d("sendCode:" + jsonObject.toString());
                                if (!TextUtils.isEmpty(state)) {
                                    // "1" means the code was sent, and getCode then shows a toast
                                    // and starts the countdown. Any other state shows the server's
                                    // "message" as a long toast, if the message is not empty.
                                    if (state.equals("1")) {
                                        getCode();
                                    } else {
                                        String message = jsonObject.optString("message");
                                        if (!TextUtils.isEmpty(message) && message != null) {
                                            LogUtil.d(message);
                                            Toast.makeText(SDK.getInstance().getApplication(), message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network failures are only logged; the user sees no toast.
                            LogUtil.d("onResponse,onFailure" + t.toString());
                        }
                    });
        }
    }

    public void getCode() {
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        toast.setText("发送成功");
        toast.show();
        // 60 s in 1 s steps; each tick shows whole seconds left, so 45500 ms remaining shows
        // "45秒". The control is made unclickable from the ticks, not before start(), and onFinish
        // restores "发送" and clickability. A countdown still running is cancelled first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                mTVSendCode.setClickable(false);
                mTVSendCode.setText(millisUntilFinished / 1000 + "秒");
            }

            public void onFinish() {
                mTVSendCode.setClickable(true);
                mTVSendCode.setText("发送");
            }
        }.start();
    }

    /**
     * The checks run in order: agreement, empty phone, phone length, then empty code. The first
     * one that fails shows its toast, and nothing is sent.
     */
    private void phoneRegisterOrLogin() {
        String phone = mETPhone.getText().toString().trim();
        String code = mETCode.getText().toString().trim();

        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        if (!mCBAgreement.isChecked()){
            toast.setText("未同意服务协议");
            toast.show();
        } else if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
        } else if (phone.length() != 11) {
            toast.setText("请输入正确的手机号码");
            toast.show();
        } else if (TextUtils.isEmpty(code)) {
            toast.setText("验证码不能为空");
            toast.show();
        } else {
            HttpClientUtils.getInstance().registerByPhone(phone, code, new HttpClientUtils.HttpClientCallback() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ResponseBody body = response.body();
                    if (body == null){
                        return;
                    }

                    try {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // As in sendCode, an empty or missing "state" leaves the screen unchanged.
                        String state = jsonObject.optString("state");
                        String message = "";

                        if (!TextUtils.isEmpty(state)) {
                            if (state.equals("1")) {
                                SpUtil spUtil = SpUtil.init(getContext());
                                JSONObject data = jsonObject.optJSONObject("data");
                                String plaintextPassword = "";
                                // "plaintext_password" is optional in the success data. When it is
                                // absent, the value stays "".
                                if (data.has("plaintext_password")) {
                                    plaintextPassword = data.optString("plaintext_password");
                                }
                                // Logs only whether a password came back, not the password itself.
                                LogUtils.w("phoneRegisterOrLogin plaintextPassword", !StringUtils.isEmpty(plaintextPassword));
                                // A non-empty password sends the whole data object, serialized
                                // with Gson, to the password-setting screen. In that branch
                                // nothing is saved and auto-login is not turned on.
                                if (!StringUtils.isEmpty(plaintextPassword)){
                                    EventBus.getDefault().post(new SwitchFragmentMessage("settingPassword", GsonUtils.toJson(data)));
                                } else{
                                    // Otherwise the returned user_id is recorded for statistics,
                                    // the full response is saved under the "NORMAL" type, and
                                    // auto-login is enabled.
                                    StatisticsImpl.getInstance().setRegisterAccountID(data.optString("user_id"));
                                    //需要保存的数据
                                    LoginDataUtil.saveDataJsonObject(jsonObject, spUtil, "NORMAL", "");
                                    SDK.getInstance().setAutoLogin(true);
                                }
                            }else{
                                // On a non-success state, the server message reuses the short
                                // toast created before the request.
                                message = jsonObject.optString("message");
                                if (!TextUtils.isEmpty(message) && message != null) {
                                    toast.setText(message);
                                    toast.show();
                                }
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // As with sending a code, a failed request is only logged.
                    LogUtil.d("onResponse,onFailure" + t.toString());
                }
            });
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Both fields are blanked whenever view state is restored. Each setText fires the
        // watchers, which hide the clear button and set the inactive button background.
        mETPhone.setText("");
        mETCode.setText("");
        super.onViewStateRestored(savedInstanceState);
    }

}
