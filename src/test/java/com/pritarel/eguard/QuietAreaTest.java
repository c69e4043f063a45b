/*
 * Robolectric tests of the area screens. AreaSwitchSetActivity lists saved areas and holds the
 * on/off switch. AreaSetActivity picks a centre from a location fix, a map tap or a place search,
 * sets a radius with a seek bar and saves a named area. Helpers read the saved rows back from
 * SQLWork's database and read the drawn circle's centre and radius from the map object by
 * reflection. PlacesShadow answers place searches from a list that each test fills before
 * searching.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.pritarel.eguard.activity.AreaSetActivity;
import com.pritarel.eguard.activity.AreaSwitchSetActivity;
import com.pritarel.eguard.bean.DndAreaInfo;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.Util;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class QuietAreaTest extends AppTestBase {

    /**
     * Opens a connection for one query and closes it before returning the stored areas.
     */
    private List<DndAreaInfo> areas() {
        SQLiteDatabase db = SQLWork.getInstance(app).getConnection();
        List<DndAreaInfo> list = SQLWork.getInstance(app).queryAllDndAreaInfos(db);
        db.close();
        return list;
    }

    /**
     * Reads a possibly private field by name, looking in the object's class and then in each
     * superclass in turn until one declares it.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    /** The area circle the map shows. */
    private static Object circle(AreaSetActivity set) throws Exception {
        // Returns the options of the first map overlay whose options are CircleOptions, skipping
        // every other overlay.
        Object map = ((MapView) set.findViewById(R.id.area_set_map)).getMap();
        for (Object overlay : (List<?>) field(map, "overlays")) {
            if (field(overlay, "options") instanceof CircleOptions) {
                return field(overlay, "options");
            }
        }
        throw new AssertionError("no circle on the map");
    }

    /**
     * Sends a down and an up at the same point 50 ms apart as one short tap, then lets queued work
     * run.
     */
    private static void touch(MapView map, float x, float y) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void search(AreaSetActivity set, String text) {
        EditText search = set.findViewById(R.id.area_set_search_palce_et);
        // Focus is set both on the view and in the activity's shadow, so code that reads the
        // current focus sees the search box.
        search.requestFocus();
        shadowOf(set).setCurrentFocus(search);
        search.setText(text);
        // Sending the search action runs the same path as the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Reads the text of the list child at that position, assuming the child is a TextView.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getChildAt(position)).getText().toString();
    }

    @Test
    public void switchOnAndAreaAddedByMapTap() throws Exception {
        ActivityController<AreaSwitchSetActivity> controller = Robolectric.buildActivity(AreaSwitchSetActivity.class).setup();
        idle();
        AreaSwitchSetActivity switchSet = controller.get();
        tap(switchSet.findViewById(R.id.add_area_tv));
        // Tapping add launches an intent, and AreaSetActivity is started from that intent.
        AreaSetActivity set = start(AreaSetActivity.class, nextStarted(switchSet));
        // With no area yet, the circle starts on the location fix LAT, LNG.
        LatLng fix = (LatLng) field(circle(set), "center");
        assertEquals(LAT, fix.latitude, 1e-9);
        assertEquals(LNG, fix.longitude, 1e-9);

        MapView map = set.findViewById(R.id.area_set_map);
        // Tapping 60 px right of and 40 px above the map centre must move the centre north-east,
        // so both coordinates end up above the fix.
        touch(map, map.getWidth() / 2f + 60, map.getHeight() / 2f - 40);
        ((SeekBar) set.findViewById(R.id.area_set_seekBar)).setProgress(250);
        LatLng tapped = (LatLng) field(circle(set), "center");
        assertTrue(tapped.latitude > LAT && tapped.longitude > LNG);
        // The radius takes the seek bar progress unchanged, 250 here, and is saved as the text
        // 250.0.
        assertEquals(250, field(circle(set), "radius"));
        type(set, R.id.area_set_home_et, "Home");
        set.findViewById(R.id.rightText).performClick();
        idle();

        assertTrue(set.isFinishing());
        DndAreaInfo saved = areas().get(0);
        assertEquals("Home", saved.getName());
        assertEquals("250.0", saved.getRange());
        assertEquals(tapped.latitude, Double.parseDouble(saved.getLantitude()), 1e-9);
        assertEquals(tapped.longitude, Double.parseDouble(saved.getLongitude()), 1e-9);
        ListView list = switchSet.findViewById(R.id.area_switch_list);
        // Position 1 of the list holds the first saved area's name.
        assertEquals("Home", row(list, 1));

        CheckBox onOff = switchSet.findViewById(R.id.area_switch_on_off);
        // The switch starts off. One click turns it on, and leaving by the back image stores 1
        // under Tracker_set_areaOpenClose.
        assertFalse(onOff.isChecked());
        onOff.performClick();
        tap(switchSet.findViewById(R.id.leftImage));
        assertTrue(switchSet.isFinishing());
        assertEquals(1, app.getSharedPreferences(Util.APP_MAIN, 0).getInt("Tracker_set_areaOpenClose", 0));
        controller.destroy();
    }

    @Test
    public void searchedPlaceBecomesTheAreaAndEmptyAnswersAreRefused() throws Exception {
        PlacesShadow.PLACES.add(place("National Museum", "Beijing", 39.905, 116.397));
        AreaSetActivity set = start(AreaSetActivity.class);
        // A search with no matching place shows the no-result toast.
        search(set, "Unknown Zoo");
        assertEquals(str(R.string.area_set_no_result), ShadowToast.getTextOfLatestToast());

        search(set, "Museum");
        MapView map = set.findViewById(R.id.area_set_map);
        // After a successful search, tapping the map centre reports the place the search found.
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals("National Museum: National Museum, Beijing", ShadowToast.getTextOfLatestToast());
        // A match followed by a failed search leaves nothing to report, so the tap then gives the
        // not-found toast.
        search(set, "Museum");
        search(set, "Unknown Zoo");
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals(str(R.string.area_set_no_found), ShadowToast.getTextOfLatestToast());

        // Saving without a name is refused with a toast and stores nothing.
        set.findViewById(R.id.rightText).performClick();
        idle();
        assertEquals(str(R.string.area_set_please_set_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, areas().size());
        type(set, R.id.area_set_home_et, "Museum");
        set.findViewById(R.id.rightText).performClick();
        idle();
        DndAreaInfo saved = areas().get(0);
        assertEquals("Museum", saved.getName());
        // The saved centre is the searched place, and the untouched seek bar gives the range
        // 100.0.
        assertEquals(39.905, Double.parseDouble(saved.getLantitude()), 1e-9);
        assertEquals(116.397, Double.parseDouble(saved.getLongitude()), 1e-9);
        assertEquals("100.0", saved.getRange());
    }

    @Test
    public void savingBeforeAnyFixWaitsForACentre() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known location from either provider, the screen has no fix to centre on.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        AreaSetActivity set = start(AreaSetActivity.class);
        type(set, R.id.area_set_home_et, "Home");
        set.findViewById(R.id.rightText).performClick();
        idle();
        // Saving then asks for location service and keeps the screen open. A map tap supplies a
        // centre, and the next save goes through.
        assertEquals(str(R.string.open_location_service), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        MapView map = set.findViewById(R.id.area_set_map);
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f);
        set.findViewById(R.id.rightText).performClick();
        idle();
        assertEquals("Home", areas().get(0).getName());
    }

    @Test
    public void areaEditedFromTheListIsUpdated() throws Exception {
        SQLiteDatabase db = SQLWork.getInstance(app).getConnection();
        // One stored area, so the list shows it, and a click on its row opens it for editing.
        SQLWork.getInstance(app).insertDndAreaInfo(new DndAreaInfo("39.0", "116.0", "300.0", "Office"), db);
        db.close();
        ActivityController<AreaSwitchSetActivity> controller = Robolectric.buildActivity(AreaSwitchSetActivity.class).setup();
        idle();
        AreaSwitchSetActivity switchSet = controller.get();
        ListView list = switchSet.findViewById(R.id.area_switch_list);
        assertEquals("Office", row(list, 1));
        // Clicks on positions 0 and 2, around the area's row, start no activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(null, shadowOf(switchSet).getNextStartedActivity());
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The editor opens with the stored name, radius 300 and centre latitude 39.0.
        AreaSetActivity set = start(AreaSetActivity.class, nextStarted(switchSet));
        assertEquals("Office", ((TextView) set.findViewById(R.id.area_set_home_et)).getText().toString());
        assertEquals(300, field(circle(set), "radius"));
        assertEquals(39.0, ((LatLng) field(circle(set), "center")).latitude, 1e-9);

        ((SeekBar) set.findViewById(R.id.area_set_seekBar)).setProgress(500);
        PlacesShadow.PLACES.add(place("National Museum", "Beijing", 39.905, 116.397));
        search(set, "Museum");
        MapView map = set.findViewById(R.id.area_set_map);
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f);
        type(set, R.id.area_set_home_et, "New office");
        set.findViewById(R.id.rightText).performClick();
        idle();
        List<DndAreaInfo> saved = areas();
        // There is still one row: editing replaces the stored area, with the new name, the seek
        // bar's 500 and the searched place's latitude.
        assertEquals(1, saved.size());
        assertEquals("New office", saved.get(0).getName());
        assertEquals("500.0", saved.get(0).getRange());
        assertEquals(39.905, Double.parseDouble(saved.get(0).getLantitude()), 1e-9);
        // The list back on AreaSwitchSetActivity already shows the new name.
        assertEquals("New office", row(list, 1));
        controller.destroy();
    }
}
