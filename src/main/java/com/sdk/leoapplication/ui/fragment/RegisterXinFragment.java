/*
 * Shows an account registration form, fills it with a server-generated username and password, and
 * submits the registration when the user taps the button. onCreateView binds the views and starts
 * autoRegister, which requests a generated pair and writes it into both fields. The text watchers
 * keep the clear buttons and the register button background in step with the fields.
 * accountRegister checks the input locally, then calls HttpClientUtils; on state "1" it stores the
 * credentials in SpUtil and hands the response to LoginDataUtil. The agreement links only post
 * SwitchFragmentMessage events on EventBus, and onResume asks for a fresh pair whenever either
 * field is empty.
 */
package com.sdk.leoapplication.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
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
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterXinFragment extends Fragment implements View.OnClickListener {
    private EditText mETRegisterAccount;
    private EditText mETRegisterPassword;
    private ImageButton mIBClearAccount;
    private ImageButton mIBClearPassword;
    private TextView mBTRegister;
    private CheckBox mCBAgreement;

    private TextView mTVAgreement;

    public static RegisterXinFragment newInstance() {
        return new RegisterXinFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and view ids are looked up by name at runtime through ResourcesUtil, so these
        // names must match resources in the package.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getContext(), "zr_layout_register_account"), container, false);

        mETRegisterAccount = view.findViewById(ResourcesUtil.getViewId(getContext(), "et_register_account"));
        mETRegisterPassword = view.findViewById(ResourcesUtil.getViewId(getContext(), "et_register_password"));
        mBTRegister = view.findViewById(ResourcesUtil.getViewId(getContext(), "bt_register"));
        mCBAgreement = view.findViewById(ResourcesUtil.getViewId(getContext(), "cb_agreement"));
        mTVAgreement = view.findViewById(ResourcesUtil.getViewId(getContext(), "tv_agreement"));
        mIBClearAccount = view.findViewById(ResourcesUtil.getViewId(getContext(), "iv_clear_account"));
        mIBClearPassword = view.findViewById(ResourcesUtil.getViewId(getContext(), "iv_clear_password"));

        // The generated pair arrives later through Retrofit's callback, after initView has
        // attached the watchers, so filling the fields also updates the clear buttons and the
        // button background.
        autoRegister();

        initAgreement();
        initView();
        return view;
    }

    private void initView() {
        mBTRegister.setOnClickListener(this);
        mIBClearAccount.setOnClickListener(this);
        mIBClearPassword.setOnClickListener(this);

        // Only logs the change; the agreement is enforced by reading isChecked in accountRegister.
        mCBAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.w("isCheck:" + isChecked);
            }
        });

        //输入变化通知
        mETRegisterAccount.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Visibility follows the raw text, so a field holding only spaces still shows its
                // clear button.
                if (s != null && s.length() > 0) {
                    mIBClearAccount.setVisibility(View.VISIBLE);
                } else {
                    mIBClearAccount.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Called after every edit of either field, so the background always reflects both
                // fields together.
                changeBTLoginBg();
            }


        });
        mETRegisterPassword.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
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
     * 改变注册按钮背景色
     */
    private void changeBTLoginBg() {
        // Values are trimmed, so a field of only spaces counts as empty and selects the first
        // drawable.
        String account = mETRegisterAccount.getText().toString().trim();
        String password = mETRegisterPassword.getText().toString().trim();
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            mBTRegister.setBackground(getContext().getDrawable(ResourcesUtil.getDrawableId(getContext(), "bg_bob7cf_r6")));
        } else {
            mBTRegister.setBackground(getContext().getDrawable(ResourcesUtil.getDrawableId(getContext(), "bg_7f98ff_r6")));
        }
    }

    /**
     * 协议
     */
    private void initAgreement() {
        // LinkMovementMethod lets the clickable link text receive taps, and the transparent
        // highlight hides the tap highlight.
        mTVAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mTVAgreement.setHighlightColor(Color.TRANSPARENT);
        // The sentence is built in call order: plain prefix, user agreement link, connector, then
        // the privacy policy link, each link given a color and a click listener through
        // StringUtils.changeText.
        mTVAgreement.append("我已阅读并同意");
        StringUtils.changeText(mTVAgreement, "《用户协议》", Color.parseColor("#3A63F8"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.w("准备打开隐私协议");
                // No screen is switched here; the message with key "user" is posted on the default
                // EventBus for whichever subscriber handles it.
                EventBus.getDefault().post(new SwitchFragmentMessage("user"));
            }
        });
        mTVAgreement.append("和");
        StringUtils.changeText(mTVAgreement, "《隐私政策》", Color.parseColor("#3A63F8"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.w("准备打开隐私政策");
                // Same as the agreement link, with key "privacy".
                EventBus.getDefault().post(new SwitchFragmentMessage("privacy"));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids are compared against values resolved by name, since no generated R constants are
        // used.
        if (view.getId() == ResourcesUtil.getViewId(getContext(), "bt_register")) {
            // A tap that JJUtils.isFastDoubleClick flags returns here and starts no request.
            if (JJUtils.isFastDoubleClick()) {
                return;
            }
            accountRegister();
        } else if (view.getId() == ResourcesUtil.getViewId(getContext(), "iv_clear_account")) {
            // Clearing fires the text watcher, which hides this clear button and resets the button
            // background.
            mETRegisterAccount.setText("");
        } else if (view.getId() == ResourcesUtil.getViewId(getContext(), "iv_clear_password")) {
            mETRegisterPassword.setText("");
        }
    }

    /**
     * 自动注册
     */
    private void autoRegister() {
        // Sends the SDK's public params to the random registration endpoint to get a generated
        // username and password.
        Apis apis = RetrofitClient.getInstance("https://api.sdk.example/").create(Apis.class);
        Call<ResponseBody> call = apis.randomRegister(SdkManager.getInstance().getPublicParams());
        // enqueue is asynchronous, and on Android Retrofit delivers callbacks on the main thread,
        // so the views can be set directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                ResponseBody responseBody = response.body();
                // Retrofit gives a null body for non-2xx responses, so those end here with no
                // message.
                if (responseBody == null) {
                    return;
                }
                try {
                    String responseBodyString = responseBody.string();
                    JSONObject responseJsonObject = new JSONObject(responseBodyString);
                    // optString returns "" when "state" is missing, so such a response shows
                    // nothing; "1" means success, and any other value shows the server message.
                    String code = responseJsonObject.optString("state");
                    LogUtil.d("autoRegister:" + code);
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {
                            // getJSONObject and getString throw JSONException when the key is
                            // missing; the catch below only prints it.
                            JSONObject dataJsonObject = responseJsonObject.getJSONObject("data");
                            String username = dataJsonObject.optString("username");
                            String password = dataJsonObject.optString("password");
                            // Setting the text fires the watchers, which show both clear buttons
                            // and switch the button background.
                            mETRegisterAccount.setText(username);
                            mETRegisterPassword.setText(password);
                            // 显示生成的密码
                            mETRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            String message = responseJsonObject.getString("message");
                            if (!TextUtils.isEmpty(message) && message != null) {
                                toast.setText(message);
                                toast.show();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; the fields stay as they were, so the user can
                // type their own account.
                LogUtil.d("onFailure" + t.toString());
            }
        });
    }

    /**
     * 提交注册
     */
    private void accountRegister() {
        String account = mETRegisterAccount.getText().toString().trim();
        String password = mETRegisterPassword.getText().toString().trim();
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // agreement accepted, account not empty, account not only digits or only letters, account
        // only letters and digits, account length, password not empty, password length.
        if (!mCBAgreement.isChecked()) {
            toast.setText("未同意服务协议");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(account)) {
            toast.setText("账号不能为空");
            toast.show();
            return;
        }
        if (StringUtils.isDigit(account) || StringUtils.isLetter(account)) {
            toast.setText("账号必须包含字母和数字");
            toast.show();
            return;
        }
        if (!StringUtils.isLetterDigit(account)) {
            toast.setText("账号只允许是字母和数字");
            toast.show();
            return;
        }
        // The bounds are inclusive on the trimmed text: 6 and 12 characters pass, while 5 or 13
        // are rejected.
        if (account.length() < 6 || account.length() > 12) {
            toast.setText("账号过短或过长，请输入6到12位的账号");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast.setText("密码不能为空");
            toast.show();
            return;
        }
        // Also inclusive: 6 to 20 characters pass.
        if (password.length() < 6 || password.length() > 20) {
            toast.setText("密码过短或过长，请输入6到20位的密码");
            toast.show();
            return;
        }

        HttpClientUtils.getInstance().accountRegister(account, password, new HttpClientUtils.HttpClientCallback() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return;
                }
                try {
                    String responseBodyString = responseBody.string();

                    JSONObject responseJsonObject = new JSONObject(responseBodyString);

                    String code = responseJsonObject.optString("state");
                    LogUtils.d("submitRegister result", code);
                    // An empty or missing state ends the callback silently.
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {
                            JSONObject dataJsonObject = responseJsonObject.optJSONObject("data");
                            String user_id = dataJsonObject.optString("user_id");

                            // The new user_id from the response's data is recorded as the
                            // registered account id for statistics.
                            StatisticsImpl.getInstance().setRegisterAccountID(user_id);

                            SpUtil spUtil = SpUtil.init(getContext());

                            // Stores the account and password exactly as they were validated.
                            spUtil.putString("username", account);
                            spUtil.putString("password", password);

                            toast.setText("注册成功");
                            toast.show();

                            SDK.getInstance().setAutoLogin(true);

                            spUtil.putString("username", mETRegisterAccount.getText().toString().trim());
                            spUtil.putString("password", mETRegisterPassword.getText().toString().trim());
                            // Receives the whole response, the SpUtil instance, login type
                            // "NORMAL" and the plain password typed here.
                            LoginDataUtil.saveDataJsonObject(responseJsonObject, spUtil, "NORMAL", password);
                        } else {
                            // optString is used here, unlike autoRegister, so a missing message
                            // shows no toast and no exception.
                            String message = responseJsonObject.optString("message");
                            if (!TextUtils.isEmpty(message) && message != null) {
                                toast.setText(message);
                                toast.show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // Read and parse errors show a generic retry toast, unlike autoRegister, which
                    // only prints them.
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
                LogUtil.d("onFailure" + t.toString());
                // A network failure shows the same generic retry toast.
                toast.setText("请求失败，请稍后重试");
                toast.show();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning with either field empty requests a new pair, which
        // overwrites both fields.
        String account = mETRegisterAccount.getText().toString().trim();
        String password = mETRegisterPassword.getText().toString().trim();
        //当输入框为空
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            //重新获取自动注册的账号密码
            autoRegister();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Clearing here runs before onResume, so onResume finds the fields empty and requests a
        // generated pair; on a new view this follows the request already started in onCreateView.
        mETRegisterAccount.setText("");
        mETRegisterPassword.setText("");
        super.onViewStateRestored(savedInstanceState);
    }

}
