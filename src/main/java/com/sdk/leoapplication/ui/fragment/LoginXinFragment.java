/*
 * Implements the SDK's account login screen: it fills the account and password fields from SpUtil,
 * checks input, and sends either a password login or a token login through Retrofit. Success hands
 * the server JSON to LoginDataUtil. Most failures are reported with SDK.sendResult(LOGINFAIL). The
 * field loginType picks the request and is switched to token mode by initLoginData and selectUser.
 * Stored accounts come from DbHelper and are shown in a drop-down PopupWindow backed by
 * HistoryUserAdapter. That adapter shares its list with the fragment, so deleting an entry updates
 * the popup, the database and the current selection together. Agreement links and "forget
 * password" navigate by posting SwitchFragmentMessage on EventBus.
 */
package com.sdk.leoapplication.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gz.lib.LogUtils;
import com.gz.lib.StringUtils;
import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.ui.listener.TextWatcherImpl;
import com.sdk.leoapplication.util.JJUtils;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.onelogin.OneLoginResult;
import com.sdk.leoapplication.util.onelogin.OneLoginUtils;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.util.sql.UserData;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginXinFragment extends Fragment implements View.OnClickListener{
    private EditText mETAccount;
    private ImageButton mIBUserList;
    private EditText mETPassword;
    private ImageButton mIBShowPassword;
    private Button mBTLogin;
    private TextView mTVForgetPassword;
    private CheckBox mCBAgreement;
    private TextView mTVAgreement;
    private ListView mHistoryUserListView;
    /**
     * Same list instance the adapter holds, so removals made in HistoryUserAdapter.enterRemove are
     * seen here too.
     */
    private List<UserData> mHistoryUserDatas;

    private OneLoginUtils oneLoginUtils;

    /**
     * Index of the last row tapped in the popup. It defaults to 0 before any tap, so deleting row
     * 0 then counts as deleting the selected row.
     */
    private int mSelectPosition;
    private UserData mUserData;

    private SpUtil sp;
    private PopupWindow popView;

    private String loginType=ConstantUtil.LOGIN_BY_ACCOUNT;//1代表正常登录，2代表token登录
    private boolean isShowPassword=false;//false隐藏密码，true显示密码

    /**
     * Callback given to OneLoginUtils; only the two-argument form does extra work.
     */
    private OneLoginResult oneLoginResult=new OneLoginResult(){
        @Override
        public void onResult(int rst) {
            super.onResult(rst);
        }

        @Override
        public void onResult(int rst, JSONObject json) {
            super.onResult(rst);
            // When rst is 2, the returned username is stored as the remembered account and the
            // whole JSON goes to LoginDataUtil tagged "oneLogin" with an empty password.
            if(rst==2){
               String phone=json.optString("username");
               sp.putString("username",phone);
               LoginDataUtil.saveDataJsonObject(json,sp,"oneLogin","");
            }

        }
    };

    public static LoginXinFragment newInstance() {
        return new LoginXinFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by resource name through ResourcesUtil rather than
        // through R constants.
        View view =  inflater.inflate(ResourcesUtil.getLayoutId(getContext(),"zr_layout_login_main"), container, false);

        oneLoginUtils=new OneLoginUtils(SDK.getInstance().getActivity(),oneLoginResult);

        mETAccount =view.findViewById(ResourcesUtil.getViewId(getContext(),"et_account"));
        mIBUserList =view.findViewById(ResourcesUtil.getViewId(getContext(),"ib_user_list"));
        mETPassword =view.findViewById(ResourcesUtil.getViewId(getContext(),"et_password"));
        mIBShowPassword =view.findViewById(ResourcesUtil.getViewId(getContext(),"ib_show_password"));
        mBTLogin =view.findViewById(ResourcesUtil.getViewId(getContext(),"bt_login"));
        mTVForgetPassword =view.findViewById(ResourcesUtil.getViewId(getContext(),"tv_forget_password"));
        mCBAgreement =view.findViewById(ResourcesUtil.getViewId(getContext(),"cb_agreement"));
        mTVAgreement =view.findViewById(ResourcesUtil.getViewId(getContext(),"tv_agreement"));

        // sp must be ready before initLoginData and the adapter run, because both read saved
        // values from it.
        sp= SpUtil.init(getContext());

        // Order matters: listeners go on first, then the agreement text and the history list;
        // initLoginData runs last because it may start an automatic login.
        initView();
        initAgreement();
        initHistoryUserList();
        initLoginData();

        return view;
    }

    private void initView() {
        mIBUserList.setOnClickListener(this);
        mIBShowPassword.setOnClickListener(this);
        mBTLogin.setOnClickListener(this);
        mTVForgetPassword.setOnClickListener(this);

        mCBAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.w("isCheck:"+isChecked,mCBAgreement.isChecked());
            }
        });
        mETAccount.addTextChangedListener(new TextWatcherImpl(){
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Refreshing on every edit of either field keeps the button background in step
                // with whether both fields hold text.
                changeBTLoginBg();
            }
        });

        mETPassword.addTextChangedListener(new TextWatcherImpl(){
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                changeBTLoginBg();
            }
        });

    }

    private void changeBTLoginBg() {

        // Both values are trimmed, so an account of "abc" with a password of "   " still counts as
        // empty and gets the first background.
        String userNum = mETAccount.getText().toString().trim();
        String password = mETPassword.getText().toString().trim();
        if(StringUtils.isEmpty(userNum)||StringUtils.isEmpty(password)){
            mBTLogin.setBackground(getContext().getDrawable(ResourcesUtil.getDrawableId(getContext(),"bg_bob7cf_r6")));
        }else{
            mBTLogin.setBackground(getContext().getDrawable(ResourcesUtil.getDrawableId(getContext(),"bg_7f98ff_r6")));
        }

    }

    private void initAgreement() {
        // LinkMovementMethod lets clickable spans in the TextView receive taps; the transparent
        // highlight stops the tapped text from being tinted.
        mTVAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mTVAgreement.setHighlightColor(Color.TRANSPARENT);

        mTVAgreement.append("我已阅读并同意");

        // The text is built by appending in order, so the finished line reads prefix, user
        // agreement link, "和", privacy link.
        StringUtils.changeText(mTVAgreement, "《用户协议》", Color.parseColor("#3A63F8"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.w("准备打开隐私协议");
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

    private void initLoginData() {
        String userName=sp.getString("username","");
        String password=sp.getString("password","");

        LogUtils.w("initLoginData sp","userName:"+userName);

      // Three cases. A saved username and password fill both fields and may log in straight away
      // if the SDK has auto-login on. A saved username alone fills the account and switches to
      // token login. With nothing saved, the account mode stays.
      if(userName!=null && password!=null && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(userName)){
          mETAccount.setText(userName);
          mETPassword.setText(password);
          if(SDK.getInstance().isAutoLogin()){
              submitLogin();
          }
      }else if(userName!=null && !TextUtils.isEmpty(userName)){
            mETAccount.setText(userName);
            loginType=ConstantUtil.LOGIN_BY_TOKEN;
       }
    }

    private void initHistoryUserList() {

        // An empty result hides the drop-down button, so the popup can only be opened when at
        // least one stored account exists.
        mHistoryUserDatas = DbHelper.getInstance().getAllUser();

        if(mHistoryUserDatas.size()==0){
            mIBUserList.setVisibility(View.GONE);
        }
        for (UserData userData : mHistoryUserDatas) {
            LogUtils.w(userData.toString());
        }

    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click; the login, list and eye buttons are guarded by
        // JJUtils.isFastDoubleClick, the forget link is not.
        if(v.getId() == ResourcesUtil.getViewId(getContext(),"tv_forget_password")){
            EventBus.getDefault().post(new SwitchFragmentMessage("forget"));

        }else  if(v.getId() == ResourcesUtil.getViewId(getContext(),"bt_login")){
            if(!JJUtils.isFastDoubleClick())
            submitLogin();
        }else if(v.getId() == ResourcesUtil.getViewId(getContext(),"ib_user_list")){
            if (!JJUtils.isFastDoubleClick()) {
                showHistoryUserList();
            }
        }else if(v.getId() == ResourcesUtil.getViewId(getContext(),"ib_show_password")){
            if(!JJUtils.isFastDoubleClick())
            showPassword();
        }

    }

    private void showHistoryUserList() {
        // The list view and popup are built once on first open and reused; later calls only toggle
        // them.
        if(mHistoryUserListView==null){
            mHistoryUserListView = getUserListView(mHistoryUserDatas);
        }

        if(popView==null){
            // The popup is as wide as the account field and twice its height; update() reapplies
            // that size each time it is shown below the field.
            popView=new PopupWindow(mHistoryUserListView, mETAccount.getMeasuredWidth(),mETAccount.getHeight()*2,true);
            popView.setFocusable(true);
            // 点击其他地方消失
            popView.setOutsideTouchable(true);

        }

        if(popView!=null){
            if (!popView.isShowing()) {//显示
                popView.showAsDropDown(mETAccount,0,0);
                popView.update(mETAccount.getMeasuredWidth(),mETAccount.getHeight()*2);
            } else {//隐藏
                popView.dismiss();
            }
        }
    }




    private void showPassword() {
        // isShowPassword tracks the current state, so each tap flips both the text masking and the
        // eye icon.
        if(!isShowPassword){
            isShowPassword=true;
            mETPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIBShowPassword.setImageResource(ResourcesUtil.getMipmapId(getContext(),"zr_login_user_eye_open"));
        }else{
            isShowPassword=false;
            mETPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIBShowPassword.setImageResource(ResourcesUtil.getMipmapId(getContext(),"zr_login_user_eye_close"));
        }
    }

    //提交登录
    private void submitLogin(){
       // Account mode returns silently if the SDK has not finished initialising. Token mode skips
       // that check and uses a password login when the password field has text, or a token login
       // when it is empty.
       if(loginType.equals(ConstantUtil.LOGIN_BY_ACCOUNT)){
           boolean isInit = SDK.getInstance().isInitSuccess();

           if(!isInit){
               LogUtil.d("submitLogin:未初始化sdk");
               return;
           }
           userLogin();
       }else if(loginType.equals(ConstantUtil.LOGIN_BY_TOKEN)){
           if(!TextUtils.isEmpty(mETPassword.getText().toString().trim())){
               userLogin();
           }else{
               tokenLogin();
           }
       }

    }

    public void userLogin() {

        // One Toast built on the application context is reused for the checks below and for the
        // network callbacks.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        final String user = mETAccount.getText().toString().trim();
        final String pass = mETPassword.getText().toString().trim();
        // Checks run in order: agreement ticked, user non-empty, password non-empty, then both 6
        // to 12 characters. For example "abc12" (5 characters) stops at the username length
        // message.
        if (!mCBAgreement.isChecked()) {
            toast.setText("未同意服务协议");
            toast.show();
        } else {
            if (TextUtils.isEmpty(user)) {
                toast.setText("请输入用户名");
                toast.show();
            } else if (TextUtils.isEmpty(pass)) {
                toast.setText("请输入密码");
                toast.show();
            } else if (user.length() < 6 || user.length() > 12) {
                toast.setText("用户名过短，用户名为6-12个字母或数字");
                toast.show();
            } else if (pass.length() < 6 || pass.length() > 12) {
                toast.setText("用户名或是密码错误");
                toast.show();
            } else {
                // Only the lower-case MD5 of the password is sent; the plain password is kept for
                // local storage on success.
                String md5_pass = MD5Util.encode(pass).toLowerCase();
                RetrofitClient.getInstance(ConstantUtil.SDK_URL).create(Apis.class).userLogin(user, md5_pass,SdkManager.getInstance().getPublicParams()
                ).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        // With no body the callback returns without reporting any result to the
                        // game.
                        if (body == null) {
                            return;
                        }
                        try {
                            String result = body.string();
                            final JSONObject jsonObject = new JSONObject(result);
                            String state = jsonObject.optString("state");
                            LogUtil.d("submitLogin:"+state);
                            // A "state" of "1" is success. Any other non-empty state shows the
                            // server message and reports LOGINFAIL. An empty or missing state does
                            // nothing.
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    // The typed username and plain password are saved so
                                    // initLoginData can refill and auto-login next time; the JSON
                                    // goes to LoginDataUtil tagged "NORMAL".
                                    sp.putString("username",user);
                                    sp.putString("password",pass);
                                    LoginDataUtil.saveDataJsonObject(jsonObject,sp,"NORMAL",pass);
                                } else {
                                    String msg = jsonObject.optString("message");
                                    if(!TextUtils.isEmpty(msg)&&msg!=null){
                                        toast.setText(msg);
                                        toast.show();
                                    }

                                    //返回登录错误给游戏
                                    SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.d("onResponse,onFailure"+t.toString());
                        // Network failure shows a retry toast and reports LOGINFAIL.
                        toast.setText("请求失败，请稍后重试");
                        toast.show();
                        SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
                    }
                });
            }
        }
    }

    public void tokenLogin(){//token登录
        // The token and user id come from SpUtil. selectUser writes them when a history entry is
        // picked; if either is empty, LOGINFAIL is sent at once without a request.
        String token=sp.getString("user_token","");
        String userId=sp.getString("user_id","");
        if(token!=null&&userId!=null&&!TextUtils.isEmpty(token)&&!TextUtils.isEmpty(userId)){
            RetrofitClient.getInstance(ConstantUtil.SDK_URL).create(Apis.class).tokenLogin(userId, token,SdkManager.getInstance().getPublicParams()
            ).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    try {
                        String result = body.string();
                        final JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.optString("state");
                        LogUtil.d("submitLogin:"+state);
                        if (!TextUtils.isEmpty(state)) {
                            if (state.equals("1")) {
                                // On success the current account text becomes the remembered
                                // username, and the JSON is passed on tagged "token_login" with an
                                // empty password.
                                sp.putString("username",mETAccount.getText().toString().trim());
                                LoginDataUtil.saveDataJsonObject(jsonObject,sp,"token_login","");
                            } else {
                                String msg = jsonObject.optString("message");
                                if(!TextUtils.isEmpty(msg)&&msg!=null){
                                    LogUtil.d("登录失败：msg"+msg);
                                    toast.setText(msg);
                                    toast.show();
                                }
                                //返回登录错误给游戏
                                SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Unlike userLogin, a network failure here shows no toast and only reports
                    // LOGINFAIL.
                    LogUtil.d("onResponse,onFailure"+t.toString());
                    SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
                }
            });
        }else{
            //返回登录错误给游戏
            SDK.getInstance().sendResult(ConstantUtil.LOGINFAIL,null);
        }



    }

    private ListView getUserListView(List<UserData> userDatas) {

        // The adapter gets the same list as mHistoryUserDatas, not a copy.
        HistoryUserAdapter adapter = new HistoryUserAdapter(getContext(),userDatas);

        ListView listView = new ListView(SDK.getInstance().getApplication());
        listView.setDividerHeight(1);
        listView.setFocusable(false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is recorded before selectUser so that a later delete can tell
                // whether the selected row was removed.
                mSelectPosition=position;
                selectUser((UserData) parent.getAdapter().getItem(position));
                // popView already exists here because the list is only reachable through the popup
                // built in showHistoryUserList.
                popView.dismiss();
            }
        });
        return listView;
    }

    //载入选中的历史帐号，删除选中帐号后接替它的帐号同样载入
    private void selectUser(UserData userData) {
        // The stored token and uid go into SpUtil for tokenLogin to read. The password field takes
        // the record's password, so an empty one routes submitLogin to tokenLogin.
        mUserData = userData;
        mETAccount.setText(mUserData.username);
        sp.putString("user_token",mUserData.token);
        sp.putString("user_id",mUserData.uid);
        loginType=ConstantUtil.LOGIN_BY_TOKEN;
        mETPassword.setText(mUserData.password);
    }


    /**
     * Adapter for the history popup; it reads and removes from the fragment's list and uses the
     * fragment's sp and popup.
     */
    class HistoryUserAdapter extends BaseAdapter {
        private Context mContext;
        private List<UserData> mDataList;

        HistoryUserAdapter(Context context, List<UserData> mDataList) {
            this.mContext=context;
            this.mDataList=mDataList;
        }

        @Override
        public int getCount() {
            // At most 10 rows are shown; with 14 stored accounts getCount returns 10.
            int size = mDataList.size();
            return size>10?10:size;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // A fresh row is inflated on every call; convertView is not reused.
            View v = mInflater.inflate(ResourcesUtil.getLayoutId(mContext,"list_login_item"), null);
            UserData userData = mDataList.get(position);
            TextView tvUsername = v.findViewById(ResourcesUtil.getViewId(mContext,"tv_username"));

            // The entry whose username equals the remembered one is drawn in the link colour with
            // a smaller " (上次登录)" suffix at 0.7 size; every other entry is drawn in the plain text
            // colour.
            String username = sp.getString("username", "");

            if(!TextUtils.isEmpty(username)&&username!=null&&username.equals(userData.username)){
                SpannableString spanString_username = new SpannableString(userData.username);
                ForegroundColorSpan span_username = new ForegroundColorSpan(Color.parseColor("#3A63F8"));
                spanString_username.setSpan(span_username, 0, userData.username.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                SpannableString spanString_text = new SpannableString(" (上次登录)");
                RelativeSizeSpan span_text = new RelativeSizeSpan(0.7f);  //自己定义字体的大小
                spanString_text.setSpan(span_text, 0, " (上次登录)".length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                CharSequence concat = TextUtils.concat(spanString_username, "\r", spanString_text);
                tvUsername.setText(concat);
            }else{
                SpannableString spanString_username = new SpannableString(userData.username);
                ForegroundColorSpan span_username = new ForegroundColorSpan(Color.parseColor("#010A26"));
                spanString_username.setSpan(span_username, 0, userData.username.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvUsername.setText(spanString_username);
            }
            // The delete icon captures this row's position, which removeUser uses to find the
            // record.
            v.findViewById(ResourcesUtil.getViewId(mContext,"iv_delete")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeUser(position);
                }
            });

            return v;
        }

        private void removeUser(final int position) {
            final UserData userData = mDataList.get(position);

            // Deletion happens only through the confirm button; cancel just closes the dialog.
            AlertDialog.Builder alertDialogBuilder =new AlertDialog.Builder(mContext).setTitle("提示")
                    .setMessage("确认删除帐号"+userData.username+"及相关信息")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            enterRemove(userData,position);
                        }
                    });
            alertDialogBuilder.show();
        }

        private void enterRemove(UserData userData,int position) {
            // Removing from mDataList also removes from mHistoryUserDatas, since both name the
            // same list; the database row is deleted too.
            mDataList.remove(position);
            DbHelper.getInstance().removeUser(userData);
            // When the last account is gone, the hint changes, the selection is cleared and the
            // popup closes.
            if(mDataList.size()==0){
                mETAccount.setHint("暂无相关帐号记录");
                mUserData=null;
                popView.dismiss();
            }else{
                // If the deleted row was the selected one, the row now at that index is loaded.
                // When it was the last row, the index steps back: with 3 entries and index 2
                // deleted, the size becomes 2 and row 1 is selected.
                if(position==mSelectPosition){
                    if(mSelectPosition==mDataList.size())
                        mSelectPosition--;

                    selectUser(mDataList.get(mSelectPosition));
                }
            }
            // Refreshes the popup rows after the list has changed.
            notifyDataSetChanged();
        }

    }
}
