/*
 * Shows the new-device search screen and starts a device scan, then reacts to progress events from
 * elsewhere in the app. onCreate injects the views and starts two looping animations. On API 23
 * and above it first asks for coarse location, and the scan only starts once that permission is
 * granted. The scan is started by posting MainActivity.RE_SCAN on the default EventBus.
 * onEventMainThread then switches the screen to a connecting state, or moves on to
 * TrackerSetActivity, or closes. The bus registration made in initView is removed in onDestroy.
 */
package com.pritarel.eguard.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchNewDeviceActivity extends BaseActivity {


    /**
     * Request code sent with requestPermissions; onRequestPermissionsResult uses it to pick the
     * matching case.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    @ViewInject(R.id.search_device_search)
    private ImageView search_device_search;
    @ViewInject(R.id.search_device_phone)
    private ImageView search_device_phone;
    @ViewInject(R.id.search_device_hand)
    private ImageView search_device_hand;
    @ViewInject(R.id.search_device_lin)
    private LinearLayout search_device_lin;
    @ViewInject(R.id.search_device_points)
    private ImageView search_device_points;
    @ViewInject(R.id.search_device_tv)
    private TextView search_device_tv;

    // 正在连接设备的事件
    public static String CONNECTING_DEVICE = "com.pritarel.eguard.activity.SearchNewDeviceActivity.connecting";
    // 已经连接设备的事件
    public static String CONNECTED_DEVICE = "com.pritarel.eguard.activity.SearchNewDeviceActivity.connected";
    // 取消显示结果的事件
    public static String CANCLE_SHOW_RESULE = "com.pritarel.eguard.activity.SearchNewDeviceActivity.cancleshowresult";

    private Animation searchTranslateAnimation;
    private TranslateAnimation searchHandTranslateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new_device);
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.search_new_device_title), 0, "", null, null);

        // Must run before initView, because the @ViewInject fields stay null until injection and
        // initView starts animations on them.
        x.view().inject(this);

        initView();

        // Below API 23, location permission is granted at install, so the scan can be triggered at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        } else {
            initData();
        }
    }

    @TargetApi(23)
    private void initPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            } else {
                initData();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_COARSE_LOCATION: {

                // An empty grantResults (an interrupted request) falls into the else branch just
                // like a denial, so no scan is posted and only the dialog appears.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();

                } else {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
                break;
            }
        }
    }

    private void initView() {
        // Registration happens before initData posts RE_SCAN, so events sent back in reply to the
        // scan can reach onEventMainThread.
        EventBus.getDefault().register(this);

        searchTranslateAnimation = AnimationUtils.loadAnimation(this, R.anim.search_hand_slide_in_right);
        search_device_search.startAnimation(searchTranslateAnimation);

        // Shifts the image horizontally from 200 px to 50 px from its laid-out position over 2000
        // ms. A repeat count of 1 plays it twice, and fillAfter leaves it at the 50 px offset.
        searchHandTranslateAnimation = new TranslateAnimation(200, 50, 0, 0);
        searchHandTranslateAnimation.setDuration(2000);
        searchHandTranslateAnimation.setRepeatCount(1);
        searchHandTranslateAnimation.setRepeatMode(Animation.RESTART);
        searchHandTranslateAnimation.setFillAfter(true);
        search_device_hand.startAnimation(searchHandTranslateAnimation);
    }

    private void initData() {

        // Posting a plain String as the event means any subscriber for String events receives it,
        // this activity included; onEventMainThread ignores it because it matches none of its
        // constants.
        EventBus.getDefault().post(MainActivity.RE_SCAN);
    }

    /**
     * Called on the UI thread for every String posted on the bus while registered; events are
     * matched by equals, and strings that match no constant are ignored.
     */
    public void onEventMainThread(String event) {
        if (event.equals(CONNECTING_DEVICE)) {

            search_device_lin.setVisibility(View.GONE);
            search_device_points.setVisibility(View.VISIBLE);

            search_device_tv.setText(getString(R.string.search_new_dev_connecting));
            search_device_phone.setImageResource(R.drawable.phone_blue);
            search_device_hand.setImageResource(R.drawable.device_blue);

        } else if (event.equals(CONNECTED_DEVICE)) {
            // 连接成功
            startActivity(new Intent(this, TrackerSetActivity.class));
            // Finishing removes the search screen, so going back from TrackerSetActivity does not
            // return here.
            finish();
        } else if (event.equals(CANCLE_SHOW_RESULE)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before destruction stops the bus from delivering events to a dead activity
        // that still holds view references.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
