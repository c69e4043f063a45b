/*
 * Account menu page that opens the password change or identity detail screens, or logs out.
 * Logging out empties the saved token and starts LoginActivity in a new task with the old task
 * cleared, so back cannot return to the signed-in screens.
 */
package com.pritarel.eguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.utils.SharedPreferencesUtil;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * Description :用户信息页面
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.setting_user_info_tv), 0, "", null, null);
        x.view().inject(this);
    }

    @Event({R.id.user_info_update_pass, R.id.user_info_detail, R.id.user_info_login_out})
    private void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_update_pass: //修改密码
                startActivity(new Intent(this, UpdatePassActivity.class));
                break;
            case R.id.user_info_detail:
                startActivity(new Intent(this, IdInfoActivity.class));
                break;
            case R.id.user_info_login_out:
                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TASK takes effect only together with NEW_TASK, which is why both flags are
                // set.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The token is emptied before the login screen starts, so later requests carry no
                // token.
                SharedPreferencesUtil.saveData(UserInfoActivity.this, "token", "");
                startActivity(intent);
                finish();
                break;
            case R.id.leftImage:
                onBackPressed();
                break;
        }
    }

}
