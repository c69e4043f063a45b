/*
 * Shows the signed-in user's name, phone and email, first from values cached in the APP_MAIN
 * preferences, then replaced by the account-binding reply fetched with the stored token and last
 * account type. Tapping one of the three rows opens UserInfoDetailActivity with a type code ("100"
 * name, "101" phone, "102" email) and the current value, and that code is also the request code.
 * When the detail screen returns the matching result code, the field is reread from preferences,
 * so the new value only appears if it has already been written there.
 */
package com.pritarel.eguard.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.db.ServerWork;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：个人信息界面
 */

public class IdInfoActivity extends BaseActivity implements View.OnClickListener{

    private String TAG="IdInfoActivity----";
    @ViewInject(R.id.id_info_user_name_tv)	// 用户名
    private TextView id_info_user_name_tv;

    @ViewInject(R.id.id_info_user_phone_tv)	// 电话号码
    private TextView id_info_user_phone_tv;

    @ViewInject(R.id.id_info_user_email_tv)	// 电子邮件
    private TextView id_info_user_email_tv;

    private SharedPreferences sp;
    private String userName;
    private String userPhone;
    private String userEmail;
    private String nameType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_info);
        setHeadView(R.drawable.common_return_button, "", getString(R.string.setting_user_info_tv), 0, "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        // Injection has to run after setContentView and before initView, because the @ViewInject
        // fields stay null until then and initView writes to them.
        x.view().inject(this);
        initView();
        initData();
    }
    /**
     *初始化控件
     */
    private void initView() {
        // Cached values are shown at once so the screen is filled before the network reply
        // arrives; initData then overwrites them.
        sp=getSharedPreferences(Util.APP_MAIN, MODE_PRIVATE);
        userName=sp.getString("userName", "");
        userPhone=sp.getString("userPhone", "");
        userEmail=sp.getString("userEmail", "");

        // Empty values fall back to "", and the same check keeps a null from reaching setText.
        id_info_user_name_tv.setText((userName==null||userName.equals(""))?"":userName);
        id_info_user_phone_tv.setText((userPhone==null||userPhone.equals(""))?"":userPhone);
        id_info_user_email_tv.setText((userEmail==null||userEmail.equals(""))?"":userEmail);

    }

    private void initData(){

        // Both keys are written by LoginActivity after a successful login; before that they
        // default to "".
        String token = (String) SharedPreferencesUtil.getData(this, "token", "");
        String acountType = (String) SharedPreferencesUtil.getData(this, "lastAccountType", "");

        ServerWork.getInstance(this).getAccountBinding(token, acountType, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String  string) {


                // A null parse result is handled the same way as a failed request.
                JSONObject obj = JSONObject.parseObject(string);
                showLog(TAG,string);
                if (obj != null) {
                    // Success needs retCode "0" and a non-null result object. The member fields
                    // are updated as well as the views because onTestClick passes them on;
                    // preferences are not updated here.
                    if (obj.get("retCode").equals("0")&&obj.getJSONObject("result")!=null) {
                        userName = obj.getJSONObject("result").getString("name");
                        userPhone = obj.getJSONObject("result").getString("mobile");
                        userEmail = obj.getJSONObject("result").getString("email");

                        id_info_user_name_tv.setText((userName==null||userName.equals(""))?"":userName);
                        id_info_user_phone_tv.setText((userPhone==null||userPhone.equals(""))?"":userPhone);
                        id_info_user_email_tv.setText((userEmail==null||userEmail.equals(""))?"":userEmail);
                    } else {
                        showToast(getResources().getString(R.string.request_failure));
                    }
                } else {
                    showToast(getResources().getString(R.string.request_failure));
                }

            }
            // On network or server errors only the generic failure toast is shown, and the cached
            // values from initView stay on screen.
            @Override
            public void onError(Throwable throwable, boolean b) {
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
    /**
     *控件添加 监听者
     */
    @Event(value={R.id.id_info_user_name,R.id.id_info_user_phone,R.id.id_info_user_email})
    private void onTestClick(View v){
        Intent intent =new Intent(IdInfoActivity.this, UserInfoDetailActivity.class);

        switch(v.getId()){
            case R.id.id_info_user_name:	// 名字
                // The type code doubles as the request code through parseInt, so "100" becomes
                // request code 100 for the name row.
                nameType = "100";
                String name = userName;
                intent.putExtra("nameType", nameType);
                intent.putExtra("name", name);
                break;
            case R.id.id_info_user_phone:	// 电话号码
                nameType = "101";
                String name1 = userPhone;
                intent.putExtra("nameType", nameType);
                intent.putExtra("name", name1);
                break;
            case R.id.id_info_user_email:	// 邮箱地址
                nameType = "102";
                String name2 = userEmail;
                intent.putExtra("nameType", nameType);
                intent.putExtra("name", name2);
                break;
        }

        startActivityForResult(intent, Integer.parseInt(nameType));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch pairs a request code with the result code one higher (100 to 101, 101 to
        // 102, 102 to 103). Any other pair, including a cancelled editor, leaves the fields
        // untouched. The new value is read from preferences, not from data, so data may be null.
        SharedPreferences sp=getSharedPreferences(Util.APP_MAIN, MODE_PRIVATE);
        if (requestCode == 100 && resultCode == 101) {
            userName=sp.getString("userName", "");
            id_info_user_name_tv.setText((userName==null||userName.equals(""))?"":userName);
        } else if (requestCode == 101 && resultCode == 102) {
            userPhone=sp.getString("userPhone", "");
            id_info_user_phone_tv.setText((userPhone==null||userPhone.equals(""))?"":userPhone);
        } else if (requestCode == 102 && resultCode == 103) {
            userEmail=sp.getString("userEmail", "");
            id_info_user_email_tv.setText((userEmail==null||userEmail.equals(""))?"":userEmail);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        System.gc();
    }

}
