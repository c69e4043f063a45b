/*
 * Checks what the app does when a connected tracker drops: ring, vibrate and store where it
 * happened, or stay silent inside a quiet time window or a quiet area. ringsOnLoss runs one drop
 * and a reconnect, so a single test can try several settings in turn against the same
 * MainActivity.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;

import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.bean.DndAreaInfo;
import com.pritarel.eguard.bean.LocationInfo;
import com.pritarel.eguard.db.SQLWork;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class DisconnectAlarmTest extends BleTestBase {

    /**
     * Replaced on each reconnect in ringsOnLoss, so it always names the current link.
     */
    private BluetoothGatt gatt;

    private void connected() {
        saveDevice("Baby", MAC, true);
        open(MainActivity.class);
        gatt = connect(device(MAC, NAME), 90);
    }

    /** Loses the link, says whether it rang, and connects again. */
    private boolean ringsOnLoss() {
        int before = rings.size();
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertFalse(MainActivity.isConn);
        boolean rang = rings.size() > before;
        // Posting RE_CONNECT makes the app open a new gatt, which connect then answers, leaving
        // the link up for the next round.
        EventBus.getDefault().post(MainActivity.RE_CONNECT);
        gatt = connect(device(MAC, NAME), 90);
        return rang;
    }

    @Test
    public void lostLinkRingsVibratesAndRecordsThePlace() {
        main().edit().putInt("Tracker_set_appSound", 1).putInt("Tracker_set_appVibra", 1).apply();
        connected();
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertFalse(MainActivity.isConn);
        assertEquals(1, rings.size());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        List<LocationInfo> records = records();
        assertEquals(1, records.size());
        assertEquals("1 Test Road, Beijing", records.get(0).getLocation_info());
        // The record holds the place the test base reports as current, LAT and LNG, along with its
        // address text.
        assertEquals(LAT, Double.parseDouble(records.get(0).getLatitude()), 1e-6);
        assertEquals(LNG, Double.parseDouble(records.get(0).getLongitude()), 1e-6);
        assertTrue(records.get(0).getTime_info().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void quietTimeKeepsTheAlarmSilent() {
        TimeZone zone = TimeZone.getDefault();
        try {
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // The offset is chosen so the local hour is 12: at 03 UTC it is +9 hours. Noon falls
            // inside 11:00 to 14:00 and inside 11:00 to 10:00, which wraps past midnight. It falls
            // outside 14:00 to 16:00, outside 22:00 to 06:00, and outside the empty 12:00 to
            // 12:00.
            TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
            main().edit().putInt("Tracker_set_appSound", 1).apply();
            connected();
            String[][] windows = {{"11:00", "14:00"}, {"14:00", "16:00"}, {"11:00", "10:00"}, {"22:00", "06:00"},
                    {"12:00", "12:00"}};
            boolean[] quiet = {true, false, true, false, false};
            for (int i = 0; i < windows.length; i++) {
                main().edit().putString("Tracker_set_time_start", windows[i][0])
                        .putString("Tracker_set_time_end", windows[i][1]).apply();
                assertEquals(windows[i][0] + "-" + windows[i][1], !quiet[i], ringsOnLoss());
            }
            // A drop is recorded even when the alarm stays silent.
            assertEquals(windows.length, records().size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void quietAreaKeepsTheAlarmSilent() {
        main().edit().putInt("Tracker_set_appSound", 1).putInt("Tracker_set_areaOpenClose", 1).apply();
        SQLWork sql = SQLWork.getInstance(app);
        SQLiteDatabase db = sql.getConnection();
        sql.insertDndAreaInfo(new DndAreaInfo(String.valueOf(LAT), String.valueOf(LNG), "500.0", "Home"), db);
        db.close();
        connected();
        // One degree of latitude is about 111 km, so +0.003 is about 330 and +0.01 about 1100 from
        // the stored centre, one on each side of the 500.0 radius.
        double[] latitudes = {LAT + 0.003, LAT + 0.01};
        boolean[] quiet = {true, false};
        for (int i = 0; i < latitudes.length; i++) {
            setLocation(latitudes[i], LNG);
            assertEquals(!quiet[i], ringsOnLoss());
        }
        // With the area switch off, even the centre itself no longer silences the alarm.
        main().edit().putInt("Tracker_set_areaOpenClose", 0).apply();
        setLocation(LAT, LNG);
        assertTrue(ringsOnLoss());
    }
}
