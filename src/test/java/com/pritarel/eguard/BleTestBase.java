/*
 * Gives the Bluetooth tests a simulated tracker on top of AppTestBase. Before each test it stores
 * a login token and hooks media player creation, so every sound the app starts lands in rings.
 * After each test it tears down every activity opened through open. A test saves bound devices
 * with saveDevice, opens MainActivity, then answers the app's newest gatt with connect and pushes
 * readings with send; records and devices read back what the app wrote to the database. Because
 * send reuses the characteristic that connect builds, connect must run first for each link.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.pritarel.eguard.bean.LocationInfo;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.security.HashEncryptionUtil;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A tracker played by Robolectric's Bluetooth shadows, and activities destroyed after each test. */
public abstract class BleTestBase extends AppTestBase {
    /**
     * MAC is the tracker whose disconnection rows records() reads; MAC2 is a second device that
     * tests can bind.
     */
    static final String MAC = "AA:BB:CC:00:01:23";
    static final String NAME = "VSON#WP3610#000123";
    static final String MAC2 = "AA:BB:CC:00:04:56";
    /**
     * CCC is the standard Client Characteristic Configuration descriptor, which the app writes to
     * turn notifications on; BATTERY is the standard Battery Level characteristic.
     */
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Holds controllers in the order their activities opened, so destroyActivities can close them
     * newest first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Holds every MediaPlayer the app creates, filled by the create listener; tests count alarms
     * by its size.
     */
    protected final List<MediaPlayer> rings = new ArrayList<>();
    /**
     * Set by the latest connect. send notifies through data, and tests change battery's value to
     * alter what the app reads next.
     */
    protected BluetoothGattCharacteristic data;
    protected BluetoothGattCharacteristic battery;

    @Before
    public void setUpTracker() throws Exception {
        SharedPreferencesUtil.saveData(app, "token", newToken());
        // Gives every media source a 1000 ms duration and no preparation delay, so the app's
        // players can prepare without a registered file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> rings.add(player));
    }

    @After
    public void destroyActivities() {
        // Closes the newest activity first, so one started from another goes down before the one
        // beneath it; idle then runs the callbacks the teardown posted.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        idle();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity to resumed, and idle runs the work it posted, such as a
        // connection attempt, before the test looks at it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected static BluetoothDevice device(String mac, String name) {
        // Robolectric's default adapter hands out a device for the MAC; the name set here is what
        // the app sees when it scans or connects.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** The gatt the app opened last to the device. */
    protected static BluetoothGatt gatt(BluetoothDevice device) {
        // Every connectGatt the app made to this device is kept in order, so after a reconnect the
        // last one is the gatt to answer.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        assertFalse("no gatt to " + device.getAddress(), gatts.isEmpty());
        return gatts.get(gatts.size() - 1);
    }

    /** The tracker answers the app's last gatt: a notifying data characteristic and the battery level. */
    protected BluetoothGatt connect(BluetoothDevice device, int batteryLevel) {
        BluetoothGatt gatt = gatt(device);
        // The service holds two characteristics. One is a notifying data characteristic with a CCC
        // descriptor, which the app needs to enable notifications. The other is a readable battery
        // characteristic whose single byte is the level, for example 85.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        battery = new BluetoothGattCharacteristic(BATTERY, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        battery.setValue(new byte[]{(byte) batteryLevel});
        service.addCharacteristic(data);
        service.addCharacteristic(battery);
        // The services are made discoverable before notifyConnection, so they are there when the
        // app discovers services after the connection callback. idle then lets discovery, the
        // notification write and the battery read finish.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
        return gatt;
    }

    /** A 20-byte frame notified by the tracker. */
    protected void send(BluetoothGatt gatt, int whole, int tenths) {
        // Byte 5 carries whole degrees and byte 6 tenths, and the rest stay zero: send(gatt, 23,
        // 4) reaches the app as 23.4. The frame goes through the callback the app registered, as a
        // real notification would.
        byte[] frame = new byte[20];
        frame[5] = (byte) whole;
        frame[6] = (byte) tenths;
        data.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        idle();
    }

    protected SharedPreferences main() {
        return app.getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
    }

    /** A bound device, as TrackerSetActivity stores it, and the last connected one in the prefs. */
    protected void saveDevice(String name, String mac, boolean last) {
        // Each database helper opens a connection and closes it after its one call.
        SQLWork sql = SQLWork.getInstance(app);
        SQLiteDatabase db = sql.getConnection();
        sql.insertUserInfo(new UserInfo(null, name, mac), db);
        db.close();
        // When last is set, the prefs name this device as the last connected one, which makes
        // MainActivity connect to it on open. The stored name is always NAME, whatever name the
        // database row gets.
        if (last) {
            SharedPreferencesUtil.saveData(app, "deviceMac", mac);
            SharedPreferencesUtil.saveData(app, "deviceName", NAME);
        }
    }

    /** The disconnection records of the tracker MAC. */
    protected List<LocationInfo> records() {
        // Returns only rows for MAC; rows for MAC2 are never read here.
        SQLWork sql = SQLWork.getInstance(app);
        SQLiteDatabase db = sql.getConnection();
        List<LocationInfo> list = sql.queryAllDisLocationInfos(MAC, db);
        db.close();
        return list;
    }

    protected List<UserInfo> devices() {
        SQLWork sql = SQLWork.getInstance(app);
        SQLiteDatabase db = sql.getConnection();
        List<UserInfo> list = sql.queryAllUserInfos(db);
        db.close();
        return list;
    }
}
