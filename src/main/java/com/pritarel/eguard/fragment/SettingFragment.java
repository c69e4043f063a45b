/*
 * Shows the settings menu, where each row opens its own screen. Inflation and xUtils injection
 * happen in onCreateView. Clicks on six rows reach a single handler that switches on the view id
 * and starts the matching activity with an explicit Intent. No data is loaded or kept here. The
 * string constants are public and are not read inside this class.
 */
package com.pritarel.eguard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritarel.eguard.R;
import com.pritarel.eguard.activity.AboutUsActivity;
import com.pritarel.eguard.activity.ModeSetActivity;
import com.pritarel.eguard.activity.MyDeviceActivity;
import com.pritarel.eguard.activity.ServiceManaulActivity;
import com.pritarel.eguard.activity.TrackerSetActivity;
import com.pritarel.eguard.activity.UserInfoActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingFragment extends Fragment {
    public static final String TAG = "SettingFragment-------------";
    /**
     * ACTION_INIT_DEV_OK is built from this value by appending ".dev", so changing this string
     * changes both constants.
     */
    public static final String ACTION_INIT_DATA_OK = "com.esmoke.cupad.fragment.SettingFragment";
    public static final String ACTION_INIT_DEV_OK = ACTION_INIT_DATA_OK+".dev";

    private View view;
    private String m_str_OK;
    private String m_str_CANCEL;
    @ViewInject(R.id.setting_mode_set)
    private RelativeLayout setting_mode_set;
    @ViewInject(R.id.setting_tracker_set)
    private RelativeLayout setting_tracker_set;

    @ViewInject(R.id.setting_my_device)
    private RelativeLayout setting_my_device;
    @ViewInject(R.id.setting_about_us)
    private RelativeLayout setting_about_us;
    @ViewInject(R.id.setting_feedback)
    private RelativeLayout setting_feedback;

    @ViewInject(R.id.setting_user_info)
    private RelativeLayout setting_user_info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment implementation returns null and its result is ignored; the inflated
        // layout below is what gets returned.
        super.onCreateView(inflater,container,savedInstanceState);
        view=inflater.inflate(R.layout.fragment_setting, container, false);
        // Besides binding the row fields, this registers onTest1Click for the six ids listed in
        // its @Event annotation, so a row whose id is missing from that list never reaches the
        // switch.
        x.view().inject(this,view);
        return view;
    }

    @Event(type = View.OnClickListener.class,
            value ={
                    R.id.setting_user_info,
                    R.id.setting_my_device,
                    R.id.setting_mode_set,R.id.setting_tracker_set,R.id.setting_feedback,R.id.setting_about_us})
    private void onTest1Click(View v){
        // Each case only starts an activity and finishes nothing; the feedback row opens
        // ServiceManaulActivity.
        switch (v.getId()){
            case R.id.setting_user_info:
                startActivity(new Intent(getActivity(),UserInfoActivity.class));
                break;
            case R.id.setting_my_device:
                startActivity(new Intent(getActivity(),MyDeviceActivity.class));
                break;
            case R.id.setting_mode_set:
                startActivity(new Intent(getActivity(),ModeSetActivity.class));
                break;
            case R.id.setting_tracker_set:
                startActivity(new Intent(getActivity(),TrackerSetActivity.class));
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(getActivity(),ServiceManaulActivity.class));
                break;
            case R.id.setting_about_us:
                startActivity(new Intent(getActivity(),AboutUsActivity.class));
                break;
        }
    }
}
