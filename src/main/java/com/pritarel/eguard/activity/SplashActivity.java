/*
 * Gatekeeps app start-up: it checks for BLE hardware and an adapter, asks to turn Bluetooth on,
 * and then runs startApp. startApp launches a version check and a country-code query straight
 * away, then, on API 23 and above, walks a one-at-a-time permission chain before starting Baidu
 * location. The server callbacks set hasCheckVersion and hasCheckCountryCode. The location
 * listener calls initData, which opens the login or main screen only when both flags are true, or
 * at once when there is no network. A newer server version opens a dialog that can download and
 * install an APK; declining it, a failed download or missing storage sets hasCheckVersion so
 * start-up can continue.
 */
package com.pritarel.eguard.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pritarel.eguard.R;
import com.pritarel.eguard.baidu.BdLocationHelper;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.db.ServerWork;
import com.pritarel.eguard.download.DownloadManager;
import com.pritarel.eguard.download.DownloadViewHolder;
import com.pritarel.eguard.update.UpdateInfo;
import com.pritarel.eguard.utils.NetworkUtil;
import com.pritarel.eguard.utils.PermissionUtils;
import com.pritarel.eguard.utils.PropertyUtil;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SplashActivity extends BaseActivity {

    /**
     * Each request code comes back in onRequestPermissionsResult and selects the switch case for
     * that permission.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    private static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 3;
    private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 4;
    public static final int ACTION_SECURITY_SETTINGS = 0;
    /**
     * Used only as the fade duration in initView; leaving the splash depends on initData, not on
     * this time.
     */
    private final int SPLASH_DISPLAY_LENGHT = 5000;
    /* 渐变动画 */
    private AlphaAnimation animation;
    /**
     * Created in startApp, so it stays null if the activity finishes before then; onDestroy checks
     * for that.
     */
    private BdLocationHelper bdLocationHelper = null;
    public static final int WRITE_SETTINGS_REQUEST_CODE = 1000;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String TAG = "SplashActivity----";
    /**
     * Remains null unless a successful version response carries a result object; isNeedUpdate
     * treats null as no update.
     */
    private UpdateInfo info;
    private int versionCode;
    /**
     * Both must be true before the online path of initData moves on; each is set only from server
     * or dialog callbacks.
     */
    private boolean hasCheckVersion, hasCheckCountryCode;
    private DownloadManager downloadManager;
    /**
     * Created in onStarted of the download, so onError checks it for null in case it fires before
     * the dialog exists.
     */
    private ProgressDialog pBar;
    private boolean canWtite = false;
    private String[] normalPermission = new String[]{
            Manifest.permission.INTERNET,
    };
    private String[] dangerousPermission = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Checked with PermissionUtils.hasSelfPermissions in the write-settings flow.
     */
    private String[] settingsPermission = new String[]{
            Manifest.permission.WRITE_SETTINGS,
    };

    @ViewInject(R.id.reOpenApp)
    private RelativeLayout reOpenApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        x.view().inject(this);
        initView();

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(getString(R.string.main_info_has_not_connect));
            finish();
        } else {// 支持低功耗蓝牙
            // A device can report the BLE feature yet still have no adapter, which the null check
            // below handles.
            bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                showToast(getString(R.string.main_info_ble_error));
                finish();
            } else {
                // Request code 1 sends the system's enable-Bluetooth prompt; onActivityResult
                // re-checks the adapter and either continues with startApp or exits.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                } else
                    startApp();
            }
        }
    }

    /**
     * The two server requests start first, so they run while permission prompts and location are
     * pending. The listener is created before any locating starts.
     */
    private void startApp() {
        checkAppVersion();
        getCountryCode();
        bdLocationHelper = BdLocationHelper.getInstance(this, new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null fix, a longitude of exactly 0 or Double.MIN_VALUE counts as no position,
                // so nothing is saved and initData is not called. For example, a fix at longitude
                // 0.0 is dropped.
                if (bdLocation != null && bdLocation.getLongitude() != 0 &&
                        bdLocation.getLongitude() != Double.MIN_VALUE) {
                    SharedPreferencesUtil.saveData(SplashActivity.this, "currentLatitude", bdLocation.getLatitude() + "");
                    SharedPreferencesUtil.saveData(SplashActivity.this, "currentLongitude", bdLocation.getLongitude() + "");
                    // Runs for each accepted fix, but only leaves the splash once both check flags
                    // are true; earlier calls return without effect.
                    initData();
                }
            }
        });
        // On API 23 and above, locating is started by the end of the initPermission chain instead
        // of here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initPermission();
        } else {
            // 百度地图定位以获取当前经纬度
            bdLocationHelper.startLocate();
        }
    }

    @TargetApi(23)
    public void showRequestPermissionWriteSettings() {
        boolean hasSelfPermission = PermissionUtils.hasSelfPermissions(this, settingsPermission);
        if (hasSelfPermission) {
            canWtite = true;
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each return without the permission opens the settings screen again, so the user is sent
        // back until it is granted.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            boolean hasSelfPermission = PermissionUtils.hasSelfPermissions(this, settingsPermission);
            if (hasSelfPermission) {
                canWtite = true;
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
            }
        } else if (requestCode == 1) {
            if (mBluetoothAdapter.isEnabled()) {
                startApp();
            } else {
                showToast(getString(R.string.open_bt_fail_hint));
                finish();
            }
        }
    }

    /**
     * Checks coarse location, fine location, read storage and write storage in that fixed order,
     * and requests only the first one missing. Each grant returns through
     * onRequestPermissionsResult, which calls this method again, so the chain advances one
     * permission per grant. For example, if coarse is held and fine is missing, code 3 is
     * requested; after that grant, the next call finds read storage missing. Once all four are
     * held, the method goes on to the network check.
     */
    private void initPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            } else {
                if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                } else {
                    if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                        } else {
                            // Offline, initData is called directly and navigates without waiting
                            // for server results. Online, location starts and its listener drives
                            // initData.
                            if (!NetworkUtil.isNetworkConnected(this)) {
                                initData();
                            } else
                                bdLocationHelper.startLocate();
                        }
                    }
                }
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // 结果为空：请求被打断（如仍有一个请求未答时又请求），未答的请求会带来结果；
        // 此处再请求会立刻又被取消，所以不再请求
        if (grantResults.length == 0) {
            return;
        }
        // 拒绝且不再询问：再请求会立刻被拒，提示后退出（同蓝牙未开启）
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(permissions[0])) {
            showToast(getString(R.string.permission_fail_hint));
            finish();
            return;
        }
        // Reaching here means either a grant, or a denial where the system still allows asking. On
        // a grant, the chain continues through initPermission; the coarse, fine and read cases ask
        // for the same permission again on denial.
        switch (requestCode) {

            case PERMISSION_REQUEST_COARSE_LOCATION: {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPermission();

                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                }
                break;
            }
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPermission();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                }
                break;
            }
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION: {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPermission();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
                }
                break;
            }
            case PERMISSION_REQUEST_READ_EXTERNAL_STORAGE: {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPermission();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                }
                break;
            }
        }
    }

    /**
     * Fades the layout from full opacity to 0.7 over SPLASH_DISPLAY_LENGHT ms, and fillAfter holds
     * it at 0.7. This is purely visual and does not trigger navigation.
     */
    private void initView() {
        /* 渐变展示启动屏 */
        animation = new AlphaAnimation(1f, 0.7f);
        animation.setDuration(SPLASH_DISPLAY_LENGHT);
        animation.setRepeatCount(0);//动画重复的次数;
        animation.setFillAfter(true);//动画结束后的状态是否是动画的最终状态。当设置为true，表示动画的最终状态
        reOpenApp.startAnimation(animation);
    }

    // 根据token是等转换界面
    private void initData() {
        // Without a network, the two check flags are ignored and the splash moves on immediately.
        if (!NetworkUtil.isNetworkConnected(this)) {
            bdLocationHelper.stopLocate();
            // isFirstLogin defaults to true, so a fresh install always goes to LoginActivity and
            // the flag is then stored as false. After that, only a missing or empty token leads to
            // login; any other stored token opens MainActivity.
            boolean isFirstLogin = (boolean) SharedPreferencesUtil.getData(this, "isFirstLogin", true);
            String token = (String) SharedPreferencesUtil.getData(this, "token", "");
            if (isFirstLogin || token == null || "".equals(token)) {
                // 以下是登录界面
                Intent intent = new Intent(SplashActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                SharedPreferencesUtil.saveData(this, "isFirstLogin", false);
                finish();
            } else {
                // 转到主界面
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            return;
        }

        // If either check is still pending, this call does nothing, and a later location fix has
        // to call it again.
        if (hasCheckVersion && hasCheckCountryCode) {
            // Location is stopped before leaving, so the listener makes no further initData calls.
            bdLocationHelper.stopLocate();
            boolean isFirstLogin = (boolean) SharedPreferencesUtil.getData(this, "isFirstLogin", true);
            String token = (String) SharedPreferencesUtil.getData(this, "token", "");
            if (isFirstLogin || token == null || "".equals(token)) {
                // 以下是登录界面
                Intent intent = new Intent(SplashActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                SharedPreferencesUtil.saveData(this, "isFirstLogin", false);
                finish();
            } else {
                // 转到主界面
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    private void getCountryCode() {
        // Both an error and any parsed response set hasCheckCountryCode, so a failed lookup never
        // blocks start-up; only a null parse leaves the flag unset.
        ServerWork.getInstance(this).queryCountryCode(new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable throwable, boolean arg1) {
                throwable.printStackTrace();
                hasCheckCountryCode = true;
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String json) {
                showLog(TAG, json);
                JSONObject obj = JSONObject.parseObject(json);

                if (obj != null) {
                    // retCode is compared as the string "0", so a numeric 0 in the JSON would not
                    // match.
                    if (obj.get("retCode").equals("0")) {
                        JSONObject resultObj = obj.getJSONObject("result");
                        if (resultObj != null) {

                            // The country-code array is stored as raw JSON text under
                            // Util.COUNTRY_CODE in the Util.APP_MAIN preferences; apply writes it
                            // asynchronously.
                            String countryCodes = resultObj.getJSONArray("countryCodeList").toJSONString();

                            getSharedPreferences(Util.APP_MAIN, MODE_PRIVATE)
                                    .edit()
                                    .putString(Util.COUNTRY_CODE, countryCodes)
                                    .apply();
                        }
                        hasCheckCountryCode = true;
                    } else {
                        hasCheckCountryCode = true;
                    }
                }

            }
        });
    }


    /**
     * Posts the product type and the device language. Every outcome that reaches
     * versionCheckHandler ends in either the update dialog or hasCheckVersion being set.
     */
    private void checkAppVersion() {
        showLog("SplashActivity-" + "update ", "正在检查版本更新..");
        String url = PropertyUtil.getRemoteUrl(this) + getResources().getString(R.string.http_url_getAppVersion);
        RequestParams params = Util.getParams(this, url);
        params.addBodyParameter("productType", Util.APP_TYPE);
        params.addBodyParameter("language", getResources().getConfiguration().locale.getLanguage());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // On error, info stays null, so the handler finds no update and marks the check
                // done.
                versionCheckHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                JSONObject obj = JSONObject.parseObject(result);
                if (obj != null) {
                    if (obj.get("retCode").equals("0")) {
                        JSONObject updateVerionObj = obj.getJSONObject("result");
                        if (updateVerionObj != null) {
                            String version = updateVerionObj.getString("versionName");
                            String url = updateVerionObj.getString("url");
                            String describe = updateVerionObj.getString("describe");
                            // The numeric code is kept apart from the version name so isNeedUpdate
                            // can compare it with the installed code as a number.
                            versionCode = Integer.parseInt(updateVerionObj.getString("versionCode"));

                            info = new UpdateInfo();
                            info.setVersion(version);
                            info.setDescription(describe);
                            info.setUrl(url);
                        }
                    } else {
                        // A non-zero retCode leaves info unchanged, so unless an earlier response
                        // set it, the handler treats the check as done.
                        showToast(getResources().getString(R.string.request_failure));
                    }
                    versionCheckHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler versionCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isNeedUpdate()) {
                showUpdateDialog();
            } else {
                hasCheckVersion = true;
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so the user must choose. Choosing not to update sets
     * hasCheckVersion; choosing to update leaves it unset until the download fails or storage is
     * missing.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.app_name) + getString(R.string.update_app));
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.current_ver));
        sb.append(Util.getVersionName(this));
        sb.append(getString(R.string.found_new_ver));
        sb.append(info.getVersion());
        sb.append(getString(R.string.if_update_app));
        builder.setMessage(sb.toString());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The APK is written to external storage, so a storage state other than mounted
                // skips the download and lets start-up continue.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downFile(info.getUrl());
                } else {
                    showToast(getString(R.string.sd_no_avail));
                    hasCheckVersion = true;
                }
            }
        });
        builder.setNegativeButton(R.string.do_not_update_app, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hasCheckVersion = true;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both the version name must differ and the server code must be higher. For example, with
     * installed "1.2" at code 5, a server "1.3" at code 6 gives true, while "1.3" at code 5 gives
     * false.
     */
    private boolean isNeedUpdate() {
        boolean result = false;
        if (info != null) {
            String v = info.getVersion();
            if (!v.equals(Util.getVersionName(this)) && versionCode > Util.getVersionCode(this)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 下载文件
     */
    private void downFile(String path) {
        // For version "2.0" this gives the external storage root followed by
        // /Download/Care(2.0).apk.
        final String filePath = Environment.getExternalStorageDirectory() + "/Download/Care(" + info.getVersion() + ").apk";
        downloadManager = DownloadManager.getInstance();
        try {
            downloadManager.startDownload(path, "", filePath, true, true, new DownloadViewHolder(null, null) {

                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                    pBar = new ProgressDialog(SplashActivity.this);
                    pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pBar.setTitle(getString(R.string.downloading));
                    pBar.setMessage(getString(R.string.please_wait));
                    pBar.setProgress(0);
                    pBar.show();
                }

                @Override
                public void onLoading(long total, long current) {
                    // The maximum is reset to the reported total on every progress callback, and
                    // both values are narrowed to int.
                    pBar.setMax((int) total);
                    pBar.setProgress((int) current);
                }

                @Override
                public void onSuccess(File result) {
                    showToast(getString(R.string.download_success));
                    // Starts the installer from the same path the download used, then closes the
                    // splash, so start-up does not continue after a successful download.
                    installApk(new File(filePath));
                    pBar.cancel();
                    finish();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    showToast(getString(R.string.download_failed));
                    if (pBar != null) {
                        pBar.cancel();
                    }
                    // Marks the version check done, so the next location fix can move on through
                    // initData.
                    hasCheckVersion = true;
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 卸载apk
     */
    private void unInstallApk() {
        // Builds a delete intent for the package name given in this literal.
        Uri packageURI = Uri.parse("package:com.pritarel.eguard");
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        // FLAG_ACTIVITY_NEW_TASK plus a file Uri with the Android package-archive MIME type asks
        // the system installer to open the downloaded file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 打开 Apk 文件
     */
    private void openApk(Context context, String path) {

        PackageManager pm = context.getPackageManager();
        // The full path is the external storage root plus the "/name.apk" tail from getFilePath;
        // the archive's package info is read from that file.
        PackageInfo info = pm.getPackageArchiveInfo(Environment.getExternalStorageDirectory().getAbsolutePath() + getFilePath(path),
                PackageManager.GET_ACTIVITIES);

        if (info != null) {
            // Launches the package named inside the archive; when the archive can't be parsed,
            // info is null and nothing is started.
            Intent intent = pm.getLaunchIntentForPackage(info.applicationInfo.packageName);
            startActivity(intent);
        }
    }

    /**
     * 获取文件名称
     */
    private String getFilePath(String path) {
        // Keeps the last slash, so "dir/sub/app.apk" becomes "/app.apk", ready to append to a
        // directory path.
        return path.substring(path.lastIndexOf("/"), path.length());
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so the listener no longer calls initData once the activity is
        // gone.
        if (bdLocationHelper != null) {
            bdLocationHelper.stopLocate();
        }
        super.onDestroy();
    }
}
