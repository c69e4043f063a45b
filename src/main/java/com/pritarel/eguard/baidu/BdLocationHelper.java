/*
 * Wraps the Baidu LocationClient as one shared helper. getInstance builds it once and configures
 * periodic, battery-saving location with address, description and POI data in bd09ll coordinates.
 * On Android 6.0 and later it first checks whether network location is on and opens the system
 * location settings if not. Callers then start updates with startLocate and end them with
 * stopLocate, which also clears the shared instance.
 */
package com.pritarel.eguard.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pritarel.eguard.R;

public class BdLocationHelper {
    private Context context;
    private LocationClient mLocClient;
    private BDLocationListener myListener;

    /**
     * Shared instance; stopLocate resets it to null, so a later getInstance creates a new client
     * and registers a new listener.
     */
    private static BdLocationHelper bdLocationHelper = null;
    private boolean canWtite = false;

    private BdLocationHelper() {

    }

    private BdLocationHelper(Context context, BDLocationListener baiduLocationListener) {
        if (bdLocationHelper == null) {
            this.context = context;
            myListener = baiduLocationListener;
            bdLocationHelper = new BdLocationHelper();
            mLocClient = new LocationClient(context);
            mLocClient.registerLocationListener(baiduLocationListener);

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//省电模式
            option.setIsNeedAddress(true);
            option.setCoorType("bd09ll");// 设置坐标类型
            // Asks for a fix every 1000 ms, so the listener is called repeatedly rather than once.
            option.setScanSpan(1000);
            // The location-service check runs only on API 23 and above; older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openGPSSettings(context);
            }

            option.setLocationNotify(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            mLocClient.setLocOption(option);
        }
    }

    /**
     * Context and listener are used only on the first call; while an instance exists, later
     * arguments are ignored and the existing helper is returned.
     */
    public static BdLocationHelper getInstance(Context baiduLocationActivity, BDLocationListener baiduLocationListener) {
        if (bdLocationHelper == null) {
            bdLocationHelper = new BdLocationHelper(baiduLocationActivity, baiduLocationListener);
        }
        return bdLocationHelper;
    }

    //判断是否开启了定位
    private void openGPSSettings(Context context) {
        LocationManager alm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            canWtite = true;
        } else {
            Toast.makeText(context, R.string.open_location_service, Toast.LENGTH_SHORT).show();
            // When the network provider is off, the context must be an Activity, or the cast below
            // throws ClassCastException.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ((Activity) context).startActivity(intent);
        }
    }


    /**
     * 启动定位功能
     */
    public void startLocate(){
        if (mLocClient !=  null) {
            mLocClient.start();
        }
    }

    /**
     * 停止定位功能
     */
    public void stopLocate(){
        if (mLocClient != null){
            mLocClient.stop();
            mLocClient.unRegisterLocationListener(myListener);
            // Nulling the client makes a later startLocate on this object do nothing. Callers must
            // go back through getInstance to locate again.
            mLocClient = null;
            bdLocationHelper = null;
        }
    }

}
