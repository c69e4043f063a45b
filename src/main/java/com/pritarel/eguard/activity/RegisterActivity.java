/*
 * Runs a sign-up form that registers an account by mobile number (nameType "101") or by email
 * ("102"); two buttons switch between them and swap the visible layouts. For a phone, the get-code
 * button reads and validates the number and asks the server whether it is free. The SMS code is
 * sent only from that status reply. For email, the code is requested right after the status check
 * is started. Fields such as mobile, email, nameStr, countryCode and canReg are shared by the
 * click handler, the keyboard Done handler and the async callbacks, so each reader sees whatever
 * the last validation step stored. Registering re-reads every field, posts them with the code and,
 * on success, stores the token and login details before opening the main screen.
 */
package com.pritarel.eguard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.common.ClearAutoCompleteTextView;
import com.pritarel.eguard.common.CustomProgress;
import com.pritarel.eguard.db.ServerWork;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements TextView.OnEditorActionListener {
    @ViewInject(R.id.register_username_et)
    private ClearAutoCompleteTextView register_username_et;//用户名输入框
    @ViewInject(R.id.register_phone_et)
    private ClearAutoCompleteTextView register_phone_et;//手机号码输入框
    @ViewInject(R.id.register_email_et)
    private ClearAutoCompleteTextView register_email_et;//电子邮箱输入框
    @ViewInject(R.id.register_password_et)
    private ClearAutoCompleteTextView register_password_et;//密码输入框
    @ViewInject(R.id.register_identifying_code_et)
    private ClearAutoCompleteTextView register_identifying_code_et;//验证码输入框
    @ViewInject(R.id.register_identifying_code_but)
    private Button register_identifying_code_but;//获取验证码按钮
    @ViewInject(R.id.register_but)
    private Button register_but;//注册用户按钮
    @ViewInject(R.id.register_userphonearea_sp)
    private Spinner register_userphonearea_sp;//手机区号
    @ViewInject(R.id.register_phone_lay)
    private LinearLayout register_phone_lay;//手机布局
    @ViewInject(R.id.register_email_lay)
    private LinearLayout register_email_lay;//邮箱布局
    @ViewInject(R.id.register_userphonearea_lay)
    private LinearLayout register_userphonearea_lay;//区域布局
    private String pwd;
    private String email;
    private String mobile;
    private String name;
    private String countryCode;
    /**
     * Set only by the status reply: true when the server reports the name as not taken. It starts
     * false, so no SMS code can be sent before a successful status check.
     */
    boolean canReg;
    /**
     * Is true only while the getCountryAndPhone call made from getMobileCode is running.
     * checkStatues copies it so its reply knows whether to go on and send the code.
     */
    private boolean sendCode;//查询状态后发送手机验证码
    /**
     * Account kind sent to the server. It also chooses the branch taken by the code button and by
     * regiset.
     */
    private String nameType;
    /**
     * The validated phone or email last read. It is used as the name for the status query and as
     * the account value on registration.
     */
    private String nameStr;
    private String verifyCode;
    /**
     * Spinner entries; the dial code is the text before the first hyphen of the selected entry.
     */
    private String[] countryCodes;
    private McountDownTimer mcountDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.regist_title), 0, "", null, null);
        x.view().inject(this);
        initView();
        initData();
    }
    //初始化控件
    private void initView() {
        register_username_et.setOnEditorActionListener(this);
        register_phone_et.setOnEditorActionListener(this);
        register_email_et.setOnEditorActionListener(this);
        register_password_et.setOnEditorActionListener(this);
        register_identifying_code_et.setOnEditorActionListener(this);
        // Counts down about 60 seconds, ticking once a second, before the button is restored.
        mcountDownTimer = new McountDownTimer(60000,1000);
        nameType = "101";//初始化时显示手机号
        // This local shadows the field of the same name. It only feeds the spinner list and does
        // not set the dial code sent at registration.
        String countryCode = getSharedPreferences(Util.APP_MAIN, MODE_PRIVATE).getString(Util.COUNTRY_CODE,"");
        countryCodes = Util.getCountryCode(countryCode,RegisterActivity.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegisterActivity.this, android.R.layout.simple_spinner_item, countryCodes);
        register_userphonearea_sp.setAdapter(adapter);
    }
    private void initData() {

    }

    //按钮点击事件
    @Event({R.id.register_email_but,R.id.register_phone_but,R.id.register_identifying_code_but,R.id.register_but,R.id.leftImage})
    private void onTestClick(View view){
        switch (view.getId()){
            case R.id.leftImage:
                onBackPressed();
                break;
            case R.id.register_email_but:
                register_userphonearea_lay.setVisibility(View.GONE);
                register_phone_lay.setVisibility(View.GONE);
                register_email_lay.setVisibility(View.VISIBLE);
                nameType = "102";
                break;
            case R.id.register_phone_but:
                register_email_lay.setVisibility(View.GONE);
                register_phone_lay.setVisibility(View.VISIBLE);
                register_userphonearea_lay.setVisibility(View.VISIBLE);
                nameType = "101";
                break;
            case R.id.register_identifying_code_but:
                // Follows whichever layout the last toggle showed; nameType is "101" from initView
                // until the email button is pressed.
                switch (nameType){
                    case "101":
                        mobile = null;//每次点击都读取输入框
                        getMobileCode();
                        break;
                    case "102":
                        email = null;//每次点击都读取输入框
                        getEmailCode();
                        break;
                }
                break;
            case R.id.register_but://注册
                // The button is locked before validation. regiset re-enables it after 5 s on every
                // path, including failed validation, so repeated taps within that window cannot
                // submit again.
                register_but.setClickable(false);
                register_but.setEnabled(false);
                regiset();
                break;
        }
    }
    //邮箱验证码获取
    private void getEmailCode() {
        // getEmail always assigns email from the field, so the recursion goes only one level and
        // then takes the request branch. This happens whether or not validation passed, and
        // without waiting for the status reply started inside getEmail.
        if (email==null){
            getEmail();
            getEmailCode();
        }else {
            ServerWork.getInstance(RegisterActivity.this).getEmailCode(email,"1001", new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject!=null){
                        // Only retCode "0" starts the countdown and locks the button. Any other
                        // code calls onFinish directly to reset the label and re-enable the
                        // button.
                        if(jsonObject.getString("retCode").equals("0")){
                            showToast(getResources().getString(R.string.email_ver_send_success));
                            //开始倒计时
                            mcountDownTimer.start();
                            register_identifying_code_but.setEnabled(false);//按钮无法点击
                        }else {
                            showToast(getResources().getString(R.string.ver_send_fail));
                            mcountDownTimer.onFinish();
                        }
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast(getResources().getString(R.string.ver_send_fail));
                    mcountDownTimer.onFinish();
                }
                @Override
                public void onCancelled(CancelledException cex) {

                }
                @Override
                public void onFinished() {

                }
            });
        }
    }
    //手机验证码获取
    private void getMobileCode() {
        // The first pass reads the number and starts the status query. The code is sent only when
        // that reply calls this method again with mobile set and canReg true.
        if (mobile==null){
            //号码合法时查询状态，可以注册时由查询的回复再调用本方法发送验证码
            sendCode = true;
            getCountryAndPhone();
            // Reset as soon as the call returns, well before the async reply arrives, which is why
            // checkStatues copies the flag at call time.
            sendCode = false;
        }else {
            // canReg reflects the last status reply. On the reply-driven path it has just been set
            // true.
            if (!canReg){
                showToast(getResources().getString(R.string.num_has_regist));
            }else {
                ServerWork.getInstance(RegisterActivity.this).getMobileCode(countryCode,mobile,"1001","1", new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        if (jsonObject!=null){
                            if(jsonObject.getString("retCode").equals("0")){
                                showToast(getResources().getString(R.string.ems_ver_send_success));
                                //开始倒计时
                                mcountDownTimer.start();
                                register_identifying_code_but.setEnabled(false);//按钮无法点击
                            }else {
                                showToast(getResources().getString(R.string.ver_send_fail));
                                mcountDownTimer.onFinish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        showToast(getResources().getString(R.string.ver_send_fail));
                        mcountDownTimer.onFinish();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }
    //注册用户
    private void regiset() {
        // Checks run in a fixed order (name, phone or email, password, code) and stop at the first
        // failure with a toast.
        name = register_username_et.getText().toString().trim();//用户名
        new Handler().postDelayed(new Runnable() {//5s后恢复注册按钮
            @Override
            public void run() {
                register_but.setClickable(true);
                register_but.setEnabled(true);
            }
        }, 5000);
        //非空检查
        if (Util.isNullOrEmpty(name)) {
            showToast(getResources().getString(R.string.user_name_not_null));//填写用户名
            return;
        }
        //账户合法性检查
        if (!Util.checkUserName(name)) {
            showToast(getResources().getString(R.string.user_name_hint));
            return;
        }
        switch (nameType) {
            case "101":
                // In phone mode the dial code is re-read from the spinner. In email mode
                // countryCode is not assigned here, so it keeps any value from an earlier phone
                // read, or null, and is still sent.
                countryCode = countryCodes[register_userphonearea_sp.getSelectedItemPosition()].split("-")[0];//得到手机区号
                mobile = register_phone_et.getText().toString().trim();
                if (Util.isNullOrEmpty(mobile)) {
                    showToast(getResources().getString(R.string.user_phone_not_null));//填写手机号
                    return;
                }
                if (!Util.checkMobile(mobile)) {
                    showToast(getResources().getString(R.string.user_phone_hint));//手机号格式不正确
                    return;
                }
                nameStr = mobile;
                break;
            case "102":
                email = register_email_et.getText().toString().trim();
                if (Util.isNullOrEmpty(email)) {
                    showToast(getResources().getString(R.string.user_email_not_null));//填写邮箱
                    return;
                }
                if (!Util.checkEmail(email)) {
                    showToast(getResources().getString(R.string.user_email_hint));//邮箱格式不正确
                    return;
                }
                nameStr = email;
                break;
        }
        pwd = register_password_et.getText().toString().trim();//密码
        //非空检查
        if (Util.isNullOrEmpty(pwd)) {
            showToast(getResources().getString(R.string.please_input_password));//填写密码
            return;
        }
        // On an invalid password the field is cleared through a posted Runnable, which runs on a
        // later pass of the main looper after this click handling returns.
        if (!Util.checkPwd(pwd)) {
            Toast.makeText(this, getResources().getString(R.string.please_check_pwd), Toast.LENGTH_SHORT).show();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    register_password_et.setText("");
                }
            });
            return;
        }
        verifyCode = register_identifying_code_et.getText().toString().trim();//验证码
        //非空检查
        if (Util.isNullOrEmpty(verifyCode)) {
            showToast(getResources().getString(R.string.please_input_identifying_code));//填写验证码
            return;
        }
        //网络请求
        ServerWork.getInstance(RegisterActivity.this).registUser(name, nameType, countryCode, nameStr, verifyCode, pwd, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The code countdown is reset on any successful HTTP reply, whatever retCode it
                // carries.
                mcountDownTimer.onFinish();//还原验证码按钮
                JSONObject jsonObject = JSONObject.parseObject(result);
                if (jsonObject!=null){
                    // A retCode of "0" with no result object skips the success branch, matches
                    // none of the codes below, and shows the generic failure toast.
                    if (jsonObject.getString("retCode").equals("0")&&jsonObject.getJSONObject("result")!=null){
                        if(jsonObject.getString("retCode").equals("0")&&jsonObject.getJSONObject("result")!=null){
                            //获取token并保存
                            String tk = jsonObject.getJSONObject("result").getString("tk");
                            // If tk is missing nothing is stored and no toast is shown, although
                            // the countdown has already been reset.
                            if(tk!=null){
                                SharedPreferencesUtil.saveData(RegisterActivity.this,"token",tk);
                                //保存登录用的用户名
                                SharedPreferencesUtil.saveData(RegisterActivity.this,"lastLoginUser",name);
                                //保存登录账号类型
                                SharedPreferencesUtil.saveData(RegisterActivity.this,"lastAccountType",nameType);
                                //保存userid
                                String userId = jsonObject.getJSONObject("result").getString("userId");
                                // Each store sits in its own try, so a failed userId decode does
                                // not stop the password save or the success flow; only that key
                                // goes unwritten.
                                try {
                                    SharedPreferencesUtil.saveData(RegisterActivity.this,"lastUserid", Des3Util.decode(userId,Util.APP_KEY));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The password is stored encrypted with APP_LOGIN_KEY, while
                                    // userId is decrypted with APP_KEY before storing.
                                    SharedPreferencesUtil.saveData(RegisterActivity.this,"password", Des3Util.encode(pwd,Util.APP_LOGIN_KEY));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showToast(getResources().getString(R.string.num_regist_success));//注册用户成功
                                new Handler().postDelayed(new Runnable() {//2s后再关闭当前页面并跳转
                                    @Override
                                    public void run() {
                                        CustomProgress.dismissDialog();
                                        startActivity(new Intent(RegisterActivity.this,MainActivity.class));
                                        finish();
                                    }
                                }, 2000);

                            }
                        }else{
                            showToast(getResources().getString(R.string.num_regist_fail));//注册用户失败
                        }
                    }else if (jsonObject.getString("retCode").equals("1005")){
                        showToast(getResources().getString(R.string.code_out_expired));//验证码错误或失效
                    }else if (jsonObject.getString("retCode").equals("1006")){
                        showToast(getResources().getString(R.string.num_has_regist));//该用户名已注册
                    } else if (jsonObject.getString("retCode").equals("1010")){
                        // For 1010 the server's own result text is shown as the message.
                        showToast(jsonObject.getString("result"));//显示服务器返回的提示
                    }else {
                        showToast(getResources().getString(R.string.num_regist_fail));//注册用户失败
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(getResources().getString(R.string.request_failure));//网络请求失败
            }

            @Override
            public void onCancelled(CancelledException cex) {


            }

            @Override
            public void onFinished() {

            }
        });
    }
    //键盘事件监听
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled and consumed; any other action returns false so default
        // handling continues.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Validates only the field just finished. For phone and email this also starts a
            // status query with sendCode false, so canReg is updated but no code is sent.
            switch (v.getId()) {
                case R.id.register_username_et://用户名输入框
                    getName();
                    break;
                case R.id.register_phone_et:
                    getCountryAndPhone();
                    break;
                case R.id.register_email_et:
                    getEmail();
                    break;
                case R.id.register_password_et:
                    getPsw();
                    break;
                case R.id.register_identifying_code_et:
                    getCode();
                    break;
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Only stores and checks the code; regiset reads the field again before submitting.
     */
    private void getCode() {
        verifyCode = register_identifying_code_et.getText().toString().trim();//验证码
        //非空检查
        if (Util.isNullOrEmpty(verifyCode)) {
            showToast(getResources().getString(R.string.please_input_identifying_code));//填写验证码
            return;
        }
    }

    private void getPsw() {
        pwd = register_password_et.getText().toString().trim();//密码
        //非空检查
        if (Util.isNullOrEmpty(pwd)) {
            showToast(getResources().getString(R.string.please_input_password));//填写密码
        }else
        if (!Util.checkPwd(pwd)){

            Toast.makeText(this, getResources().getString(R.string.please_check_pwd), Toast.LENGTH_SHORT).show();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    register_password_et.setText("");
                }
            });
        }
    }

    /**
     * email is stored even when empty or invalid. Only a valid address becomes nameStr and starts
     * the status query.
     */
    private void getEmail() {
        email = register_email_et.getText().toString().trim();
        if (Util.isNullOrEmpty(email)) {
            showToast(getResources().getString(R.string.user_email_not_null));//填写邮箱
            return;
        }
        if (!Util.checkEmail(email)) {
            showToast(getResources().getString(R.string.user_email_hint));//邮箱格式不正确
            return;
        }
        nameStr = email;
        checkStatues();
    }

    //查询状态
    private void checkStatues() {
        // Copied now because the caller sets sendCode back to false right after this returns,
        // before the reply arrives.
        final boolean send = sendCode;
        ServerWork.getInstance(RegisterActivity.this).getNameStatus(nameStr,nameType,new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                if (jsonObject!=null){
                    if (jsonObject.getString("retCode").equals("0")){
                        try {
                            // A status of "0" means the name is taken and any other value counts
                            // as free. Only Resources.NotFoundException is caught here.
                            if (jsonObject.getJSONObject("result").get("status").equals("0")){
                                showToast(getResources().getString(R.string.num_has_regist));//用户名已注册
                                canReg = false;
                            }else {
                                showToast(getResources().getString(R.string.num_can_regist));//用户名可以注册
                                canReg = true;
                                if (send){
                                    // With send true, getCountryAndPhone has already stored
                                    // mobile, so this call goes straight to the sending branch.
                                    getMobileCode();
                                }
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showToast(getResources().getString(R.string.request_failure));//网络请求失败
                        // A failed query also blocks later code requests by clearing canReg.
                        canReg = false;
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(getResources().getString(R.string.request_failure));//网络请求失败
                canReg = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 用户姓名
     *
     */
    public void getName() {
        name = register_username_et.getText().toString().trim();//用户名
        //非空检查
        if (Util.isNullOrEmpty(name)) {
            showToast(getResources().getString(R.string.user_name_not_null));//填写用户名
            return;
        }
        //账户合法性检查
        if (!Util.checkUserName(name)) {
            showToast(getResources().getString(R.string.user_name_hint));//填写正确的用户名
        }
    }

    /**
     * 手机号码
     *
     */
    public void getCountryAndPhone() {
        countryCode = countryCodes[register_userphonearea_sp.getSelectedItemPosition()].split("-")[0];//得到手机区号
        // mobile is assigned before validation, so after a failed check it holds the rejected
        // text. The code button nulls it before every press so the status query is not skipped.
        mobile = register_phone_et.getText().toString().trim();

        if (Util.isNullOrEmpty(mobile)) {
            showToast(getResources().getString(R.string.user_phone_not_null));//填写手机号
            return;
        }
        if (!Util.checkMobile(mobile)) {
            showToast(getResources().getString(R.string.user_phone_hint));//手机号格式不正确
            return;
        }
        nameStr = mobile;
        checkStatues();
    }

    //倒计时定时器
    class McountDownTimer extends CountDownTimer{
        public McountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        //当倒计时结束或中途还原时，停止计时，按钮还原
        @Override
        public void onFinish() {
            // When onFinish is called by hand mid-count, this stops the remaining ticks from
            // overwriting the restored label.
            cancel();
            register_identifying_code_but.setText(getResources().getString(R.string.get_verification_code));
            register_identifying_code_but.setEnabled(true);
        }
        //倒计时进行中
        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 42000 ms left gives 42 in front of the re-get label.
            register_identifying_code_but.setText((millisUntilFinished/1000)+getResources().getString(R.string.reget_verification_code));
        }
    }
    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise touch the button after destruction, then dismisses and
        // clears the shared static dialog.
        mcountDownTimer.cancel();
        if(CustomProgress.dialog!=null){
            CustomProgress.dismissDialog();
            CustomProgress.dialog = null;
        }
        super.onDestroy();
    }
}
