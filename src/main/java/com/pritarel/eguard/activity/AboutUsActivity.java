/*
 * Screen that shows the installed version name and sends each tapped entry to a browser or another
 * screen. onCreate sets the layout and then injects views and click bindings. After that it sets
 * the header and fills in the version. Clicks reach onTestClick through the @Event id list, and
 * each case builds an Intent with its own extras.
 */
package com.pritarel.eguard.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.utils.PropertyUtil;
import com.pritarel.eguard.utils.Util;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.soft_name_verson_tv)
    private TextView softNameVer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Injection must come before initView, or softNameVer would still be null when its text is
        // set.
        x.view().inject(this);
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.setting_about_us_tv), 0, "", null, null);
        initView();
        initData();
    }

    private void initView() {
        try {
            // Reads this package's own info with no flags; if the lookup throws
            // NameNotFoundException, the text is left unchanged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The "" concatenation shows a null versionName as the text "null".
            softNameVer.setText(""+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initData() {

    }

    @Event(value = {R.id.about_us_company,R.id.about_us_mobile_shop,R.id.about_us_manual,R.id.about_us_manual_op,R.id.about_us_feedback})
    private void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.about_us_company: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Opens Util.ABOUT_COMPANY with ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app handles it.
                Uri content_url = Uri.parse(Util.ABOUT_COMPANY);
                intent.setData(content_url);
                startActivity(intent);
            }
            break;
            case R.id.about_us_mobile_shop: {
                Intent intent = new Intent(this,ShopActivity.class);
                intent.putExtra("title",getResources().getString(R.string.setting_mobile_shop));
                // The shop address is PropertyUtil.getRemoteUrl(this) followed by the path from
                // the string resource, passed with the title as extras "title" and "url".
                intent.putExtra("url",PropertyUtil.getRemoteUrl(this)+getString(R.string.http_url_online_shop));
                startActivity(intent);
            }
            break;
            case R.id.about_us_manual: {//服务条款

                Intent intent = new Intent(this, Manual_activity.class);
                String title = getString(R.string.about_us_service_tv);
                intent.putExtra("title", title);
                // Util.isZh picks the Chinese or English PDF file name, which is passed in the
                // "service" extra.
                if (Util.isZh(this)){
                    intent.putExtra("service", "serverAgreement_CN.pdf");
                }else{
                    intent.putExtra("service", "serverAgreement_EN.pdf");
                }
                startActivity(intent);

            }
                break;
            case R.id.about_us_manual_op:{//使用说明
                // Same pattern as the terms entry, with the instructions title and PDF names.
                Intent intent = new Intent(this, Manual_activity.class);
                intent.putExtra("title", getString(R.string.about_us_service_op_tv));
                if (Util.isZh(this)){
                    intent.putExtra("service", "instructions_CN.pdf");
                }else{
                    intent.putExtra("service", "instructions_EN.pdf");
                }
                startActivity(intent);
            }
                break;
            case R.id.about_us_feedback:{
                // Opens the feedback screen with no extras.
                startActivity(new Intent(this,QuestionFeedbackActivity.class));

            }
                break;
            case R.id.leftImage://返回
                onBackPressed();
                break;
        }
    }

}
