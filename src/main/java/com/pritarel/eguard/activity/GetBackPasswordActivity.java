/*
 * Resets a forgotten password through a verification code sent either by SMS or by email. nameType
 * records the channel: "101" for phone, the default, and "102" for email, and the two toggle
 * buttons switch it and the visible input rows. The code button checks the chosen contact field
 * and asks ServerWork to send a code, starting a 60-second countdown on the button when the server
 * answers retCode "0". The complete button checks the contact field, the new password and the
 * code, then calls getBackPassword. On success it stores the token, user name, account type, user
 * id and encoded password in preferences and opens MainActivity. The String fields hold the last
 * values read from the form, and the server callbacks use them.
 */
package com.pritarel.eguard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.common.ClearAutoCompleteTextView;
import com.pritarel.eguard.db.ServerWork;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 找回密码
 */
public class GetBackPasswordActivity extends BaseActivity {
    @ViewInject(R.id.gbp_username_et)
    private ClearAutoCompleteTextView gbp_username_et;
    @ViewInject(R.id.gbp_phone_but)
    private Button gbp_phone_but;
    @ViewInject(R.id.gbp_email_but)
    private Button gbp_email_but;
    @ViewInject(R.id.gbp_phone_et)
    private ClearAutoCompleteTextView gbp_phone_et;
    @ViewInject(R.id.gbp_email_et)
    private ClearAutoCompleteTextView gbp_email_et;
    @ViewInject(R.id.gbp_identifying_code_but)
    private Button gbp_identifying_code_but;
    @ViewInject(R.id.gbp_identifying_code_et)
    private ClearAutoCompleteTextView gbp_identifying_code_et;
    @ViewInject(R.id.gbp_password_et)
    private ClearAutoCompleteTextView gbp_password_et;
    @ViewInject(R.id.gbp_complete_but)
    private Button gbp_complete_but;
    @ViewInject(R.id.gbp_countrycode_sp)
    private Spinner gbp_countrycode_sp;
    @ViewInject(R.id.gbp_phonearea_lay)
    private LinearLayout gbp_phonearea_lay;
    @ViewInject(R.id.gbp_phone_lay)
    private LinearLayout gbp_phone_lay;
    @ViewInject(R.id.gbp_email_lay)
    private LinearLayout gbp_email_lay;
    /**
     * Holds "101" for the phone channel or "102" for the email channel. It is sent as the first
     * argument of getBackPassword and saved as lastAccountType after a successful reset.
     */
    private String nameType;
    private String userName;
    /**
     * Shared by both code requests and by the reset call, which stop it early through onFinish to
     * put the button back.
     */
    private McountDownTimer mcountDownTimer;
    private String userPhone;
    private String userEmail;
    private String verifyCode;
    private String psd;
    /**
     * Set only in the phone branches, so in email mode it keeps whatever an earlier phone attempt
     * left, or null.
     */
    private String countryCode;
    private String[] countryCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_back_password);
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.reset_pas), 0, "", null, null);
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        // Runs for 60 000 ms and ticks every 1 000 ms, which gives the button roughly 60 countdown
        // labels.
        mcountDownTimer = new McountDownTimer(60 * 1000, 1000);
        nameType = "101";
        String countryCodeStr = getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).getString(Util.COUNTRY_CODE, "");
        // The spinner shows these strings, and the selected string's part before its first "-"
        // becomes countryCode.
        countryCodes = Util.getCountryCode(countryCodeStr, this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryCodes);
        gbp_countrycode_sp.setAdapter(adapter);
    }

    private void initData() {
        //获取最后登陆的用户名
        gbp_username_et.setText((CharSequence) SharedPreferencesUtil.getData(this, "lastLoginUser", ""));
    }

    /**
     * Only these four view ids are bound to this handler.
     */
    @Event({R.id.gbp_phone_but, R.id.gbp_email_but, R.id.gbp_identifying_code_but, R.id.gbp_complete_but})
    private void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                onBackPressed();
                break;
            case R.id.gbp_phone_but:
                gbp_email_lay.setVisibility(View.GONE);
                gbp_phone_lay.setVisibility(View.VISIBLE);
                gbp_phonearea_lay.setVisibility(View.VISIBLE);
                // Shows the area-code spinner and phone row and hides the email row, so the code
                // and reset requests use the phone values.
                nameType = "101";
                break;
            case R.id.gbp_email_but:
                gbp_phonearea_lay.setVisibility(View.GONE);
                gbp_phone_lay.setVisibility(View.GONE);
                gbp_email_lay.setVisibility(View.VISIBLE);
                nameType = "102";
                break;
            case R.id.gbp_identifying_code_but:
                // Read on every code request, but getPassBack only uses the value read here, so a
                // code must be requested before the reset sends a user name.
                userName = gbp_username_et.getText().toString().trim();
                switch (nameType) {
                    case "101":
                        // For a spinner entry of the form "X-Y", split("-")[0] gives "X".
                        countryCode = countryCodes[gbp_countrycode_sp.getSelectedItemPosition()].split("-")[0];
                        userPhone = gbp_phone_et.getText().toString().trim();
                        if (Util.isNullOrEmpty(userPhone)) {
                            showToast(getResources().getString(R.string.user_phone_not_null));
                        } else if (!Util.checkMobile(userPhone)) {
                            showToast(getResources().getString(R.string.user_phone_hint));
                        } else {
                            //获取手机验证码
                            getMobileCode();
                        }
                        break;
                    case "102":
                        userEmail = gbp_email_et.getText().toString().trim();
                        if (Util.isNullOrEmpty(userEmail)) {
                            showToast(getResources().getString(R.string.user_email_not_null));
                        } else if (!Util.checkEmail(userEmail)) {
                            showToast(getResources().getString(R.string.user_email_hint));
                        } else {
                            //获取邮箱验证码
                            getEmailCode();
                        }
                        break;
                }

                break;
            case R.id.gbp_complete_but:
                // Disabled at once and turned back on after 5 000 ms by the posted runnable, so
                // repeated taps within that window send no second request.
                gbp_complete_but.setClickable(false);
                gbp_complete_but.setEnabled(false);
                //延时5秒钟
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gbp_complete_but.setClickable(true);
                        gbp_complete_but.setEnabled(true);
                    }
                }, 5000);
                //每次都读取所选方式的输入框
                userPhone = null;
                // Both contacts are cleared so that only the selected channel's field is read
                // again and sent; the other one goes to the server as null.
                userEmail = null;
                if (Util.isNullOrEmpty(userPhone) && Util.isNullOrEmpty(userEmail)) {
                    switch (nameType) {
                        case "101":
                            countryCode = countryCodes[gbp_countrycode_sp.getSelectedItemPosition()].split("-")[0];
                            userPhone = gbp_phone_et.getText().toString().trim();
                            if (Util.isNullOrEmpty(userPhone)) {
                                showToast(getResources().getString(R.string.user_phone_not_null));
                                return;
                            } else if (!Util.checkMobile(userPhone)) {
                                showToast(getResources().getString(R.string.user_phone_hint));
                                return;
                            }
                            break;
                        case "102":
                            userEmail = gbp_email_et.getText().toString().trim();
                            if (Util.isNullOrEmpty(userEmail)) {
                                showToast(getResources().getString(R.string.user_email_not_null));
                                return;
                            } else if (!Util.checkEmail(userEmail)) {
                                showToast(getResources().getString(R.string.user_email_hint));
                                return;
                            }
                            break;
                    }
                }

                // The new password is only checked after the contact passes, and the code only
                // after the password passes, so just the first problem is reported.
                psd = gbp_password_et.getText().toString().trim();
                if (Util.isNullOrEmpty(psd)) {
                    showToast(getResources().getString(R.string.please_input_new_passw));
                } else if (!Util.checkPwd(psd)) {
                    Toast.makeText(GetBackPasswordActivity.this, getResources().getString(R.string.please_check_pwd), Toast.LENGTH_SHORT).show();
                    // Clearing the field is posted to the main thread's queue instead of being
                    // done inline, so it runs after this click handler returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            gbp_password_et.setText("");
                        }
                    });
                } else {
                    verifyCode = gbp_identifying_code_et.getText().toString().trim();
                    if (Util.isNullOrEmpty(verifyCode)) {
                        showToast(getResources().getString(R.string.please_input_identifying_code));
                    } else {
                        //获取用修改后的密码登录
                        getPassBack();
                    }
                }
                break;
        }
    }

    /**
     * 获取邮箱验证码
     */
    private void getEmailCode() {
        // The email and the fixed "1002" argument go to ServerWork, and the reply is read as JSON.
        ServerWork.getInstance(this).getEmailCode(userEmail, "1002", new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject obj = JSONObject.parseObject(s);
                if (obj != null) {
                    // Only retCode "0" starts the countdown and locks the button; any other code
                    // shows the failure toast and resets the button through onFinish.
                    if (obj.getString("retCode").equals("0")) {
                        showToast(getResources().getString(R.string.email_ver_send_success));
                        mcountDownTimer.start();
                        gbp_identifying_code_but.setEnabled(false);
                    } else {
                        showToast(getResources().getString(R.string.ver_send_fail));
                        // onFinish is called directly here as a reset; it cancels the timer and
                        // puts back the "get code" label and enabled state.
                        mcountDownTimer.onFinish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast(getResources().getString(R.string.ver_send_fail));
                mcountDownTimer.onFinish();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getMobileCode() {
        // Sends the country code and phone together with the fixed "1002" and "1" arguments; the
        // reply is handled the same way as in getEmailCode.
        ServerWork.getInstance(this).getMobileCode(countryCode, userPhone, "1002", "1", new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject object = JSONObject.parseObject(s);
                if (object != null) {
                    if (object.getString("retCode").equals("0")) {
                        showToast(getResources().getString(R.string.ems_ver_send_success));
                        mcountDownTimer.start();
                        gbp_identifying_code_but.setEnabled(false);
                    } else {
                        showToast(getResources().getString(R.string.ver_send_fail));
                        mcountDownTimer.onFinish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast(getResources().getString(R.string.ver_send_fail));
                mcountDownTimer.onFinish();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取修改后的密码,并自动登录
     */
    private void getPassBack() {
        // Sends both contact fields, with the unselected one null, along with the code and the
        // plain new password.
        ServerWork.getInstance(this).getBackPassword(nameType, userName, countryCode, userPhone, userEmail, verifyCode, psd, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Any reply stops the countdown and re-enables the code button, whether the reset
                // succeeded or not.
                mcountDownTimer.onFinish();
                JSONObject obj = JSONObject.parseObject(s);
                if (obj != null) {
                    // Success needs retCode "0" and a "result" object; if "tk" inside it is null,
                    // nothing is saved and the screen stays open.
                    if (obj.getString("retCode").equals("0") && obj.getJSONObject("result") != null) {
                        String tk = obj.getJSONObject("result").getString("tk");
                        if (tk != null) {
                            SharedPreferencesUtil.saveData(GetBackPasswordActivity.this, "lastLoginUser", userName);
                            SharedPreferencesUtil.saveData(GetBackPasswordActivity.this, "token", tk);
                            SharedPreferencesUtil.saveData(GetBackPasswordActivity.this, "lastAccountType", nameType);
                            String userId = obj.getJSONObject("result").getString("userId");
                            try {
                                // The server's userId is decoded with Util.APP_KEY before it is
                                // saved; if decoding throws, lastUserid keeps its earlier value.
                                SharedPreferencesUtil.saveData(GetBackPasswordActivity.this, "lastUserid", Des3Util.decode(userId, Util.APP_KEY));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The new password is saved encoded with Util.APP_LOGIN_KEY, not
                                // in plain text.
                                SharedPreferencesUtil.saveData(GetBackPasswordActivity.this, "password", Des3Util.encode(psd, Util.APP_LOGIN_KEY));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(new Intent(GetBackPasswordActivity.this, MainActivity.class));
                            // finish removes this screen, so going back from MainActivity does not
                            // return to the reset form.
                            finish();
                        }
                    } else if (obj.getString("retCode").equals("1005")) {
                        showToast(getResources().getString(R.string.code_out_expired));
                    } else if (obj.getString("retCode").equals("1006")) {
                        showToast(getResources().getString(R.string.num_has_regist));
                    } else if (obj.getString("retCode").equals("1010")) {
                        showToast(obj.getString("result"));
                    } else {
                        showToast(getResources().getString(R.string.request_failure));
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network or parse failure only shows the generic message. The countdown is not
                // reset here, so it goes on running if it was started.
                throwable.printStackTrace();
                showToast(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Drives the code button's label while a code request is cooling down, and doubles as a manual
     * reset through onFinish.
     */
    class McountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         * @param countDownInterval The interval along the way to receive
         */
        public McountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //倒计时结束或中途还原时，停止计时，按钮还原
        @Override
        public void onFinish() {
            // cancel() makes a manual onFinish call stop any pending ticks. Without it, a tick
            // could overwrite the restored label.
            cancel();
            gbp_identifying_code_but.setText(getResources().getString(R.string.get_verification_code));
            gbp_identifying_code_but.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds left are shown before the "reget" text; with 59 400 ms left, 59400 /
            // 1000 gives 59.
            gbp_identifying_code_but.setText((millisUntilFinished / 1000) + getResources().getString(R.string.reget_verification_code));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from changing the button after the activity is destroyed.
        mcountDownTimer.cancel();
        super.onDestroy();
    }
}
