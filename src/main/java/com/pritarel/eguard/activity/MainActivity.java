package com.pritarel.eguard.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pritarel.eguard.R;
import com.pritarel.eguard.baidu.BdLocationHelper;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.bean.DndAreaInfo;
import com.pritarel.eguard.bean.LocationInfo;
import com.pritarel.eguard.bean.TempInfo;
import com.pritarel.eguard.common.CustomProgress;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.fragment.RecordFragment;
import com.pritarel.eguard.fragment.SettingFragment;
import com.pritarel.eguard.fragment.TempFragment;
import com.pritarel.eguard.fragment.TrackerFragment;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * The main screen: four tabs (temperature, records, tracker, settings) under a bottom bar, and the
 * Bluetooth LE link to the tracker. The tabs and the device screens talk to it through EventBus.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String DIS_CONNECT = "com.pritarel.eguard.activity.MainActivity.disconnect";
    public static final String RE_SCAN = "com.pritarel.eguard.activity.MainActivity.rescan";
    public static final String RE_CONNECT = "com.pritarel.eguard.activity.MainActivity.reconnect";
    public static final String START_DEVICE = "com.pritarel.eguard.activity.MainActivity.startdevice";
    public static boolean isConn;
    public static boolean stopPost;

    private static final long SCAN_PERIOD = 10000;
    private static final long RSSI_PERIOD = 3000;
    private static final long FIX_WAIT = 10000;
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Fragment[] fragments;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic batteryLevel;
    private final LinkedList<Object> gattQueue = new LinkedList<>();
    private boolean scanning;
    private boolean linked;
    private String requestedMac;
    private final ArrayList<String> devicesStrings = new ArrayList<>();
    private final ArrayList<String> devicesAddressStrings = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        EventBus.getDefault().register(this);
        fragments = new Fragment[]{new TempFragment(), new RecordFragment(), new TrackerFragment(), new SettingFragment()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // After a re-creation the fragment manager holds the four tabs already, with their shown state.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
                continue;
            }
            transaction.add(R.id.main_content, fragments[i], "tab" + i);
            if (i > 0) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        ((RadioGroup) findViewById(R.id.main_tabs)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int[] tabs = {R.id.main_tab_temp, R.id.main_tab_record, R.id.main_tab_tracker, R.id.main_tab_setting};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == checkedId) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        if (checkedId == R.id.main_tab_record) {
            ((RecordFragment) fragments[1]).initData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopPost = false;
        // The records tab skips reloads while hidden or stopped, so it catches up when it comes into view.
        if (!fragments[1].isHidden()) {
            ((RecordFragment) fragments[1]).initData();
        }
    }

    @Override
    protected void onStop() {
        stopPost = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        stopScan();
        closeGatt();
        isConn = false;
        super.onDestroy();
    }

    public void onEventMainThread(String event) {
        if (RE_SCAN.equals(event)) {
            startScan();
        } else if (RE_CONNECT.equals(event)) {
            // The tracker last asked for, else the last one that connected.
            String address = requestedMac != null ? requestedMac
                    : (String) SharedPreferencesUtil.getData(this, "deviceMac", "");
            if (!Util.isNullOrEmpty(address)) {
                connect(address);
            }
        } else if (DIS_CONNECT.equals(event)) {
            disconnect();
        }
    }

    public void onEventMainThread(String[] event) {
        if (START_DEVICE.equals(event[0])) {
            EventBus.getDefault().post(SearchNewDeviceActivity.CONNECTING_DEVICE);
            requestedMac = event[2];
            connect(event[2]);
        } else if (DIS_CONNECT.equals(event[0])) {
            disconnect();
        }
    }

    private void startScan() {
        BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null || scanning) {
            return;
        }
        devicesStrings.clear();
        devicesAddressStrings.clear();
        scanning = true;
        scanner.startScan(scanCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
                Intent intent = new Intent(MainActivity.this, ScannDeviceResultActivity.class);
                intent.putStringArrayListExtra("devicesStrings", new ArrayList<>(devicesStrings));
                intent.putStringArrayListExtra("devicesAddressStrings", new ArrayList<>(devicesAddressStrings));
                startActivity(intent);
            }
        }, SCAN_PERIOD);
    }

    private void stopScan() {
        if (scanning) {
            scanning = false;
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            if (name == null && result.getScanRecord() != null) {
                name = result.getScanRecord().getDeviceName();
            }
            // Trackers advertise as VSON#<model>#<id>.
            if (name != null && name.startsWith("VSON#") && name.split("#").length == 3
                    && !devicesAddressStrings.contains(device.getAddress())) {
                devicesStrings.add(name);
                devicesAddressStrings.add(device.getAddress());
            }
        }
    };

    private void connect(String address) {
        closeGatt();
        gatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
    }

    /**
     * The user's own disconnect: the link is closed before it reports, so no alarm or record follows.
     */
    private void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
        closeGatt();
        if (isConn) {
            isConn = false;
            EventBus.getDefault().post(new int[]{BluetoothProfile.STATE_DISCONNECTED});
        }
    }

    private void closeGatt() {
        handler.removeCallbacks(readRssi);
        linked = false;
        gattQueue.clear();
        batteryLevel = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            if (gatt != null && isConn) {
                gatt.readRemoteRssi();
                handler.postDelayed(this, RSSI_PERIOD);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        onConnected(g.getDevice());
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED && linked) {
                        onLinkLost(g.getDevice().getAddress());
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // An attempt that never connected: no lost link, no record and no alarm.
                        closeGatt();
                        CustomProgress.dismissDialog();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    for (BluetoothGattService service : g.getServices()) {
                        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                g.setCharacteristicNotification(c, true);
                                BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
                                if (descriptor != null) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gattQueue.add(descriptor);
                                }
                            }
                            if (BATTERY_LEVEL.equals(c.getUuid())) {
                                batteryLevel = c;
                                gattQueue.add(c);
                            }
                        }
                    }
                    nextGattOperation();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(nextOperation);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onValue(g.getDevice().getAddress(), c.getValue());
            }
            handler.post(nextOperation);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onValue(g.getDevice().getAddress(), c.getValue());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                EventBus.getDefault().post(new int[]{BluetoothProfile.STATE_CONNECTED, rssi});
            }
        }
    };

    private final Runnable nextOperation = new Runnable() {
        @Override
        public void run() {
            nextGattOperation();
        }
    };

    /**
     * The link takes one GATT request at a time: each finished write or read starts the next.
     */
    private void nextGattOperation() {
        if (gatt == null || gattQueue.isEmpty()) {
            return;
        }
        Object next = gattQueue.poll();
        if (next instanceof BluetoothGattDescriptor) {
            gatt.writeDescriptor((BluetoothGattDescriptor) next);
        } else {
            gatt.readCharacteristic((BluetoothGattCharacteristic) next);
        }
    }

    private void onConnected(BluetoothDevice device) {
        isConn = true;
        linked = true;
        String address = device.getAddress();
        String name = device.getName();
        int index = devicesAddressStrings.indexOf(address);
        if (name == null && index >= 0) {
            name = devicesStrings.get(index);
        }
        SharedPreferencesUtil.saveData(this, "deviceMac", address);
        if (name != null) {
            SharedPreferencesUtil.saveData(this, "deviceName", name);
        }
        getSharedPreferences(Util.APP_MAIN, MODE_PRIVATE).edit().putString("connectedMac", address).apply();
        EventBus.getDefault().post(new int[]{BluetoothProfile.STATE_CONNECTED});
        EventBus.getDefault().post(SearchNewDeviceActivity.CONNECTED_DEVICE);
        if (CustomProgress.dialog != null && CustomProgress.dialog.isShowing()) {
            CustomProgress.dismissDialog();
        }
        gatt.discoverServices();
        handler.post(readRssi);
    }

    /**
     * Posts each value the tracker sends; a 20-byte frame is a temperature reading and is stored.
     */
    private void onValue(String address, byte[] data) {
        if (data == null) {
            return;
        }
        EventBus.getDefault().post(data);
        if (data.length == 20) {
            double temp = Math.round((data[5] + data[6] * 0.1) * 10) / 10.0;
            String time = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
            SQLWork sqlWork = SQLWork.getInstance(this);
            SQLiteDatabase db = sqlWork.getConnection();
            sqlWork.insertOneTempInfo(new TempInfo(time, String.valueOf(temp), address), db);
            db.close();
            EventBus.getDefault().post(new int[]{12});
            // A fresh battery level redraws the temperature tab with the new reading.
            final BluetoothGatt g = gatt;
            if (g != null && batteryLevel != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (g == gatt && batteryLevel != null) {
                            g.readCharacteristic(batteryLevel);
                        }
                    }
                });
            }
        }
    }

    private void onLinkLost(String address) {
        closeGatt();
        isConn = false;
        EventBus.getDefault().post(new int[]{BluetoothProfile.STATE_DISCONNECTED});
        SharedPreferences sp = getSharedPreferences(Util.APP_MAIN, MODE_PRIVATE);
        recordDisconnection(address, sp, inQuietTime(sp, Calendar.getInstance()));
    }

    private void alarm(SharedPreferences sp) {
        if (sp.getInt("Tracker_set_appVibra", 0) == 1) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(5000);
        }
        if (sp.getInt("Tracker_set_appSound", 0) == 1) {
            Util.ring(this, R.raw.disconnect);
        }
    }

    /**
     * The quiet time runs from Tracker_set_time_start to Tracker_set_time_end (HH:mm) and may
     * cross midnight; equal ends mean no quiet time.
     */
    private static boolean inQuietTime(SharedPreferences sp, Calendar now) {
        int start = minutes(sp.getString("Tracker_set_time_start", "00:00"));
        int end = minutes(sp.getString("Tracker_set_time_end", "00:00"));
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (start == end) {
            return false;
        }
        return start < end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * With the quiet-area switch on, the phone's saved place inside a saved area keeps the alarm
     * quiet.
     */
    private boolean inQuietArea(SharedPreferences sp) {
        String latitude = (String) SharedPreferencesUtil.getData(this, "currentLatitude", "");
        String longitude = (String) SharedPreferencesUtil.getData(this, "currentLongitude", "");
        if (sp.getInt("Tracker_set_areaOpenClose", 0) != 1 || Util.isNullOrEmpty(latitude)
                || Util.isNullOrEmpty(longitude)) {
            return false;
        }
        SQLWork sqlWork = SQLWork.getInstance(this);
        SQLiteDatabase db = sqlWork.getConnection();
        try {
            float[] distance = new float[1];
            for (DndAreaInfo area : sqlWork.queryAllDndAreaInfos(db)) {
                Location.distanceBetween(Double.parseDouble(latitude), Double.parseDouble(longitude),
                        Double.parseDouble(area.getLantitude()), Double.parseDouble(area.getLongitude()), distance);
                if (distance[0] <= Float.parseFloat(area.getRange())) {
                    return true;
                }
            }
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Takes one location fix and stores it as a disconnection record of the device. Outside the
     * quiet time the place of this fix decides the quiet area; without a fix within FIX_WAIT the
     * alarm rings.
     */
    private void recordDisconnection(final String address, final SharedPreferences sp, final boolean quietTime) {
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final boolean[] waiting = {true};
        final Runnable noFix = new Runnable() {
            @Override
            public void run() {
                waiting[0] = false;
                if (!quietTime) {
                    alarm(sp);
                }
            }
        };
        handler.postDelayed(noFix, FIX_WAIT);
        final BdLocationHelper[] helper = new BdLocationHelper[1];
        helper[0] = BdLocationHelper.getInstance(this, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null || helper[0] == null) {
                    return;
                }
                helper[0].stopLocate();
                helper[0] = null;
                SharedPreferencesUtil.saveData(MainActivity.this, "currentLatitude", location.getLatitude() + "");
                SharedPreferencesUtil.saveData(MainActivity.this, "currentLongitude", location.getLongitude() + "");
                if (waiting[0]) {
                    waiting[0] = false;
                    handler.removeCallbacks(noFix);
                    if (!quietTime && !inQuietArea(sp)) {
                        alarm(sp);
                    }
                }
                LocationInfo info = new LocationInfo();
                info.setTime_info(time);
                info.setLocation_info(location.getAddress().address);
                info.setLatitude(location.getLatitude() + "");
                info.setLongitude(location.getLongitude() + "");
                info.setDevAddress(address);
                SQLWork sqlWork = SQLWork.getInstance(MainActivity.this);
                SQLiteDatabase db = sqlWork.getConnection();
                sqlWork.insertLocationInfo(info, db);
                db.close();
            }
        });
        helper[0].startLocate();
    }
}
