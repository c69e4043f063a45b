/*
 * Collects an account and password, validates them locally, posts them to the login endpoint and,
 * on success, stores the session and opens MainActivity. The account text is classified as
 * username, mobile or email to choose the accountType sent with the request. The account field is
 * prefilled from lastLoginUser and the password from the decoded saved password unless
 * not_rember_pass is true. On success it saves token, lastLoginUser, lastAccountType, lastUserid
 * and the encoded password, which IdInfoActivity and the next visit to this screen read back.
 */
package com.pritarel.eguard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.common.ClearAutoCompleteTextView;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.utils.NetworkUtil;
import com.pritarel.eguard.utils.PropertyUtil;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 用户登入 Activity
 */
public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @ViewInject(R.id.login_telnumber_et)	// 电话号码输入框
    private ClearAutoCompleteTextView login_telnumber_et;
    @ViewInject(R.id.login_password_et)	// 登入密码输入框
    private ClearAutoCompleteTextView login_password_et;
    @ViewInject(R.id.login_forget_password_tv)	// 忘记密码按钮
    private TextView login_forget_password_tv;
    @ViewInject(R.id.login_regist_bt)	// 注册账户按钮
    private Button login_regist_bt;
    @ViewInject(R.id.login_but)	// 登入登入按钮
    private Button login_but;
    private String accountType;	// 用户类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before initView, initData and initEvent, which all use the injected views.
        x.view().inject(this);
        initView();
        initData();
        initEvent();
    }
    /***
     * 初始化视图
     */
    private void initView() {
        login_password_et.setOnEditorActionListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // lastLoginUser holds the trimmed account text the server last accepted, so it may be a
        // username, phone number or email.
        login_telnumber_et.setText((CharSequence) SharedPreferencesUtil.getData(this, "lastLoginUser", ""));

        // With the default of false, the password is restored unless the flag has been set to
        // true.
        boolean not_rember_pass=(boolean) SharedPreferencesUtil.getData(this, "not_rember_pass", false);

        if(!not_rember_pass){
            //保存的是加密后的密码
            try {
                // The password is saved Des3Util-encoded with APP_LOGIN_KEY after each successful
                // login, so it is decoded with the same key; if decoding throws, the error is only
                // logged and the field stays empty.
                login_password_et.setText(Des3Util.decode((String) SharedPreferencesUtil.getData(this, "password", ""), Util.APP_LOGIN_KEY));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /***
     * 事件监听
     */
    private void initEvent() {
        login_forget_password_tv.setOnClickListener(new View.OnClickListener() {// 忘记密码按钮

            @Override
            public void onClick(View v) {

                startActivity(new Intent(LoginActivity.this,GetBackPasswordActivity.class));
            }
        });
        login_but.setOnClickListener(new View.OnClickListener() {	// 登入登入按钮

            @Override
            public void onClick(View v) {
                login();
            }
        });
        login_forget_password_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,GetBackPasswordActivity.class));
            }
        });
        login_regist_bt.setOnClickListener(new View.OnClickListener() {	// 注册账户按钮

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the keyboard's Done action, or a hardware Enter when an event is supplied.
        // Returning true consumes it so no default editor action runs as well.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            login();
            return true;
        }
        return false;
    }

    /****
     * 登入验证
     */
    private void login() {
        // Both values are trimmed, so surrounding spaces never reach validation, the request or
        // the saved preferences.
        final String numb = login_telnumber_et.getText().toString().trim();
        final String passw = login_password_et.getText().toString().trim();

        // Checks run in order: network, empty account, account format; the first failure shows one
        // toast and stops.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getResources().getString(R.string.no_network));
        } else if (Util.isNullOrEmpty(numb)) {
            showToast(getResources().getString(R.string.please_input_mobile_phone_number));
        } else if(!Util.checkUserName(numb)&&!Util.checkMobile(numb)&&!Util.checkEmail(numb)) {
            showToast(getResources().getString(R.string.account_is_not_correct));
        } else {
            // The checks are not exclusive and later ones win, so text matching both the username
            // and mobile rules is sent as "101", and a match on email gives "102" over either.
            if(Util.checkUserName(numb)){
                accountType="100";
            }
            if(Util.checkMobile(numb)){
                accountType="101";
            }
            if(Util.checkEmail(numb)){
                accountType="102";
            }
            if (Util.isNullOrEmpty(passw)) {
                showToast(getResources().getString(R.string.please_input_password));
            } else if (!Util.checkPwd(passw)) {
                showToast(getResources().getString(R.string.please_check_pwd));
            } else {
                // The button is locked for 5000 ms by a timer, whatever the reply, to block
                // repeated submits during that window.
                login_but.setEnabled(false);
                login_but.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login_but.setEnabled(true);
                        login_but.setClickable(true);
                    }
                }, 5000);

                // The URL is the remote base from PropertyUtil followed by the login path
                // resource.
                String reloginUrl = PropertyUtil.getRemoteUrl(this)
                        + getResources().getString(R.string.http_url_sendLogin);

                RequestParams params = Util.getMParams(this, reloginUrl);
                params.addBodyParameter("name", numb);
                try {
                    // If encoding throws, the error is only logged, pwd is left out and the
                    // request is still sent.
                    params.addBodyParameter("pwd", Des3Util.encode(passw, Util.APP_LOGIN_KEY));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                params.addBodyParameter("accountType",accountType);
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        JSONObject obj = JSONObject.parseObject(result);
                        if (obj != null) {
                            // Only retCode "0" with a result object logs in. 1008 and 1007 show
                            // their own toasts, and any other code shows nothing.
                            if (obj.get("retCode").equals("0")) {
                                if (obj.getJSONObject("result") != null) {
                                    // tk is saved as "token", which IdInfoActivity sends for its
                                    // account lookup.
                                    String tk = obj.getJSONObject("result").getString("tk");
                                    SharedPreferencesUtil.saveData(
                                            LoginActivity.this, "token", tk);
                                    SharedPreferencesUtil.saveData(LoginActivity.this,
                                            "lastLoginUser", numb);

                                    SharedPreferencesUtil.saveData(LoginActivity.this,
                                            "lastAccountType", accountType);
                                    // userId arrives encoded and is decoded with APP_KEY, not the
                                    // login key, before saving; on failure lastUserid keeps its
                                    // old value.
                                    String userId = obj.getJSONObject("result").getString("userId");
                                    try {
                                        SharedPreferencesUtil.saveData(LoginActivity.this,
                                                "lastUserid", Des3Util.decode(userId,Util.APP_KEY));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Saved even when not_rember_pass is true; that flag only
                                        // controls the prefill in initData.
                                        SharedPreferencesUtil.saveData(LoginActivity.this,
                                                "password", Des3Util.encode(passw, Util.APP_LOGIN_KEY));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    startActivity(new Intent(LoginActivity.this,
                                            MainActivity.class));
                                    // Finishing removes the login screen, so Back from
                                    // MainActivity does not return here.
                                    finish();

                                }
                            } else if (obj.get("retCode").equals("1008")) {
                                showToast(getString(R.string.password_errs));
                            } else if (obj.get("retCode").equals("1007")) {
                                showToast(getString(R.string.acount_null));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // On failure only a toast is shown; the button comes back when the 5000 ms
                        // timer fires.
                        throwable.printStackTrace();
                        showToast(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
