/*
 * Changes the account password on the server. On save, it checks the network and both fields, then
 * encrypts the old and new passwords with Des3Util and Util.APP_LOGIN_KEY. It posts them with the
 * saved "token" to the remote base URL plus the update path. A reply with retCode "0" and a result
 * token replaces the stored token and the stored encrypted password, then closes the page; retCode
 * "1009" reports a wrong original password.
 */
package com.pritarel.eguard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.utils.NetworkUtil;
import com.pritarel.eguard.utils.PropertyUtil;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description :修改密码
 */

public class UpdatePassActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.update_pas_new_pas)
    private EditText updatePasNew;

    @ViewInject(R.id.update_pas_ori_pas)
    private EditText updatePasOrig;

    @ViewInject(R.id.update_pas_save)
    private Button updatePasSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pass);
        x.view().inject(this);
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.user_info_update_pa), 0, "", null, null);
        initView();
        initData();
    }

    private void initView() {

    }

    private void initData() {

    }

    @Event({R.id.update_pas_save, R.id.leftImage})
    private void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.update_pas_save:
                // Both entries are trimmed, so spaces around a password are dropped before the
                // empty checks and before encryption; they are final because the callback reads
                // new_passw.
                final String orig_passw = updatePasOrig.getEditableText().toString().trim();
                final String new_passw = updatePasNew.getEditableText().toString().trim();
                // Each failed check shows its message and breaks out of the switch, so nothing is
                // sent; the network check runs before the field checks.
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showToast(getResources().getString(R.string.no_network));
                    break;
                }
                if (Util.isNullOrEmpty(orig_passw)) {
                    showToast(getResources().getString(R.string.please_input_origin_passw));
                    break;
                }
                if (Util.isNullOrEmpty(new_passw)) {
                    showToast(getResources().getString(R.string.please_input_new_passw));
                    break;
                }
                String url = PropertyUtil.getRemoteUrl(this) + getResources().getString(R.string.http_url_updatePwd);
                // The request is built by Util.getParams with the saved token, or with an empty
                // string when none is stored.
                RequestParams params = Util.getParams(this, url, (String) SharedPreferencesUtil.getData(this, "token", ""));
                try {
                    //密码加密后再提交
                    params.addBodyParameter("originalPwd", Des3Util.encode(orig_passw, Util.APP_LOGIN_KEY));
                    params.addBodyParameter("newPwd", Des3Util.encode(new_passw, Util.APP_LOGIN_KEY));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject obj = JSONObject.parseObject(s);
                        if (obj != null){
                            // retCode is compared as the string "0", and the result object must be
                            // present before tk is read from it.
                            if (obj.get("retCode").equals("0") && obj.getJSONObject("result") != null){
                                String tk = obj.getJSONObject("result").getString("tk");
                                // Only a non-null tk counts as success; a "0" reply without it, or
                                // any retCode other than "0" and "1009", shows nothing and leaves
                                // the page open.
                                if (tk != null){ //修改成功
                                    SharedPreferencesUtil.saveData(UpdatePassActivity.this,"token",tk);
                                    try {
                                        // The new password is stored in the same encrypted form in
                                        // which it was sent.
                                        SharedPreferencesUtil.saveData(UpdatePassActivity.this,"password",Des3Util.encode(new_passw, Util.APP_LOGIN_KEY));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showToast(getResources().getString(R.string.update_pass_sucess));
                                    finish();
                                }
                            }else if (obj.get("retCode").equals("1009")){
                                showToast(getString(R.string.original_password_err));
                            }
                        }else{
                            // A reply that parses to no object gets the same failed-request
                            // message as a transport error in onError.
                            showToast(getResources().getString(R.string.request_failure));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        showToast(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;
            case R.id.leftImage:
                onBackPressed();
                break;
        }
    }
}
