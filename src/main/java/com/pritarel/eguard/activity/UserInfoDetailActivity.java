/*
 * Lets the user change one account value (user name, phone number or email), picked by the
 * nameType extra, and saves it through a server call. initView reads the extras and preferences,
 * shows only the rows for that type and fills in the current value. The get-code button asks the
 * server for a verification code for a phone number or an email address, then runs a 60-second
 * countdown while the button is disabled. The header save button opens a confirm dialog. Its OK
 * handler re-reads and checks the field, sends the update with the stored token, and only on a
 * success reply stores the new token, commits the preference edit, sets a result and closes. The
 * fields name, countryCode and verifyCode are shared state: the getName, getPhone, getEmail and
 * getVeryCode helpers fill them, and the request methods read them.
 */
package com.pritarel.eguard.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.common.ClearAutoCompleteTextView;
import com.pritarel.eguard.db.ServerWork;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements OnEditorActionListener so the Done key on each input field hides the keyboard and
 * runs that field's read-and-check helper.
 */
public class UserInfoDetailActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Launching intent, kept so initView can read the nameType and name extras.
     */
    private Intent intent;
    private String nameType;//100：用户名 ，101：手机号，102：邮箱
    //用户名
    @ViewInject(R.id.modify_user_name_name_lay)
    private LinearLayout modify_user_name_name_lay;
    @ViewInject(R.id.modify_user_name_name_et)
    private ClearAutoCompleteTextView modify_user_name_name_et;
    //手机号
    @ViewInject(R.id.modify_user_name_phonearea_lay)
    private LinearLayout modify_user_name_phonearea_lay;
    @ViewInject(R.id.modify_user_name_phonearea_spinner)
    private Spinner modify_user_name_phonearea_spinner;
    @ViewInject(R.id.modify_user_name_phone_lay)
    private LinearLayout modify_user_name_phone_lay;
    @ViewInject(R.id.modify_user_name_phone_et)
    private ClearAutoCompleteTextView modify_user_name_phone_et;
    //邮箱
    @ViewInject(R.id.modify_user_name_email_lay)
    private LinearLayout modify_user_name_email_lay;
    @ViewInject(R.id.modify_user_name_email_et)
    private ClearAutoCompleteTextView modify_user_name_email_et;
    //验证码
    @ViewInject(R.id.modify_user_name_verycode_lay)
    private LinearLayout modify_user_name_verycode_lay;
    @ViewInject(R.id.modify_user_name_verycode_et)
    private ClearAutoCompleteTextView modify_user_name_verycode_et;
    @ViewInject(R.id.modify_user_name_getverycode_bt)
    private Button modify_user_name_getverycode_bt;
    @ViewInject(R.id.modify_user_name_verycode_et)
    private ClearAutoCompleteTextView modify_username_et;
    //国别码
    private String[] countryCodes;
    /**
     * Preferences file named by Util.APP_MAIN. It supplies the country code list and spinner
     * position, and on save it is edited with the new value under userName, userPhone or
     * userEmail.
     */
    private SharedPreferences spSet;
    /**
     * Value being edited. It starts from the name extra, is overwritten with the trimmed field
     * text by getName, getPhone or getEmail, and is sent both in code requests and in the save.
     */
    private String name;
    /**
     * Part before the first '-' of the selected spinner entry. Only getPhone sets it, so for a
     * user name or email it keeps its earlier value, null at start.
     */
    private String countryCode;
    /**
     * Trimmed text of the code field, set by getVeryCode. A user name save does not call
     * getVeryCode, so the value stays whatever it was, null at start.
     */
    private String verifyCode;
    /**
     * Countdown for the get-code button, created in initData and cancelled in onDestroy.
     */
    private McountDownTimer mcountDownTimer;
    /**
     * Dialog button labels, resolved once in onCreate before any dialog listener can run.
     */
    private String m_str_OK;
    private String m_str_CANCEL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before x.view().inject further down binds the annotated fields to
        // its views.
        setContentView(R.layout.activity_user_info_detail);
        m_str_OK = getString(R.string.ok);
        m_str_CANCEL = getString(R.string.cancel);
        //初始化顶部UI
        this.setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.setting_user_info_change_tv), 0, getString(R.string.save),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Header save action: it asks for confirmation first, so nothing is read,
                        // checked or sent until the user picks OK.
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoDetailActivity.this);
                        String str = getString(R.string.save_hint);
                        builder.setTitle(str);
                        builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The editor is filled in the switch but committed only inside the
                                // success callback, so the local copy changes only when the server
                                // accepts the update.
                                final SharedPreferences.Editor edit = spSet.edit();
                                // A nameType other than 100, 101 or 102 skips the switch and still
                                // sends the request with whatever name holds.
                                switch (nameType) {
                                    case "100":
                                        // getName already shows a toast for an empty or invalid
                                        // name. The checks below test again so that such input
                                        // returns before any request is made.
                                        getName();
                                        if (Util.isNullOrEmpty(name)) {
                                            showToast(getResources().getString(R.string.user_name_not_null));
                                            return;
                                        }
                                        if (!Util.checkUserName(name)) {
                                            showToast(getResources().getString(R.string.user_name_hint));
                                            return;
                                        }
                                        edit.putString("userName", name);
                                        break;
                                    case "101":
                                        getPhone();
                                        if (Util.isNullOrEmpty(name)) {
                                            showToast(getResources().getString(R.string.user_phone_not_null));
                                            return;
                                        }
                                        if (!Util.checkMobile(name)) {
                                            showToast(getResources().getString(R.string.user_phone_hint));
                                            return;
                                        }
                                        // As in the email branch, the code field is re-read on
                                        // every save.
                                        getVeryCode();
                                        // An empty code field only brings up getVeryCode's toast.
                                        // No branch returns on it, so the request carries the
                                        // trimmed text exactly as read.
                                        edit.putString("userPhone", name);
                                        break;
                                    case "102":
                                        // Like the phone branch, the email branch always re-reads
                                        // the verification code field before sending.
                                        getEmail();
                                        getVeryCode();
                                        if (Util.isNullOrEmpty(name)) {
                                            showToast(getResources().getString(R.string.user_email_not_null));
                                            return;
                                        }
                                        if (!Util.checkEmail(name)) {
                                            showToast(getResources().getString(R.string.user_email_hint));
                                            return;
                                        }
                                        edit.putString("userEmail", name);
                                        break;
                                }

                                // Token stored by SharedPreferencesUtil under "token", or an empty
                                // string when none is stored; a success reply replaces it.
                                String tkString = (String) SharedPreferencesUtil.getData(UserInfoDetailActivity.this, "token", "");
                                // Sends type, country code, value and code together. For a user
                                // name, countryCode and verifyCode keep their earlier values.
                                ServerWork.getInstance(UserInfoDetailActivity.this).updateAccountBinding(tkString, nameType,
                                        countryCode, name, verifyCode, new Callback.CommonCallback<String>() {

                                            @Override
                                            public void onCancelled(CancelledException arg0) {
                                            }

                                            @Override
                                            public void onError(Throwable arg0, boolean arg1) {
                                                // An error only shows a toast. The dialog has
                                                // already closed and the screen stays open, so the
                                                // user can try again.
                                                showToast(getResources().getString(R.string.request_failure));
                                            }

                                            @Override
                                            public void onFinished() {
                                            }

                                            @Override
                                            public void onSuccess(String result) {
                                                //把接收到的json变成jsonobject
                                                JSONObject jsonObject = JSONObject.parseObject(result);
                                                if (jsonObject != null) {
                                                    // Only retCode "0" saves. "1008" shows a failure
                                                    // toast, and any other code leaves the screen
                                                    // unchanged with no message.
                                                    if (jsonObject.get("retCode").equals("0")) {
                                                        JSONObject jsonObjectresult = jsonObject.getJSONObject("result");
                                                        // If the success reply has no result object, nothing
                                                        // is stored and the screen stays open.
                                                        if (jsonObjectresult != null) {
                                                            String tk = jsonObjectresult.getString("tk");
                                                            // The reply carries a new token, which replaces the
                                                            // stored one before the preference edit is
                                                            // committed.
                                                            SharedPreferencesUtil.saveData(UserInfoDetailActivity.this, "token", tk);
                                                            // Writes the value staged in the switch under the
                                                            // key for the current type.
                                                            edit.commit();
                                                            // The result code is the type plus one: "101" gives
                                                            // 102 and "102" gives 103, so each type returns a
                                                            // distinct code.
                                                            setResult(Integer.parseInt(nameType) + 1, new Intent());
                                                            showToast(getString(R.string.save_success));
                                                            UserInfoDetailActivity.this.finish();
                                                        }
                                                    } else if (jsonObject.get("retCode").equals("1008")) {
                                                        //修改失败
                                                        showToast(getResources().getString(R.string.request_failure));
                                                    }
                                                }

                                            }

                                        });
                            }
                        });
                        // Cancel only closes the dialog; nothing has been read or sent at that
                        // point.
                        builder.setNegativeButton(m_str_CANCEL, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });

        // Binds the @ViewInject fields and the @Event handler. It must run before initView, which
        // touches those views.
        x.view().inject(this);
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // spSet is first assigned here, so the save handler and getPhone depend on initView having
        // run in onCreate.
        spSet = getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
        intent = getIntent();
        if (intent != null) {
            nameType = intent.getStringExtra("nameType");
            // With no nameType, name is not read from the intent and no row visibility is changed.
            if (nameType != null && !nameType.equals("")) {
                name = intent.getStringExtra("name");
                switch (nameType) {
                    case "100":
                        // Only the user name row is shown; this type has no code row or area
                        // spinner.
                        modify_user_name_name_lay.setVisibility(View.VISIBLE);
                        modify_user_name_phonearea_lay.setVisibility(View.GONE);
                        modify_user_name_phone_lay.setVisibility(View.GONE);
                        modify_user_name_email_lay.setVisibility(View.GONE);
                        modify_user_name_verycode_lay.setVisibility(View.GONE);

                        modify_user_name_name_et.setText(name);
                        break;
                    case "101":
                        // Spinner position stored under countryCodePosition, 0 if none is stored.
                        int countryCodePosition = spSet.getInt("countryCodePosition", 0);
                        modify_user_name_name_lay.setVisibility(View.GONE);
                        modify_user_name_phonearea_lay.setVisibility(View.VISIBLE);
                        modify_user_name_phone_lay.setVisibility(View.VISIBLE);
                        modify_user_name_verycode_lay.setVisibility(View.VISIBLE);
                        modify_user_name_email_lay.setVisibility(View.GONE);

                        modify_user_name_phonearea_spinner.setSelection(countryCodePosition);
                        modify_user_name_phone_et.setText(name);
                        break;
                    case "102":
                        modify_user_name_name_lay.setVisibility(View.GONE);
                        modify_user_name_phonearea_lay.setVisibility(View.GONE);
                        modify_user_name_phone_lay.setVisibility(View.GONE);
                        // Email shows its own row plus the code row, but no area spinner, so
                        // countryCode is not set for this type.
                        modify_user_name_email_lay.setVisibility(View.VISIBLE);
                        modify_user_name_verycode_lay.setVisibility(View.VISIBLE);

                        modify_user_name_email_et.setText(name);
                        break;
                }
            }
        }


        //设置国别码适配器
        String countryCodeStr = spSet.getString(Util.COUNTRY_CODE, "");
        // Builds the spinner entries from the stored country code string. getPhone later splits
        // the selected entry on '-'.
        countryCodes = Util.getCountryCode(countryCodeStr, this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryCodes);
        modify_user_name_phonearea_spinner.setAdapter(adapter);
        // All four fields share this activity's onEditorAction, which tells them apart by view id.
        modify_user_name_name_et.setOnEditorActionListener(this);
        modify_user_name_phone_et.setOnEditorActionListener(this);
        modify_user_name_email_et.setOnEditorActionListener(this);
        modify_user_name_verycode_et.setOnEditorActionListener(this);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only for the Done action, which consumes it; other actions return false and
        // keep their default handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Reads and checks only the field that sent Done. It updates name, countryCode or
            // verifyCode and shows any validation toast at once.
            switch (v.getId()) {
                case R.id.modify_user_name_name_et:
                    getName();
                    break;
                case R.id.modify_user_name_phone_et:
                    getPhone();
                    break;
                case R.id.modify_user_name_email_et:
                    getEmail();
                    break;
                case R.id.modify_user_name_verycode_et:
                    getVeryCode();
                    break;
            }
            handled = true;
        }
        return handled;
    }

    private void getName() {
        // Trimmed, so a field of only spaces counts as empty. name is set even when the checks
        // fail, so a caller must test it again to stop.
        name = modify_user_name_name_et.getText().toString().trim();
        if (Util.isNullOrEmpty(name)) {
            showToast(getResources().getString(R.string.user_name_not_null));
        } else if (!Util.checkUserName(name)) {
            showToast(getResources().getString(R.string.user_name_hint));
        }
    }

    private void getPhone() {
        // Indexes countryCodes by spinner position. For an entry "A-B" the code is "A"; an entry
        // without '-' is kept whole.
        countryCode = countryCodes[modify_user_name_phonearea_spinner.getSelectedItemPosition()].split("-")[0];
        name = modify_user_name_phone_et.getText().toString().trim();
        if (Util.isNullOrEmpty(name)) {
            showToast(getResources().getString(R.string.user_phone_not_null));
        } else if (!Util.checkMobile(name)) {
            showToast(getResources().getString(R.string.user_phone_hint));
        }
    }

    private void getEmail() {
        // Sets name even when it is empty or invalid; the toast is the only effect of a failed
        // check.
        name = modify_user_name_email_et.getText().toString().trim();
        if (Util.isNullOrEmpty(name)) {
            showToast(getResources().getString(R.string.user_email_not_null));
        } else if (!Util.checkEmail(name)) {
            showToast(getResources().getString(R.string.user_email_hint));
        }
    }

    private void getVeryCode() {
        // Only emptiness is checked here; no format check is made on the code.
        verifyCode = modify_user_name_verycode_et.getText().toString().trim();
        if (Util.isNullOrEmpty(verifyCode)) {
            showToast(getResources().getString(R.string.please_input_identifying_code));
        }
    }

    private void initData() {
        // 60000 ms in total with a tick every 1000 ms, so the button counts down about 60 seconds
        // before onFinish enables it again.
        mcountDownTimer = new McountDownTimer(60000, 1000);
    }


    @Event(value = {R.id.leftImage, R.id.modify_user_name_getverycode_bt})
    private void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.modify_user_name_getverycode_bt:
                // Only phone ("101") and email ("102") have a code to request. For a user name the
                // button does nothing here. Each press reads what the field holds at that moment:
                // with name cleared, getMobileCode and getEmailCode read their fields first.
                name = null;
                switch (nameType) {
                    case "101":
                        getMobileCode();
                        break;
                    case "102":
                        getEmailCode();
                        break;
                }
                break;
            case R.id.leftImage:
                onBackPressed();
                break;
        }
        // Every click handled here is also passed on to BaseActivity.onClick.
        super.onClick(v);
    }

    private void getEmailCode() {
        // When name is null, getEmail always leaves it non-null, so the recursive call runs once
        // and then sends. The get-code button clears name, so each press reads the field.
        if (name == null) {
            getEmail();
            getEmailCode();
        } else {
            ServerWork.getInstance(this).getEmailCode(name, "1003", new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException arg0) {
                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {
                    showToast(getResources().getString(R.string.ver_send_fail));
                    // Calling onFinish directly resets the label and enabled state without
                    // starting or stopping the timer.
                    mcountDownTimer.onFinish();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    //把接收到的json变成jsonobject
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject != null) {
                        // A null parse result does nothing. Any retCode other than "0" counts as a
                        // failed send.
                        if (jsonObject.getString("retCode").equals("0")) {
                            showToast(getResources().getString(R.string.email_ver_send_success));
                            // Only on success is the countdown started and the button disabled;
                            // onTick then rewrites the label each second.
                            mcountDownTimer.start();
                            modify_user_name_getverycode_bt.setEnabled(false);
                        } else {
                            showToast(getResources().getString(R.string.ver_send_fail));
                            mcountDownTimer.onFinish();
                        }
                    }
                }
            });
        }
    }

    private void getMobileCode() {
        // getPhone always sets both fields non-null, so this recursion runs at most once before
        // the request is sent. The get-code button clears name, so each press reads the fields.
        if (name == null || countryCode == null) {
            getPhone();
            getMobileCode();
        } else {
            // Sends country code and number with the fixed arguments "1003" and "1". The reply is
            // handled as in getEmailCode except for the success message.
            ServerWork.getInstance(this).getMobileCode(countryCode, name, "1003", "1", new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException arg0) {
                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {
                    showToast(getResources().getString(R.string.ver_send_fail));
                    // Resets the button as in getEmailCode, so after a failed request it is ready
                    // for another press.
                    mcountDownTimer.onFinish();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    //把接收到的json变成jsonobject
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject != null) {
                        if (jsonObject.getString("retCode").equals("0")) {
                            showToast(getResources().getString(R.string.ems_ver_send_success));
                            mcountDownTimer.start();
                            modify_user_name_getverycode_bt.setEnabled(false);
                        } else {
                            showToast(getResources().getString(R.string.ver_send_fail));
                            mcountDownTimer.onFinish();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so that onTick and onFinish do not touch the button after the
        // activity is gone.
        mcountDownTimer.cancel();
        super.onDestroy();
        System.gc();
    }

    //内部类：获取验证码按钮的倒计时
    class McountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 毫秒
         *                          例如 countDownInterval=1000 表示每1000毫秒减一次
         */
        public McountDownTimer(long millisInFuture, long countDownInterval) {
            // Both values are in milliseconds; initData passes 60000 and 1000.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and enables the button again; the request callbacks also call
            // this directly when a send fails.
            modify_user_name_getverycode_bt.setText(getResources().getString(R.string.get_verification_code));
            modify_user_name_getverycode_bt.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left followed by a suffix string. For example, 45600 ms left
            // shows 45, because integer division drops the remainder.
            modify_user_name_getverycode_bt.setText((millisUntilFinished / 1000) + getResources().getString(R.string.reget_verification_code));
        }


    }

}
