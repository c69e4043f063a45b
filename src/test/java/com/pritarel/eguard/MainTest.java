/*
 * Covers MainActivity's tab bar and the device screens reached from it. The tab tests check that
 * all four fragments stay attached and only the chosen one is visible, also across recreation. The
 * search tests feed scan results to the shadow scanner and follow MainActivity to
 * SearchNewDeviceActivity, then ScannDeviceResultActivity, then TrackerSetActivity, reading each
 * next intent from the shadows. The device list tests rename, swipe-delete and add devices,
 * checking the database, the prefs and the link, and that a deliberate disconnection never rings.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.bluetooth.BluetoothGatt;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritarel.eguard.activity.MyDeviceActivity;

import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.ScannDeviceResultActivity;
import com.pritarel.eguard.activity.SearchNewDeviceActivity;
import com.pritarel.eguard.activity.TrackerSetActivity;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.fragment.RecordFragment;
import com.pritarel.eguard.fragment.SettingFragment;
import com.pritarel.eguard.fragment.TempFragment;
import com.pritarel.eguard.fragment.TrackerFragment;
import com.pritarel.eguard.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends BleTestBase {

    @Test
    public void bottomBarSwitchesTheFourTabs() {
        MainActivity main = open(MainActivity.class);
        Class<?>[] types = {TempFragment.class, RecordFragment.class, TrackerFragment.class, SettingFragment.class};
        int[] tabs = {R.id.main_tab_temp, R.id.main_tab_record, R.id.main_tab_tracker, R.id.main_tab_setting};
        // Step -1 checks the state right after opening, with no click; the clicks then jump
        // between tabs and end by coming back to tab 0.
        int[] order = {0, 2, 1, 3, 0};
        for (int step = -1; step < order.length; step++) {
            int shown = step < 0 ? 0 : order[step];
            if (step >= 0) {
                main.findViewById(tabs[shown]).performClick();
                idle();
            }
            List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
            // Tabs switch by hiding and showing, so the fragment count stays at 4 and only the
            // chosen type is not hidden.
            assertEquals(4, fragments.size());
            for (Fragment f : fragments) {
                assertEquals(f.getClass().getSimpleName(), f.getClass() != types[shown], f.isHidden());
            }
        }
    }

    @Test
    public void recreationKeepsTheFourTabsAndTheCheckedOne() {
        // The activity is built here rather than through open because recreate replaces it, so the
        // test destroys it itself at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_tab_tracker).performClick();
        controller.recreate();
        idle();
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(4, fragments.size());
        for (Fragment f : fragments) {
            // The tracker tab clicked before recreation is still the only visible one, and no
            // duplicate fragments were added.
            assertEquals(f.getClass().getSimpleName(), !(f instanceof TrackerFragment), f.isHidden());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void searchFindsTrackerBindsAndSavesIt() {
        BluetoothDevice tracker = device(MAC, NAME);
        // This name does not follow the tracker's pattern and is expected to be left out of the
        // results.
        BluetoothDevice other = device("AA:BB:CC:00:09:99", "HOMECAM#C2#9");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(other, null, -70, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(tracker, null, -60, 0));

        // With no bound device, opening MainActivity starts the search screen by itself.
        MainActivity main = open(MainActivity.class);
        Intent search = nextStarted(main);
        assertEquals(SearchNewDeviceActivity.class.getName(), search.getComponent().getClassName());
        SearchNewDeviceActivity searching = open(SearchNewDeviceActivity.class, search);
        // Lets the scan run its course; the result screen's intent is then read from those started
        // on main.
        later(10);
        Intent result = nextStarted(main);
        assertEquals(ScannDeviceResultActivity.class.getName(), result.getComponent().getClassName());
        // Only the tracker's name and MAC are passed on.
        assertEquals(Arrays.asList(NAME), result.getStringArrayListExtra("devicesStrings"));
        assertEquals(Arrays.asList(MAC), result.getStringArrayListExtra("devicesAddressStrings"));

        // Opening the result screen with a single tracker sets the search screen's text to
        // connecting.
        open(ScannDeviceResultActivity.class, result);
        assertEquals(str(R.string.search_new_dev_connecting),
                ((TextView) searching.findViewById(R.id.search_device_tv)).getText().toString());
        connect(tracker, 90);
        assertTrue(MainActivity.isConn);
        // Once the link is up, the search screen starts TrackerSetActivity and finishes itself.
        Intent set = nextStarted(searching);
        assertEquals(TrackerSetActivity.class.getName(), set.getComponent().getClassName());
        assertTrue(searching.isFinishing());

        TrackerSetActivity setting = open(TrackerSetActivity.class, set);
        type(setting, R.id.tracker_set_head_name_et, "Baby");
        click(setting, R.id.rightText);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<UserInfo> saved = devices();
        assertEquals(1, saved.size());
        assertEquals("Baby", saved.get(0).getName());
        assertEquals(MAC, saved.get(0).getAddress());
        // Saving binds the device: it writes a database row with the chosen name, stores the
        // prefs' last device and sets connectedMac.
        assertEquals(MAC, SharedPreferencesUtil.getData(app, "deviceMac", ""));
        assertEquals(NAME, SharedPreferencesUtil.getData(app, "deviceName", ""));
        assertEquals(MAC, main().getString("connectedMac", ""));
    }

    @Test
    public void searchListsTheNewTrackersAndConnectsTheChosenOne() {
        // The already bound MAC is scanned too, but it is expected to be left out of the list.
        saveDevice("Baby", MAC, false);
        BluetoothDevice second = device(MAC2, "VSON#WP3610#000456");
        BluetoothDevice third = device("AA:BB:CC:00:07:89", "VSON#WP3610#000789");
        for (BluetoothDevice d : new BluetoothDevice[]{device(MAC, NAME), second, third}) {
            shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                    .addScanResult(new ScanResult(d, null, -60, 0));
        }
        MainActivity main = open(MainActivity.class);
        open(SearchNewDeviceActivity.class);
        later(10);
        ScannDeviceResultActivity result = open(ScannDeviceResultActivity.class, nextStarted(main));
        assertFalse(result.isFinishing());
        View list = result.findViewById(R.id.device_re_view);
        assertTrue(find(list, "Tracker:000123") == null);
        // Rows are labelled Tracker: plus the part of the scanned name after its last #. Tapping
        // one opens a gatt only to that device and closes the result screen.
        find(list, "Tracker:000456").performClick();
        idle();
        assertTrue(result.isFinishing());
        assertFalse(shadowOf(second).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(third).getBluetoothGatts().isEmpty());
    }

    private static View find(View root, String text) {
        // Searches depth-first and returns the first TextView under root whose text equals text
        // exactly, or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void swipeAndDelete(SwipeMenuListView list, String name) {
        View row = null;
        // Keeps the last attached row that holds the name; rows the list has not attached are not
        // searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                row = list.getChildAt(i);
            }
        }
        // A left drag of 200 px at the row's middle, starting at 80 percent of the list width and
        // lasting 100 ms, opens the row's swipe menu. The first view in the row's second child is
        // then clicked as the delete item, and the dialog is confirmed.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void myDevicesRenameAndDeleteBySwipe() {
        main().edit().putInt("Tracker_set_appSound", 1).apply();
        saveDevice("First", MAC, true);
        saveDevice("Second", MAC2, false);
        open(MainActivity.class);
        BluetoothGatt gatt = connect(device(MAC, NAME), 90);
        MyDeviceActivity my = open(MyDeviceActivity.class);
        SwipeMenuListView list = my.findViewById(R.id.my_device_swipemenulistview);

        // Tapping a row opens a rename dialog whose view is the EditText. Devices come back in
        // insertion order, so Second is at index 1.
        find(list, "Second").performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Garden");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Garden", devices().get(1).getName());
        assertTrue(find(list, "Garden") != null);

        // Deleting a device that is not linked leaves the link up.
        swipeAndDelete(list, "Garden");
        assertEquals(1, devices().size());
        assertTrue(MainActivity.isConn);
        // Deleting the linked device closes its gatt and clears isConn, and no alarm rings even
        // though sound is on.
        swipeAndDelete(list, "First");
        assertTrue(devices().isEmpty());
        assertFalse(MainActivity.isConn);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(rings.isEmpty());
    }

    @Test
    public void addingASecondDeviceDropsTheLinkAndBindsTheNewOne() {
        main().edit().putInt("Tracker_set_appSound", 1).apply();
        saveDevice("First", MAC, true);
        BluetoothDevice newer = device(MAC2, "VSON#WP3610#000456");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(newer, null, -60, 0));
        MainActivity main = open(MainActivity.class);
        BluetoothGatt gatt = connect(device(MAC, NAME), 90);
        MyDeviceActivity my = open(MyDeviceActivity.class);
        // Adding a device first drops the current link and closes its gatt without ringing, then
        // starts the search screen.
        click(my, R.id.rightText);
        assertFalse(MainActivity.isConn);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(rings.isEmpty());
        Intent search = nextStarted(my);
        assertEquals(SearchNewDeviceActivity.class.getName(), search.getComponent().getClassName());

        open(SearchNewDeviceActivity.class, search);
        later(10);
        open(ScannDeviceResultActivity.class, nextStarted(main));
        connect(newer, 90);
        // Once the new tracker connects, it becomes the prefs' last device.
        assertEquals(MAC2, SharedPreferencesUtil.getData(app, "deviceMac", ""));
    }
}
