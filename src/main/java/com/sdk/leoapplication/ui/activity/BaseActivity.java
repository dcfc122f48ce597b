/*
 * Hosts the SDK's login screens and runs the steps that follow a successful login. It reads
 * SHOW_TAG_FRAGMENT from the launching intent and either starts the login flow, runs the
 * post-login chain and closes, or opens the account-switch screen; any other value closes the
 * activity. Three views share the screen (the tabbed login pager, the auto-login welcome panel,
 * and the generic fragment container), and showContainer keeps at most one of them visible.
 * Fragments ask for screen changes by posting SwitchFragmentMessage through EventBus, while
 * EnterGameMessage starts the chain of real-name check, phone binding, float ball, activity popup
 * and the login-success callback. EventBus registration happens in initData and is undone in
 * onDestroy.
 */
package com.sdk.leoapplication.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gz.lib.LogUtils;
import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.EnterGameMessage;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.Retrofit2Client;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.remote.util.HttpClientUtils;
import com.sdk.leoapplication.ui.adapter.FunctionAdapter;
import com.sdk.leoapplication.ui.fragment.ForgetPwdFragment;
import com.sdk.leoapplication.ui.fragment.LoginXinFragment;
import com.sdk.leoapplication.ui.fragment.PhoneXinFragment;
import com.sdk.leoapplication.ui.fragment.RegisterXinFragment;
import com.sdk.leoapplication.ui.fragment.SettingPasswordFragment;
import com.sdk.leoapplication.ui.view.dialog.AuthDialog;
import com.sdk.leoapplication.ui.view.dialog.BindPhoneDialog;
import com.sdk.leoapplication.ui.view.dialog.CertificationConfirmDialog;
import com.sdk.leoapplication.ui.view.dialog.ShowGroupPagerDialog;
import com.sdk.leoapplication.ui.view.floatball.FloatBallDialog;
import com.sdk.leoapplication.ui.view.floatball.FloatBallView;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.MenuUtil;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.onelogin.OneLoginResult;
import com.sdk.leoapplication.util.onelogin.OneLoginUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SDK 中转装载器 Activity
 * <p>
 * 承载 SDK 的登录、注册、找回密码等界面，并在登录成功后处理实名认证、绑定手机、悬浮球与活动弹窗。
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout mFLContainer;
    private ConstraintLayout mCLLoginFunction;
    private ConstraintLayout mCLAutoLogin;
    private Button mBTSwitchAccount;
    private TabLayout mTLTabs;
    private ViewPager mViewPager;
    private Context mContext;

    /**
     * Titles line up by index with mTabFragments: 0 is phone login, 1 is account login, 2 is
     * one-tap registration. showPhoneFragment, showLoginFragment and showRegisterFragment select
     * tabs by these indices, so reordering either array changes which page they open.
     */
    private static final String[] TAB_TITLES = new String[]{"手机登录", "账号登录", "一键注册"};
    // Tab Item 页面
    private final Fragment[] mTabFragments = new Fragment[]{PhoneXinFragment.newInstance(), LoginXinFragment.newInstance(), RegisterXinFragment.newInstance()};
    // 保存已加载 Fragment 的集合，容器所在为 fl_container
    private HashSet<Fragment> mFragments = new HashSet<>();

    /**
     * This is a resource name, not an R constant. ResourcesUtil and JJUtils resolve it to a view
     * id at runtime.
     */
    private static final String ID_FL_CONTAINER = "fl_container";
    /**
     * The keys below are the only values showContainer recognises; any other string leaves every
     * container hidden.
     */
    private static final String CONTAINER_LOGIN_FUNCTION = "login_function";
    private static final String CONTAINER_AUTO_LOGIN = "auto_login";
    private static final String CONTAINER_OTHER_FRAGMENT = "other_fragment";
    /**
     * Created in initData before any login branch runs. login, loginType, tokenLogin and
     * oneLoginResult all read or write the stored username, password, user_token and user_id
     * through it.
     */
    private SpUtil sp;
    //忘记密码
    private ForgetPwdFragment mForgetPWDF;
    /**
     * Created on first use and then reused. Every call to showSettingPasswordFragment gives it a
     * fresh arguments Bundle.
     */
    private SettingPasswordFragment mSettingPassword;

    /**
     * Compared against the SHOW_TAG_FRAGMENT extra in initData. Any other positive value closes
     * the activity.
     */
    public static final int FRAGMENT_TAG_LOGIN = 33; // 进入登录界面
    public static final int FRAGMENT_TAG_REALNAME = 39;
    public static final int FRAGMENT_TAG_SWITCH_ACCOUNT = 40; // 进入切换账号页面

    /**
     * Intent extra key. A missing extra reads as the default 0, which makes initData finish at
     * once.
     */
    public static final String SHOW_TAG_FRAGMENT = "SHOW_TAG_FRAGMENT";
    public static final String ACTIVITY_SEND_MSG = "ACTIVITY_SEND_MSG";
    public static final String ACTIVITY_SEND_CODE = "ACTIVITY_SEND_CODE";
    public static final String ACTIVITY_SEND_DATA = "ACTIVITY_SEND_DATA";

    /**
     * preLoad replaces this on every call.
     */
    private FloatBallDialog floatBallDialog; // 悬浮球
    /**
     * A new instance is assigned on each EnterGameMessage, so showBuyCard always uses the dialog
     * created for the latest login.
     */
    private ShowGroupPagerDialog showGroupPagerDialog = new ShowGroupPagerDialog(); // 首次进入后弹窗
    /**
     * Only assigned inside the 500 ms task of login's one-tap branch.
     */
    private OneLoginUtils oneLoginUtils; // SDK 一键登录工具类
    /**
     * Stores the one-tap result. Only the two-argument onResult persists anything, and only for
     * status 2 with a payload. Any other status is just logged.
     */
    private OneLoginResult oneLoginResult = new OneLoginResult() {
        @Override
        public void onResult(int statusCode) {
            super.onResult(statusCode);
        }

        @Override
        public void onResult(int statusCode, JSONObject param) {
            super.onResult(statusCode);
            Log.i("jill1", "result=" + statusCode);
            if (statusCode == 2 && param != null) {
                JSONObject dataJson = param.optJSONObject("data");
                // A login_mode of phone_reg means a new account was registered. Its plaintext
                // password is kept under "password" and passed to LoginDataUtil with mode
                // oneLogin. Any other mode is stored as token_login with an empty password.
                if (dataJson.optString("login_mode").equals("phone_reg")) {
                    String password = dataJson.optString("plaintext_password");
                    sp.putString("password", password);
                    LoginDataUtil.saveDataJsonObject(param, sp, "oneLogin", password); // 一键注册的登录数据
                } else {
                    LoginDataUtil.saveDataJsonObject(param, sp, "token_login", ""); // 一键登录数据
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set after super.onCreate but before setContentView, so the layout is inflated with the
        // translucent full-screen theme.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        MenuUtil.hideBottomUIMenu(this);
        // Layout resolved by name through ResourcesUtil rather than an R constant.
        setContentView(ResourcesUtil.getLayoutId(this, "zr_activity_zryx_main"));
        mContext = this;
        // Must come after mContext is set, because initView resolves every view id through
        // mContext.
        init();
    }

    /**
     * 初始化方法
     */
    private void init() {
        // Views must exist before initData, since its branches call showContainer and select tabs.
        initView();
        initData();
    }

    /**
     * Activity 显示主场景
     * 控件常驻在本 Activity 中
     */
    private void initView() {
        mFLContainer = findViewById(ResourcesUtil.getViewId(mContext, ID_FL_CONTAINER)); // Fragment 通用容器
        // 包含 手机登录、账号登录、 一键注册 的三个界面
        mCLLoginFunction = findViewById(ResourcesUtil.getViewId(mContext, "cl_login_function"));
        mCLAutoLogin = findViewById(ResourcesUtil.getViewId(mContext, "cl_auto_login_info"));
        mBTSwitchAccount = findViewById(ResourcesUtil.getViewId(mContext, "switch_account"));
        mTLTabs = findViewById(ResourcesUtil.getViewId(mContext, "tl_tabs"));
        mViewPager = findViewById(ResourcesUtil.getViewId(mContext, "vp_view_pager"));
        // The adapter receives the same fragment array, so pager page order follows mTabFragments.
        FunctionAdapter adapter = new FunctionAdapter(mContext, getSupportFragmentManager(), TAB_TITLES, mTabFragments);
        mViewPager.setAdapter(adapter);
        mTLTabs.setupWithViewPager(mViewPager);
        // Both the selected and the unselected tab are restyled, so only the current tab carries
        // the selected text style.
        mTLTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchTextStyle(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switchTextStyle(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is already attached, so this selection also fires switchTextStyle and
        // applies the styles on first display.
        mTLTabs.getTabAt(1).select(); // 默认选择第二个账号登录
        mBTSwitchAccount.setOnClickListener(this);
    }

    private void initData() {
        // Initialised before the intent check, so sp is never null once a branch below runs.
        sp = SpUtil.init(this);
        // Registered before any finish call below; onDestroy unregisters on every path.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent == null) { // 获取不到参数，无法实例化 Fragment
            finish();
            return;
        }
        // 根据参数进入相应 Fragment
        int fragmentTag = intent.getIntExtra(SHOW_TAG_FRAGMENT, 0);
        LogUtils.d("---------activity----------show------" + fragmentTag);
        // A missing extra gives 0, and 0 or any negative tag closes the activity.
        if (fragmentTag <= 0) {
            finish();
            return;
        }
        // Sent for every accepted tag, before the branch. The URL arrives asynchronously in
        // ConstantUtil.FLOATBALLINDEX.
        preFloatBallContent(); // 请求悬浮球界面 url
        // Allows loginType and tokenLogin to auto-login. showSwitchAccountFragment sets it back to
        // false.
        SdkManager.getInstance().setTokenFlag(true);
        if (fragmentTag == FRAGMENT_TAG_LOGIN) {
            login();
        } else if (fragmentTag == FRAGMENT_TAG_REALNAME) {
            // realName only schedules its dialogs, and finish follows at once. The dialogs are
            // shown on SDK.getInstance().getActivity(), not on this activity.
            realName();
            finish();
        } else if (fragmentTag == FRAGMENT_TAG_SWITCH_ACCOUNT) {
            showSwitchAccountFragment();
        } else { // 未知参数，关闭界面
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The button id is resolved by name on every click and compared with the clicked view.
        if (v.getId() == ResourcesUtil.getViewId(mContext, "switch_account")) {
            showSwitchAccountFragment();
        }
    }

    /**
     * 替换新的 Fragment 进入容器，同时保存新 Fragment 到记录列表中
     *
     * @param fragment
     * @param containerStringId
     */
    protected void replaceFragment(Fragment fragment, String containerStringId) {
        // commitAllowingStateLoss lets the swap go through even after state is saved. The fragment
        // is recorded so a later showContainer can remove it.
        getSupportFragmentManager().beginTransaction().replace(JJUtils.getIDResId(this, containerStringId), fragment).commitAllowingStateLoss();
        mFragments.add(fragment);
    }

    /**
     * 切换账号时，重置 token
     */
    private void showSwitchAccountFragment() {
        // Clearing the flag makes loginType and tokenLogin return early, so a pending auto-login
        // does not run after the user chose to switch.
        SdkManager.getInstance().setTokenFlag(false); // 手动切换账号，中断 token 自动登录
        showLoginFragment();
    }

    /**
     * Besides the tab-switch paths, this is the fallback for every failed auto-login or
     * token-login response.
     */
    public void showLoginFragment() {
        showContainer(CONTAINER_LOGIN_FUNCTION);
        mTLTabs.getTabAt(1).select();
    }

    private void showRegisterFragment() {
        showContainer(CONTAINER_LOGIN_FUNCTION);
        mTLTabs.getTabAt(2).select();
    }

    public void showPhoneFragment() {
        showContainer(CONTAINER_LOGIN_FUNCTION);
        mTLTabs.getTabAt(0).select();
    }

    public void showForgetFragment() {
        LogUtils.w("showForgetFragment");
        // showContainer first removes every recorded fragment, mForgetPWDF included if it was
        // shown before, then replaceFragment adds it back and records it again.
        showContainer(CONTAINER_OTHER_FRAGMENT); // 显示 fl_container 显示，关闭 cl_login_function 登录界面
        if (mForgetPWDF == null) {
            mForgetPWDF = ForgetPwdFragment.newInstance();
        }
        replaceFragment(mForgetPWDF, ID_FL_CONTAINER);
    }

    /**
     * 密码设置页面
     *
     * @param jsonData
     */
    public void showSettingPasswordFragment(String jsonData) {
        showContainer(CONTAINER_OTHER_FRAGMENT); // 显示 fl_container 显示，关闭 cl_login_function 登录界面
        if (mSettingPassword == null) {
            mSettingPassword = SettingPasswordFragment.newInstance();
        }
        // The JSON string given by the SwitchFragmentMessage sender is handed to the fragment
        // under the key "jsonData".
        Bundle bundle = new Bundle();
        bundle.putString("jsonData", jsonData);
        mSettingPassword.setArguments(bundle);
        replaceFragment(mSettingPassword, ID_FL_CONTAINER);
    }

    /**
     * Delivered on the main thread. It rebuilds the activity popup, starts the post-login chain
     * and closes this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginSuccess(EnterGameMessage event) {
        showGroupPagerDialog = new ShowGroupPagerDialog(); // 登录成功后创建活动弹窗
        realName();
        finish();
    }

    /**
     * 实名认证
     */
    private void realName() {
        // The float ball dialog is prepared before the one-second delay, not after.
        preLoad(); // 预加载悬浮球
        // TimerTask runs on the Timer's background thread. runOnUiThread moves the dialog work to
        // the main thread, and cancel ends that timer thread after the single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() { // 延时显示实名认证
            public void run() {
                runOnUiThread(new Runnable() { // 切回主线程
                    @Override
                    public void run() {
                        showRealNameDialog();
                        // The re-login flag is cleared only once the delayed dialog step has run.
                        SDK.getInstance().setReLogin(false);
                        timer.cancel();
                    }
                });
            }
        }, 1000);
    }

    /**
     * 实名认证dialog
     */
    public void showRealNameDialog() {
        String idno = SDK.getInstance().getUserInfo().getIdNo();
        LogUtils.w("showRealNameDialog", "open_idcheck:" + SdkManager.readSdkConfig("open_idcheck"), "idno:" + idno);
        // The certification dialog appears only when config open_idcheck is "1" and the user has
        // no ID number. Otherwise the chain goes straight to bindPhone. If certification fails,
        // only a toast is shown, and the float ball, popup and sendLoginSuccess are not reached
        // from this path.
        if (SdkManager.readSdkConfig("open_idcheck").equals("1") && TextUtils.isEmpty(idno)) {
            new CertificationConfirmDialog().showDialog(SDK.getInstance().getActivity(), new SdkCallback() {

                @Override
                public void onSuccess() {
                    LogUtil.d("real onSuccess");
                    bindPhone();
                }

                @Override
                public void onFail(JSONObject jb) {

                }

                @Override
                public void onFail() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "实名认证失败，请重新认证", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject jb) {

                }
            });
        } else {
            bindPhone();
        }
    }

    /**
     * 绑定手机dialog
     */
    private void bindPhone() {
        String phone = SDK.getInstance().getUserInfo().getPhone();
        // The bind dialog appears only when bind_phone_popup is "1" and no phone is stored. Both
        // onSuccess() and onFail(JSONObject) finish the chain the same way. The no-argument onFail
        // only logs.
        if (SDK.getInstance().getUserInfo().getBind_phone_popup().equals("1") && TextUtils.isEmpty(phone)) {
            new BindPhoneDialog().showDialog(SDK.getInstance().getActivity(), new SdkCallback() {
                @Override
                public void onFail(JSONObject jb) {
                    showFloatBall();
                    showBuyCard();
                    SDK.getInstance().sendLoginSuccess();
                }

                @Override
                public void onSuccess() {
                    showFloatBall();
                    showBuyCard();
                    SDK.getInstance().sendLoginSuccess();
                }

                @Override
                public void onFail() {
                    LogUtil.d("bindPhone fail");
                }

                @Override
                public void onSuccess(JSONObject jb) {
                }
            });
        } else {
            // Final step of the chain: float ball, activity popup, then the login-success callback
            // to the game.
            showFloatBall();
            showBuyCard();
            SDK.getInstance().sendLoginSuccess();
        }
    }

    private void showFloatBall() {
        // Config open_ball set to "1" turns the float ball on; any other value skips it.
        if (SdkManager.readSdkConfig("open_ball").equals("1")) { // 是否开启悬浮球配置
            showFloatBallView();
        }
    }

    /**
     * If getInstance returns a view, that view is hidden here and shown again at the end.
     * Otherwise getInstance is called a second time, clicks are disabled, and showFloat attaches
     * the view to the SDK activity. Either way the view is stored on SDK and shown.
     */
    private void showFloatBallView() {
        FloatBallView floatBallView = FloatBallView.getInstance(SDK.getInstance().getActivity());
        // Clears the SDK logout flag before the float ball is shown.
        SDK.getInstance().setSdkLogoutFlag(false);
        if (floatBallView != null) {
            floatBallView.hide();
        } else {
            floatBallView = FloatBallView.getInstance(SDK.getInstance().getActivity());
            FloatBallView.setClick(false);
            floatBallView.showFloat(SDK.getInstance().getActivity()); // 仅在第一次创建时显示
        }
        SDK.getInstance().setFloatBallView(floatBallView);
        floatBallView.show();
    }

    private void showBuyCard() {
        // Posted to the main thread, so the dialog is shown there whichever thread finished the
        // chain.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup appears only when config activity_popup_switch is "1". All four
                // callbacks are empty.
                if (SdkManager.readSdkConfig("activity_popup_switch").equals("1")) {
                    showGroupPagerDialog.showDialog(SDK.getInstance().getActivity(), new SdkCallback() {
                        @Override
                        public void onSuccess(JSONObject jb) {
                        }

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail(JSONObject jb) {
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the first screen in this order. If the SDK is re-logging in, it shows the account
     * login tab. If a username is stored, it shows the welcome panel and tries loginType after 3
     * s. If is_change2Package is "1", it shows the account login tab. Otherwise it requests a
     * one-tap token after 500 ms and opens the register tab after 1 s.
     */
    private void login() {
        final Timer timer = new Timer();
        // Defaults to an empty string, so a first launch with no stored account skips the
        // auto-login branch.
        String username = sp.getString("username", "");
        if (SDK.getInstance().isReLogin()) { // 重新登录时直接显示登录界面
            timer.schedule(new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer.cancel();
                        }
                    });
                }
            }, 2000);
            showLoginFragment();
            return;
        } else if (username != null && !TextUtils.isEmpty(username)) {
            showContainer(CONTAINER_AUTO_LOGIN);
            // This id is resolved against the application context, unlike the other lookups, which
            // use this activity.
            TextView tvWelcomeUserId = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "welcome_user_id"));
            tvWelcomeUserId.setText("欢迎： " + username);
            ImageView loading_img = findViewById(JJUtils.getIDResId(this, "loading_img"));
            loading_img.setBackgroundResource(ResourcesUtil.getDrawableId(this, "switch_loading_black"));
            // The cast requires the switch_loading_black drawable to be an animation-list; any
            // other drawable type throws ClassCastException here.
            AnimationDrawable animation = (AnimationDrawable) loading_img.getBackground();
            animation.start();
            // The 3000 ms delay keeps the welcome panel and its spinner on screen before the
            // stored credentials are sent.
            timer.schedule(new TimerTask() { // 显示自动登录界面后延时登录
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginType();
                            timer.cancel();
                        }
                    });
                }
            }, 3000);
            return;
        }
        // The default "0" and the constant-first equals mean only an explicit "1" takes this
        // branch.
        boolean isChange2Package = ("1").equals(SdkManager.readSdkConfig("is_change2Package", "0")); // 是否打包切换
        LogUtils.w("BaseActivity -> login", "isReLogin：" + SDK.getInstance().isReLogin(), "isChange2Package:" + isChange2Package);
        if (isChange2Package) {
            timer.schedule(new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timer.cancel();
                        }
                    });
                }
            }, 2000);
            showLoginFragment();
            return;
        }
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.w("初始化一键登录");
                        // The token result comes back through oneLoginResult, which stores the
                        // login data.
                        oneLoginUtils = new OneLoginUtils(SDK.getInstance().getActivity(), oneLoginResult);
                        oneLoginUtils.requestToken();
                        timer.cancel();
                    }
                });
            }
        }, 500);

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here because login runs from onCreate. The register tab therefore appears 500 ms after
        // the one-tap request.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showRegisterFragment();
            }
        }, 1000);
    }

    /**
     * Decides how to auto-login from stored values. With a username and password it calls the
     * account login API. With an empty password plus a token and user id it calls tokenLogin. With
     * neither, it does nothing and the welcome panel stays. For example, username "a", password
     * "", user_token "t", user_id "5" goes to tokenLogin.
     */
    private void loginType() {
        final String user = sp.getString("username", "");
        final String pass = sp.getString("password", "");
        final String user_token = sp.getString("user_token", "");//获取用户token
        final String user_id = sp.getString("user_id", "");//获取user_id
        LogUtils.w("login Type", SdkManager.getInstance().isTokenFlag());
        if (!SdkManager.getInstance().isTokenFlag()) { // 手动触发切换，不执行 token 登录
            return;
        }
        if (user != null && pass != null && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
            HttpClientUtils.getInstance().userLogin(user, pass, new HttpClientUtils.HttpClientCallback() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The toast starts with no text and is shown only when the server sends a
                    // message.
                    Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                    ResponseBody body = response.body();
                    // A null body, or an empty state further down, returns without reporting a
                    // result or changing the screen.
                    if (body == null) {
                        return;
                    }
                    try {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.optString("state");
                        LogUtils.w("loginType -> userLogin result:", state);// 账号登录结果
                        if (!TextUtils.isEmpty(state)) {
                            // State "1" is success. Credentials are saved again and the response
                            // is stored with mode NORMAL and the password.
                            if (state.equals("1")) {
                                sp.putString("username", user);
                                sp.putString("password", pass);
                                LoginDataUtil.saveDataJsonObject(jsonObject, sp, "NORMAL", pass); // 账号密码登录数据
                            } else {
                                String message = jsonObject.optString("message");
                                if (!TextUtils.isEmpty(message) && message != null) {
                                    toast.setText(message);
                                    toast.show();
                                }
                                // Any other state reports LOGINFAIL to the game with no data and
                                // shows the account login tab.
                                SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL, null);
                                showLoginFragment();
                            }
                        }
                    } catch (IOException e) {
                        // Failing to read the body or parse the JSON is handled like a rejected
                        // login.
                        e.printStackTrace();
                        SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL, null);
                        showLoginFragment();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL, null);
                        showLoginFragment();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtil.d("onResponse,onFailure" + t.toString());
                    SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL, null);
                    showLoginFragment();
                }
            });
        } else if ((pass == null || pass.equals("")) && user_token != null && user_id != null && !TextUtils.isEmpty(user_token) && !TextUtils.isEmpty(user_id)) {
            tokenLogin();
        }
    }

    /**
     * Reads the token and user id again and re-checks the token flag, so it also respects a manual
     * switch when called directly.
     */
    private void tokenLogin() {
        LogUtils.w("TOKEN LOGIN");
        String user_token = sp.getString("user_token", "");//获取用户token
        String user_id = sp.getString("user_id", "");//获取user_id
        LogUtils.w("toke login", SdkManager.getInstance().isTokenFlag());
        if (!SdkManager.getInstance().isTokenFlag()) { // 手动触发切换，不执行 token 登录
            return;
        }
        if (user_token != null && user_id != null && !TextUtils.isEmpty(user_token) && !TextUtils.isEmpty(user_id)) {
            Apis retrofit = RetrofitClient.getInstance(ConstantUtil.SDK_URL).create(Apis.class);
            // Sends the user id, token and SDK public parameters to the SDK base URL. The callback
            // handles the response the same way as account login, apart from the toast text and
            // the LOGINFAIL payload.
            retrofit.tokenLogin(user_id, user_token, SdkManager.getInstance().getPublicParams()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    try {
                        String result = body.string();
                        JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.optString("state");
                        LogUtils.w("token login result ", state);
                        if (!TextUtils.isEmpty(state)) {
                            if (state.equals("1")) {
                                // Token login has no password, so an empty string is stored as the
                                // password.
                                LoginDataUtil.saveDataJsonObject(jsonObject, sp, "token_login", ""); // token 登录方式，没有密码
                            } else {
                                String message = jsonObject.optString("message");
                                if (!TextUtils.isEmpty(message) && message != null) {
                                    LogUtil.d("登录失败：msg" + message);
                                    // The server message is only logged; the user sees a generic
                                    // "please wait" toast.
                                    toast.setText("请稍后");
                                    toast.show();
                                }
                                // This rejection path passes an empty JSONObject to LOGINFAIL,
                                // while the catch and onFailure paths pass null.
                                SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL, new JSONObject());
                                Timer dialogTimer = new Timer();
                                dialogTimer.schedule(new TimerTask() {
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialogTimer.cancel();
                                            }
                                        });
                                    }
                                }, 1000);
                                showLoginFragment();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL, null);
                        showLoginFragment();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL, null);
                        showLoginFragment();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtil.d("onResponse,onFailure" + t.toString());
                    SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL, null);
                    showLoginFragment();
                }
            });
        }
    }

    /**
     * Dismisses any showing dialog, then builds a new FloatBallDialog with the "init" argument and
     * shows and dismisses it at once. The dialog is thus constructed and shown once before the
     * login chain needs the float ball.
     */
    private void preLoad() {
        if (floatBallDialog != null && floatBallDialog.isShowing()) {
            floatBallDialog.dismiss();
            floatBallDialog = null;
        }
        floatBallDialog = new FloatBallDialog(SDK.getInstance().getActivity(), "init");
        floatBallDialog.show();
        floatBallDialog.dismiss();
    }
    /**
     * 接收切换界面的事件消息
     * 替换成本类型容器 Fragment
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(SwitchFragmentMessage event) {
        Log.i("jill", "BaseActivity receiveMessage");
        // The event carries the target key and an optional JSON string. Only settingPassword uses
        // the JSON.
        switchFragment(event.getDist(), event.getJsonData());

    }

    /**
     * 根据标签判断跳转的fragment
     *
     * @param fragmentFlag
     * @param jsonData
     */
    public void switchFragment(String fragmentFlag, String jsonData) {
        // A switch on a null String throws NullPointerException, so senders must set a target.
        // Unknown keys are ignored. privacy and user open an AuthDialog over the current screen
        // without changing containers.
        switch (fragmentFlag) {
            case "login":
                showLoginFragment();// 账号登录
                break;
            case "register":
                showRegisterFragment();//注册页面
                break;
            case "phone":
                showPhoneFragment(); // 手机登录
                break;
            case "forget":
                //忘记密码
                showForgetFragment();
                break;
            case "settingPassword":
                // 设置密码
                showSettingPasswordFragment(jsonData);
                break;
            case "privacy":
                //隐私政策
                AuthDialog privacy = new AuthDialog(this, "隐私政策", "privacy");
                privacy.show();
                break;

            case "user":
                // 用户协议
                AuthDialog user = new AuthDialog(this, "用户协议", "user");
                user.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom menu is hidden again on both resume and pause, in addition to onCreate.
        MenuUtil.hideBottomUIMenu(this); // 保持隐藏底部菜单栏
    }

    @Override
    protected void onPause() {
        super.onPause();
        MenuUtil.hideBottomUIMenu(this); // 保持隐藏底部菜单栏
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData. Every path through initData registers before
        // it can finish.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void switchTextStyle(TabLayout.Tab tab) {
        if (tab != null) {
            // Assumes the tab's view has a TextView as its second child; a different tab layout
            // would break this cast. setTextAppearance(int) needs API level 23 or higher.
            TextView textView = (TextView) tab.view.getChildAt(1);
            int styleId = ResourcesUtil.getStyleId(mContext, "tab_normal_style");
            int selectedStyleId = ResourcesUtil.getStyleId(mContext, "tab_select_style");
            textView.setTextAppearance(tab.isSelected() ? selectedStyleId : styleId);
        }
    }

    /**
     * 显示容器，同时把多余的控件一起关闭
     *
     * @param container
     */
    private void showContainer(String container) {
        // Every call first hides all three views and removes all recorded fragments. For example,
        // showContainer("login_function") leaves only the tabbed pager visible, while an unknown
        // key leaves nothing visible.
        resetAllContainer();
        if (CONTAINER_OTHER_FRAGMENT.equals(container)) {
            mFLContainer.setVisibility(View.VISIBLE);
        } else if (CONTAINER_LOGIN_FUNCTION.equals(container)) {
            mCLLoginFunction.setVisibility(View.VISIBLE);
        } else if (CONTAINER_AUTO_LOGIN.equals(container)) {
            mCLAutoLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏所有容器，并移除已加载的 Fragment
     */
    private void resetAllContainer() {
        mFLContainer.setVisibility(View.GONE);
        mCLLoginFunction.setVisibility(View.GONE);
        mCLAutoLogin.setVisibility(View.GONE);
        // Always passes true here, so the record set is emptied on every container change.
        removeAllFragment(true);
    }

    /**
     * 销毁容器中 Fragment
     * allFragment == true：销毁所有 Fragment 并清空记录
     * allFragment == false：逐个移除记录中非空的 Fragment
     *
     * @param allFragment
     */
    private void removeAllFragment(boolean allFragment) {
        // With true, only fragments still added are removed, then the set is cleared in one step.
        // With false, removals are gathered into a list first, because removing from the HashSet
        // while iterating it would throw ConcurrentModificationException.
        if (allFragment) {
            for (Fragment fragment : mFragments) {
                if (fragment != null && fragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
            mFragments.clear();
        } else {
            ArrayList<Fragment> removeFragment = new ArrayList<>();
            for (Fragment fragment : mFragments) {
                if (fragment != null) {
                    removeFragment.add(fragment);
                    if (fragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                }
            }
            for (Fragment fragment : removeFragment) {
                mFragments.remove(fragment);
            }
        }
    }

    /**
     * Asks the server for the float ball page URL using partner, game, package and channel config
     * values. On state "1" it stores data.url in the static ConstantUtil.FLOATBALLINDEX; every
     * other outcome is only logged. The call is asynchronous and does not block the login flow.
     */
    public void preFloatBallContent() {
        Apis retrofit = Retrofit2Client.getInstance().create(Apis.class);
        String partner_id = SdkManager.readSdkConfig("partner_id");
        String game_id = SdkManager.readSdkConfig("game_id");
        String game_pkg = SdkManager.readSdkConfig("game_pkg");
        String ad_code = SdkManager.readChannelConfig("ad_code");
        String appId = "1";
        Call<ResponseBody> call = retrofit.showFloatBallUrl(partner_id, game_id, game_pkg, ad_code, appId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body == null) {
                    return;
                }
                try {
                    String result = body.string();
                    JSONObject jsonObject = new JSONObject(result);
                    String state = jsonObject.optString("state");
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("1")) {
                            // getJSONObject and getString throw JSONException when data or url is
                            // missing; the catch below logs it.
                            ConstantUtil.FLOATBALLINDEX = jsonObject.getJSONObject("data").getString("url");
                        } else {
                            String message = jsonObject.optString("message");
                            if (message != null && !TextUtils.isEmpty(message)) {
                                LogUtil.d(message);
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
                LogUtil.d("onResponse,onFailure" + t.toString());
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. The negative button only closes the dialog. The positive
        // button finishes the SDK's activity and then System.exit(0) ends the whole process.
        new AlertDialog.Builder(this).setTitle("退出游戏").setMessage("您确定现在离开？")
                .setNegativeButton("不，再玩一会儿", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SDK.getInstance().getActivity().finish();
                        System.exit(0);
                    }
                }).show();
    }
}
