/*
 * Robolectric tests of MainActivity's temperature records tab, its day detail screen and the
 * disconnection records list. Readings and places are written straight into SQLWork's database
 * under a device address. The screens must show only rows for the address saved as deviceMac.
 * Month tests step with the left and right buttons and read each day's row through the
 * RecyclerView. Disconnection tests drive the swipe menu with touch events and read the detail map
 * by reflection.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.pritarel.eguard.activity.DisconnRecordDetailActivity;
import com.pritarel.eguard.activity.DisconnRecordsActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.TempDayDetailActivity;
import com.pritarel.eguard.bean.LocationInfo;
import com.pritarel.eguard.bean.TempInfo;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordsTest extends AppTestBase {
    /**
     * The device address saved as deviceMac; rows stored under any other address must stay hidden.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * The current month in the yyyy-MM form that the records header shows.
     */
    private final String month = new SimpleDateFormat("yyyy-MM").format(new Date());

    private void store(String address, String yearMonth, String ddHHmm, String temp) {
        SQLiteDatabase db = SQLWork.getInstance(app).getConnection();
        // The time key is the year and month without the dash, followed by day, hour and minute. A
        // yyyy-MM month with 031005 becomes yyyyMM031005, the 3rd at 10:05.
        SQLWork.getInstance(app).insertOneTempInfo(new TempInfo(yearMonth.replace("-", "") + ddHHmm, temp, address), db);
        db.close();
    }

    /** A finger tap on the view, later than xUtils' 300 ms guard against double taps. */
    private static void tap(MainActivity main, int id) throws Exception {
        tap(main.findViewById(id));
    }

    private ActivityController<MainActivity> openMain() {
        // Saved before the activity is built, so the screens find this device from the start.
        SharedPreferencesUtil.saveData(app, "deviceMac", MAC);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    private static ActivityController<MainActivity> showRecords(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.main_tab_record).performClick();
        idle();
        return main;
    }

    private static String value(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.record_recy_view);
        // Scrolling first makes the adapter bind that row, since an unbound position has no view
        // holder.
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.record_item_value)).getText().toString();
    }

    private static int rows(MainActivity main) {
        // Counts adapter items, which in these tests is one per day of the shown month.
        return ((RecyclerView) main.findViewById(R.id.record_recy_view)).getAdapter().getItemCount();
    }

    private static String shownMonth(MainActivity main) {
        return ((TextView) main.findViewById(R.id.record_month)).getText().toString();
    }

    @Test
    public void monthShowsDayMeansAndDayDetailShowsHourMeans() throws Exception {
        String last = Util.getLastMonth(month, 0, -1, 0);
        // Day 3 of this month gets 36.0 at 10:05, 37.0 at 10:45 and 38.2 at 14:00; the other
        // device's 20.0 must not count.
        store(MAC, month, "031005", "36.0");
        store(MAC, month, "031045", "37.0");
        store(MAC, month, "031400", "38.2");
        store("11:22:33:44:55:66", month, "031200", "20.0");
        store(MAC, last, "030900", "35.5");
        ActivityController<MainActivity> controller = openMain();
        // Stored after MainActivity is set up but before the tab is shown, yet it is counted, so
        // the tab reads the database when shown. Day 3's mean is (36.0 + 37.0 + 38.2 + 37.6) / 4 =
        // 37.2.
        store(MAC, month, "031200", "37.6");
        MainActivity main = showRecords(controller).get();

        assertEquals(month, shownMonth(main));
        assertEquals(Util.getDaysByYearMonth(month), rows(main));
        // Position 2 is the third day of the month.
        assertEquals("37.2", value(main, 2));
        // Day 5 has no readings, so it shows an empty value and a bar at progress 40.
        assertEquals("", value(main, 4));
        RecyclerView list = main.findViewById(R.id.record_recy_view);
        assertEquals(40, ((ProgressBar) list.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.record_item_progress)).getProgress());

        // The right button will not go past the current month; it shows a toast and keeps the
        // month.
        tap(main, R.id.record_right_add);
        assertEquals(str(R.string.record_month_already_latest), ShadowToast.getTextOfLatestToast());
        assertEquals(month, shownMonth(main));
        // One step back shows the month before, with its own day count and day 3's single reading
        // 35.5.
        tap(main, R.id.record_left_del);
        assertEquals(last, shownMonth(main));
        assertEquals(Util.getDaysByYearMonth(last), rows(main));
        assertEquals("35.5", value(main, 2));
        tap(main, R.id.record_right_add);
        assertEquals(month, shownMonth(main));
        assertEquals("37.2", value(main, 2));

        // Tapping day 3's bar opens the day detail, which groups readings by hour. The 10h group
        // gives (36.0 + 37.0) / 2 = 36.5, 12h gives 37.6 and 14h gives 38.2, so the maximum is
        // 38.2 and the minimum 36.5.
        tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.record_item_progress));
        Intent day = nextStarted(main);
        TempDayDetailActivity detail = start(TempDayDetailActivity.class, day);
        assertEquals(month + "-03", ((TextView) detail.findViewById(R.id.headTitle)).getText().toString());
        assertEquals(str(R.string.temp_day_detail_max_tv) + "38.2" + str(R.string.temp_per),
                ((TextView) detail.findViewById(R.id.temp_day_detail_max_tv)).getText().toString());
        assertEquals(str(R.string.temp_day_detail_min_tv) + "36.5" + str(R.string.temp_per),
                ((TextView) detail.findViewById(R.id.temp_day_detail_min_tv)).getText().toString());
        // The detail is started again under a German default locale and must write 38.2 as 38,2.
        // The default is put back in finally, so later tests keep their locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            detail = start(TempDayDetailActivity.class, day);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(str(R.string.temp_day_detail_max_tv) + "38,2" + str(R.string.temp_per),
                ((TextView) detail.findViewById(R.id.temp_day_detail_max_tv)).getText().toString());
        controller.destroy();
    }

    @Test
    public void recordsTabReloadsAfterItsViewIsRebuilt() throws Exception {
        ActivityController<MainActivity> controller = showRecords(openMain());
        MainActivity main = controller.get();
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment records = fragments.findFragmentByTag("tab1");
        // Detaching and attaching the records fragment rebuilds its view.
        fragments.beginTransaction().detach(records).commitNow();
        fragments.beginTransaction().attach(records).commitNow();
        store(MAC, month, "031200", "37.6");
        // A reading stored afterwards must appear once an int[] event holding 12 is posted, so the
        // rebuilt view still receives the event and reloads.
        EventBus.getDefault().post(new int[]{12});
        idle();
        assertEquals("37.6", value(main, 2));
        controller.destroy();
    }

    @Test
    public void monthsStepBackAcrossYearEndAndLeapFebruary() throws Exception {
        ActivityController<MainActivity> controller = showRecords(openMain());
        MainActivity main = controller.get();
        int year = Integer.parseInt(month.substring(0, 4));
        // One step back per month so far reaches December of last year: from March, three taps
        // land on December with 31 days.
        for (int m = Integer.parseInt(month.substring(5)); m > 0; m--) {
            tap(main, R.id.record_left_del);
        }
        assertEquals((year - 1) + "-12", shownMonth(main));
        assertEquals(31, rows(main));
        // Steps back until a February of a year divisible by 4, which must have 29 days. Three
        // more steps reach November, which has 30 days.
        while (!shownMonth(main).endsWith("-02") || Integer.parseInt(shownMonth(main).substring(0, 4)) % 4 != 0) {
            tap(main, R.id.record_left_del);
        }
        assertEquals(29, rows(main));
        tap(main, R.id.record_left_del);
        tap(main, R.id.record_left_del);
        tap(main, R.id.record_left_del);
        assertEquals(30, rows(main));
        controller.destroy();
    }

    private void storePlace(String address, String time, String place, double lat, double lng) {
        LocationInfo info = new LocationInfo();
        info.setTime_info(time);
        info.setLocation_info(place);
        info.setLatitude(String.valueOf(lat));
        info.setLongitude(String.valueOf(lng));
        info.setDevAddress(address);
        SQLiteDatabase db = SQLWork.getInstance(app).getConnection();
        SQLWork.getInstance(app).insertLocationInfo(info, db);
        db.close();
    }

    private int storedPlaces(String address) {
        SQLiteDatabase db = SQLWork.getInstance(app).getConnection();
        int n = SQLWork.getInstance(app).queryAllDisLocationInfos(address, db).size();
        db.close();
        return n;
    }

    /** Drags the row leftwards with real touches, then taps the menu item it revealed. */
    private static void swipeAndTap(ListView list, int position, int item) {
        // List children are numbered from the first visible row, so the adapter position is
        // shifted by it.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 250, a move to 150 and up at 60 over 60 ms make a 190 px leftward drag along
        // the row's vertical centre.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 60, y, 0));
        idle();
        // The revealed menu is the row's second child. The tests use item 0 to open the detail and
        // item 1 to delete.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertTrue(menu.isShown());
        // performClick returns true only when a click listener ran, so a menu item without one
        // fails here.
        assertTrue(menu.getChildAt(item).performClick());
        idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks only in the object's own class, not in its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String rowText(ListView list, int position, int id) {
        // Uses the child index directly, which matches the adapter position only while the list is
        // scrolled to the top.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void disconnectionRecordsOpenDeleteOneAndDeleteAll() throws Exception {
        SharedPreferencesUtil.saveData(app, "deviceMac", MAC);
        storePlace(MAC, "2026-03-01 08:00:00", "1 Test Road, Beijing", 39.91, 116.41);
        storePlace(MAC, "2026-03-02 09:30:00", "", 39.95, 116.35);
        storePlace(MAC, "2026-03-03 18:15:00", "5 Lake Street, Beijing", 39.80, 116.50);
        storePlace("11:22:33:44:55:66", "2026-03-04 10:00:00", "Elsewhere", 30.0, 120.0);
        DisconnRecordsActivity records = start(DisconnRecordsActivity.class);
        ListView list = records.findViewById(R.id.dis_record_swipemenulisstview);
        // Three of the four stored places belong to MAC; the other device's place is left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2026-03-01 08:00:00", rowText(list, 0, R.id.dis_rec_item_time));
        // The record with an empty place shows the no-address text.
        assertEquals(str(R.string.dis_record_rva_no_address), rowText(list, 1, R.id.dis_rec_item_location));

        // Opening the third record centres the detail map on its coordinates and draws two
        // overlays. The info window shows its time and place, a line apart.
        swipeAndTap(list, 2, 0);
        DisconnRecordDetailActivity detail = start(DisconnRecordDetailActivity.class, nextStarted(records));
        Object map = ((MapView) detail.findViewById(R.id.dis_record_detail_map)).getMap();
        LatLng centre = (LatLng) field(map, "center");
        assertEquals(39.80, centre.latitude, 1e-9);
        assertEquals(116.50, centre.longitude, 1e-9);
        assertEquals(2, ((List<?>) field(map, "overlays")).size());
        TextView label = (TextView) field(field(map, "infoWindow"), "view");
        assertEquals("2026-03-03 18:15:00\n5 Lake Street, Beijing", label.getText().toString());

        // Deleting the second record removes it from both the list and the database, and the third
        // row moves up.
        swipeAndTap(list, 1, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2026-03-03 18:15:00", rowText(list, 1, R.id.dis_rec_item_time));
        assertEquals(2, storedPlaces(MAC));

        // Delete all asks first. Confirming empties the list and removes only MAC's records,
        // leaving the other device's.
        records.findViewById(R.id.rightText).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.if_delete_hint), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, storedPlaces(MAC));
        assertEquals(1, storedPlaces("11:22:33:44:55:66"));
    }

    @Test
    public void disconnectionRecordsOpenEmptyBeforeAnyDeviceConnected() {
        // With no deviceMac saved, even an existing record for another device is not listed.
        storePlace("11:22:33:44:55:66", "2026-03-04 10:00:00", "Elsewhere", 30.0, 120.0);
        DisconnRecordsActivity records = start(DisconnRecordsActivity.class);
        ListView list = records.findViewById(R.id.dis_record_swipemenulisstview);
        assertEquals(0, list.getAdapter().getCount());
    }
}
