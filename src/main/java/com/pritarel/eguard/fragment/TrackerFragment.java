/*
 * Shows the tracker's status screen: connection state and signal-strength bars, whether reminders
 * are on, and a head image. The initial state comes from MainActivity.isConn and from shared
 * preferences under Util.APP_MAIN. After that, EventBus int[] events update it: Bluetooth
 * disconnected or connected codes, the latter carrying an RSSI value in event[1]; code 4 rereads
 * the reminder settings; and code 5 reloads the head image from its saved URI. Registration
 * happens in onCreateView and removal in onDestroyView, so events reach it only while its view
 * exists.
 */
package com.pritarel.eguard.fragment;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TrackerFragment extends Fragment {
    private View mainView;

    @ViewInject(R.id.tracker_single_img)
    private ImageView trackerSetHeadImg;
    @ViewInject(R.id.tracker_rssi_img)
    private ImageView trackerRssiImg;
    @ViewInject(R.id.tracker_reming_tv)
    private TextView trackerRemiTV;
    @ViewInject(R.id.tracker_conn_status)
    private TextView trackerConnStatus;

    /**
     * Both are read from preferences with default 0, but only appSound changes what is displayed.
     */
    private int appSound, appVibra;

    private SharedPreferences sp;

    // 图片URI
    private Uri uri;
    private Bitmap bitmap;
    private String uriStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_tracker, container, false);
        x.view().inject(this, mainView);
        // Registered after injection so that incoming events find the views bound. It is
        // unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        initView();
        return mainView;
    }

    private void initView() {
        sp = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
        appSound = sp.getInt("Tracker_set_appSound", 0);
        appVibra = sp.getInt("Tracker_set_appVibra", 0);

        // The static connection flag sets the first state; while connected, three bars are shown
        // until an RSSI event gives a real value.
        if (MainActivity.isConn) {
            trackerRssiImg.setImageResource(R.drawable.signal_three);
            trackerConnStatus.setText("" + getString(R.string.connected));
        } else {
            trackerRssiImg.setImageResource(R.drawable.signal_no);
            trackerConnStatus.setText("" + getString(R.string.disconnected));
        }

        // Only the value 1 counts as remind; the default 0 and any other value show not remind.
        if (appSound == 1) {
            trackerRemiTV.setText(getString(R.string.remind));
        } else {
            trackerRemiTV.setText(getString(R.string.not_remind));
        }

        setHeadImg();
    }

    /***
     *  加载已保存的头像图片
     */
    private void setHeadImg() {
        // Preferences are reread on each call, so event 5 picks up a URI saved after this view was
        // created.
        sp = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
        uriStr = sp.getString("Tracker_set_head_uri", "");
        if (uriStr != null && !uriStr.equals("")) {
            uri = Uri.parse(uriStr);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, so a 2000x1600
            // image becomes about 500x400, one sixteenth of the pixels.
            options.inSampleSize = 4;
            // try-with-resources closes the stream even if decoding fails; a failed open leaves
            // bitmap with its previous value.
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            trackerSetHeadImg.setImageBitmap(bitmap);
        } else {
            trackerSetHeadImg.setImageResource(R.drawable.setting_button_clock);
        }
    }

    //EventBus
    public void onEventMainThread(int[] event) {
        try {
            switch (event[0]) {
                // BluetoothProfile defines STATE_DISCONNECTED as 0 and STATE_CONNECTED as 2, so
                // these cases do not collide with codes 4 and 5 below.
                case BluetoothProfile.STATE_DISCONNECTED:
                    trackerRssiImg.setImageResource(R.drawable.signal_no);
                    trackerConnStatus.setText("" + getString(R.string.disconnected));
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    if (!MainActivity.stopPost) {
                        // RSSI is in dBm and is mapped to six images in 10 dBm bands, with lower
                        // bounds included; -75 falls in [-80,-70) and shows three bars. A value
                        // below -100 matches no band, so the image is left as it was while the
                        // text still says connected.
                        int rssi = event[1];
                        if (rssi >= -100 && rssi < -90) {
                            trackerRssiImg.setImageResource(R.drawable.signal_one);
                        } else if (rssi >= -90 && rssi < -80) {
                            trackerRssiImg.setImageResource(R.drawable.signal_two);
                        } else if (rssi >= -80 && rssi < -70) {
                            trackerRssiImg.setImageResource(R.drawable.signal_three);
                        } else if (rssi >= -70 && rssi < -60) {
                            trackerRssiImg.setImageResource(R.drawable.signal_four);
                        } else if (rssi >= -60 && rssi < -50) {
                            trackerRssiImg.setImageResource(R.drawable.signal_five);
                        } else if (rssi >= -50) {
                            trackerRssiImg.setImageResource(R.drawable.signal_six);
                        }
                        trackerConnStatus.setText("" + getString(R.string.connected));
                    }
                    break;
                // Sent after reminder settings change; this repeats initView's preference read so
                // the label follows the new value.
                case 4:
                    sp = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
                    appSound = sp.getInt("Tracker_set_appSound", 0);
                    appVibra = sp.getInt("Tracker_set_appVibra", 0);
                    if (appSound == 1) {
                        trackerRemiTV.setText(getString(R.string.remind));
                    } else {
                        trackerRemiTV.setText(getString(R.string.not_remind));
                    }
                    break;
                case 5:
                    setHeadImg();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register in onCreateView, so a recreated view does not
        // register this fragment twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * onPause and onStop only delegate to the framework and add no behavior.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
