/*
 * Drives MainActivity and TrackerSetActivity against the simulated tracker to check what a live
 * link shows and stores. It covers readings turned into database rows, the temperature bar and
 * battery icon, and an alarm for an out-of-range reading. It also covers the tracker tab's link,
 * signal, reminder and picture, switching devices by paging the temperature header, and a failed
 * first connection that must neither ring nor leave a record. Views are found inside fragments and
 * checked by their text or by the drawable resource an ImageView was built from.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.TrackerSetActivity;
import com.pritarel.eguard.bean.TempInfo;
import com.pritarel.eguard.common.CustomProgress;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.fragment.TempFragment;
import com.pritarel.eguard.fragment.TrackerFragment;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DeviceLinkTest extends BleTestBase {

    /**
     * Returns the root view of the first fragment of that type held by the support fragment
     * manager, and fails the test when none is attached.
     */
    private static View fragmentView(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int icon(View root, int id) {
        // Compares by the resource the drawable was created from, because drawables themselves
        // don't compare by resource.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void readingsAreStoredShownAndOutOfRangeAlerts() {
        // Sound is on and vibration off, so an out-of-range reading should bring one ring and no
        // vibration.
        main().edit().putInt("Tracker_set_appSound", 1).putInt("Tracker_set_appVibra", 0).apply();
        saveDevice("Baby", MAC, true);
        MainActivity main = open(MainActivity.class);
        // A level of 85 is expected to show as battery_four. The first assert checks that the app
        // enabled notifications by writing to the CCC descriptor.
        BluetoothGatt gatt = connect(device(MAC, NAME), 85);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        View temp = fragmentView(main, TempFragment.class);
        assertEquals(R.drawable.battery_four, icon(temp, R.id.battery));

        send(gatt, 23, 4);
        SQLWork sql = SQLWork.getInstance(app);
        SQLiteDatabase db = sql.getConnection();
        // Rows are looked up by the current time as yyyyMMddHHmm, so exactly the one reading just
        // sent is expected.
        List<TempInfo> stored = sql.queryOneDayRecordByTime(MAC,
                new SimpleDateFormat("yyyyMMddHHmm").format(new Date()), db);
        db.close();
        assertEquals(1, stored.size());
        assertEquals(23.4, Double.parseDouble(stored.get(0).getTemp()), 1e-9);
        // A reading of 23.4 is expected to fill the bar to 63 and raise no alarm.
        assertEquals(63, ((ProgressBar) temp.findViewById(R.id.temp_mid_temp_progressbar)).getProgress());
        assertTrue(rings.isEmpty());

        // The battery value changes before the next frame, so the new level of 30 must come from a
        // fresh read after that reading; it is expected to show as battery_one.
        battery.setValue(new byte[]{30});
        send(gatt, 36, 2);
        assertEquals(76, ((ProgressBar) temp.findViewById(R.id.temp_mid_temp_progressbar)).getProgress());
        assertEquals(R.drawable.battery_one, icon(temp, R.id.battery));
        // A reading of 36.2 moves the bar to 76 and is out of range, so one ring sounds but
        // nothing vibrates because vibration is off.
        assertEquals(1, rings.size());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void trackerTabShowsLinkSignalReminderAndPicture() {
        saveDevice("Baby", MAC, true);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.main_tab_tracker).performClick();
        idle();
        View tracker = fragmentView(main, TrackerFragment.class);
        // Before any link, the tab shows disconnected, no reminder and the default clock picture.
        assertEquals(str(R.string.disconnected), text(tracker, R.id.tracker_conn_status));
        assertEquals(str(R.string.not_remind), text(tracker, R.id.tracker_reming_tv));
        assertEquals(R.drawable.setting_button_clock, icon(tracker, R.id.tracker_single_img));

        BluetoothGatt gatt = connect(device(MAC, NAME), 90);
        assertEquals(str(R.string.connected), text(tracker, R.id.tracker_conn_status));
        // The RSSI only reaches the icon once the app polls it; later(3) lets that poll run, and
        // -65 is expected to show as signal_four.
        shadowOf(gatt).setRssi(-65);
        later(3);
        assertEquals(R.drawable.signal_four, icon(tracker, R.id.tracker_rssi_img));

        TrackerSetActivity set = open(TrackerSetActivity.class);
        click(set, R.id.tracker_set_head_img);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The stream for the picked picture is registered before the result arrives, so the app
        // can read its bytes while handling it. The first dialog item must be the one that starts
        // ACTION_PICK.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // After saving, the reminder reads remind and the picture is no longer the default clock.
        save(set);
        assertEquals(str(R.string.remind), text(tracker, R.id.tracker_reming_tv));
        assertNotEquals(R.drawable.setting_button_clock, icon(tracker, R.id.tracker_single_img));

        set = open(TrackerSetActivity.class);
        // Clicking the app sound switch turns the reminder off, so after saving the tab goes back
        // to not remind.
        set.findViewById(R.id.tracker_app_sound_scb).performClick();
        save(set);
        assertEquals(str(R.string.not_remind), text(tracker, R.id.tracker_reming_tv));

        // A lost link resets both the status text and the signal icon.
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertEquals(str(R.string.disconnected), text(tracker, R.id.tracker_conn_status));
        assertEquals(R.drawable.signal_no, icon(tracker, R.id.tracker_rssi_img));
    }

    private static void save(TrackerSetActivity set) {
        // Saving asks for confirmation. The positive button commits the change, and idle lets the
        // main screen refresh.
        click(set, R.id.rightText);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View page(ViewPager pager, String name) {
        // Only pages the ViewPager has attached as children are searched, so the title asked for
        // must be on a page near the current one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(text(page, R.id.item_temp_title_device_name))) {
                return page;
            }
        }
        throw new AssertionError("no page titled " + name);
    }

    @Test
    public void pagingSwitchesDeviceAndBleIconReconnects() {
        // Second is marked as last connected, so opening MainActivity opens a gatt to it and none
        // to First.
        saveDevice("First", MAC, false);
        saveDevice("Second", MAC2, true);
        saveDevice("Third", "AA:BB:CC:00:07:89", false);
        BluetoothDevice first = device(MAC, NAME);
        BluetoothDevice second = device(MAC2, "VSON#WP3610#000456");
        MainActivity main = open(MainActivity.class);
        assertTrue(shadowOf(first).getBluetoothGatts().isEmpty());
        assertEquals(1, shadowOf(second).getBluetoothGatts().size());
        BluetoothGatt secondGatt = connect(second, 90);
        assertTrue(MainActivity.isConn);
        // The device list arrives again, as from the device screens.
        EventBus.getDefault().post(new ArrayList<>(devices()));
        idle();
        ViewPager pager = fragmentView(main, TempFragment.class).findViewById(R.id.temp_title_device_viewpager);
        // Each page sits one place after its list index: Second, second in the list, is item 2,
        // and First is item 1.
        assertEquals(2, pager.getCurrentItem());
        View secondPage = page(pager, "Second");
        assertEquals(R.drawable.main_bt_connected, icon(secondPage, R.id.item_temp_title_device_ble));

        // Paging to First closes Second's gatt and opens one to First.
        pager.setCurrentItem(1);
        idle();
        assertTrue(shadowOf(secondGatt).isClosed());
        assertEquals(1, shadowOf(first).getBluetoothGatts().size());
        // The first is out of reach: a tap on its icon asks for it again.
        View firstPage = page(pager, "First");
        // A tap on the Bluetooth icon of an unlinked page must open one more gatt.
        int opened = shadowOf(first).getBluetoothGatts().size();
        firstPage.findViewById(R.id.item_temp_title_device_ble).performClick();
        idle();
        assertEquals(opened + 1, shadowOf(first).getBluetoothGatts().size());
        // connect answers this newest gatt, and the app then stores First as connectedMac.
        BluetoothGatt firstGatt = connect(first, 90);
        assertFalse(shadowOf(firstGatt).isClosed());
        assertEquals(MAC, main().getString("connectedMac", ""));
        assertEquals(R.drawable.main_bt_connected, icon(firstPage, R.id.item_temp_title_device_ble));

        shadowOf(firstGatt).notifyDisconnection(MAC);
        idle();
        assertEquals(R.drawable.main_bt_disconnected, icon(firstPage, R.id.item_temp_title_device_ble));

        // The settings screen renames the device now selected, First. Only First's page title
        // changes, to Garden, and paging to each page checks both titles.
        TrackerSetActivity set = open(TrackerSetActivity.class);
        type(set, R.id.tracker_set_head_name_et, "Garden");
        save(set);
        pager.setCurrentItem(2);
        idle();
        assertEquals("Second", text(secondPage, R.id.item_temp_title_device_name));
        pager.setCurrentItem(1);
        idle();
        assertEquals("Garden", text(firstPage, R.id.item_temp_title_device_name));
    }

    @Test
    public void failedConnectAttemptIsNoLostLink() {
        // Sound is on, so any ring here would mean the failure was treated as a lost link.
        main().edit().putInt("Tracker_set_appSound", 1).apply();
        saveDevice("Baby", MAC, true);
        open(MainActivity.class);
        // The progress dialog is expected while the first connection is pending.
        assertTrue(CustomProgress.dialog.isShowing());
        BluetoothGatt gatt = gatt(device(MAC, NAME));
        // Reports a failure status with STATE_DISCONNECTED on a gatt that never connected.
        int outOfReach = 133;
        shadowOf(gatt).getGattCallback()
                .onConnectionStateChange(gatt, outOfReach, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        // The failed gatt is closed and the dialog dropped, with no ring and no disconnection
        // record.
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(CustomProgress.dialog);
        assertTrue(rings.isEmpty());
        assertTrue(records().isEmpty());
    }
}
