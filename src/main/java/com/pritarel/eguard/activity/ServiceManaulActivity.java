/*
 * Shows the service manual screen: it inflates its layout, then sets the header with a
 * return-button image and the service title from string resources.
 */
package com.pritarel.eguard.activity;

import android.os.Bundle;

import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;

public class ServiceManaulActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_manaul);
        setHeadView(R.drawable.common_return_button, "", getString(R.string.setting_service_per),0,"",null,null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown so the system is asked to collect garbage once this
        // screen closes.
        System.gc();
    }
}
