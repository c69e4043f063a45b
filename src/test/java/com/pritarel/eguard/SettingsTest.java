/*
 * Drives the two settings screens the way a user would. On ModeSetActivity, temperature limits are
 * dialed in NumberPicker dialogs and saved to the APP_MAIN preferences. On TrackerSetActivity, the
 * name, sound, vibration, start and end times and head picture are saved both to preferences and
 * to the device row kept by SQLWork. Small helpers stand in for the user: pick fills a limit
 * dialog, setTime a time dialog, answer presses a button on the newest alert dialog, and
 * confirmSave saves and confirms. Tracker screens are opened only through openTrackerSet, so the
 * @After hook can destroy every one of them.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.ModeSetActivity;
import com.pritarel.eguard.activity.TrackerSetActivity;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.ChooseDialog;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {
    /**
     * The same MAC is used for the stored device row, deviceMac and connectedMac, so the screens
     * find that row.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:02";

    private final List<ActivityController<TrackerSetActivity>> trackerSets = new ArrayList<>();

    private TrackerSetActivity openTrackerSet() {
        trackerSets.add(Robolectric.buildActivity(TrackerSetActivity.class).setup());
        idle();
        return trackerSets.get(trackerSets.size() - 1).get();
    }

    @After
    public void closeTrackerSets() {
        for (ActivityController<TrackerSetActivity> controller : trackerSets) {
            controller.destroy();
        }
    }

    /**
     * The row is inserted with a null id, the given name and MAC. Each helper opens its own
     * connection and closes it before returning.
     */
    private void storeDevice(String name) {
        SQLiteDatabase db = SQLWork.getInstance(app).getConnection();
        SQLWork.getInstance(app).insertUserInfo(new UserInfo(null, name, MAC), db);
        db.close();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(Util.APP_MAIN, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This always acts on the newest alert dialog, so call it right after the dialog it is meant
     * for has appeared. The idle that follows lets the click's follow-up work run before the
     * asserts.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Opens the field's picker, dials sign, degrees and tenths, and confirms. */
    private static void pick(ModeSetActivity mode, int field, boolean minus, int degrees, int tenths) throws Exception {
        tap(mode.findViewById(field));
        // The dialog has three wheels: zero picks the sign (1 is minus), int_pic the whole degrees
        // and dis_pic the tenths. For example (false, 30, 5) dials 30.5.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.zero)).setValue(minus ? 1 : 0);
        ((NumberPicker) dialog.findViewById(R.id.int_pic)).setValue(degrees);
        ((NumberPicker) dialog.findViewById(R.id.dis_pic)).setValue(tenths);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void modeWithPickedLimitsIsSavedAndTempScreenFollows() throws Exception {
        // A device row plus deviceMac and deviceName are stored before MainActivity starts.
        // MainActivity stays alive while the mode is saved, so its temperature labels can be
        // checked afterwards.
        storeDevice("Baby");
        SharedPreferencesUtil.saveData(app, "deviceMac", MAC);
        SharedPreferencesUtil.saveData(app, "deviceName", "VSON#T1#0001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ModeSetActivity mode = start(ModeSetActivity.class);
        GridView grid = mode.findViewById(R.id.mode_gridview);
        // Picking grid position 2 makes the later save write minTemp2 and maxTemp2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        pick(mode, R.id.mode_min_et, false, 30, 5);
        pick(mode, R.id.mode_max_et, false, 38, 0);
        // rightText is the save action. It first asks with the save_hint dialog and writes nothing
        // until that dialog is confirmed.
        mode.findViewById(R.id.rightText).performClick();
        idle();
        assertEquals(str(R.string.save_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(AlertDialog.BUTTON_POSITIVE);

        assertTrue(mode.isFinishing());
        // The chosen grid position is stored as an int. The limits are stored as strings with one
        // decimal, so 38 and 0 tenths becomes "38.0".
        assertEquals(2, prefs().getInt("currentMode", -1));
        assertEquals("30.5", prefs().getString("minTemp2", null));
        assertEquals("38.0", prefs().getString("maxTemp2", null));
        // The main screen now shows the new limits with the temp_per suffix, plus the mode's name.
        assertEquals("38.0" + str(R.string.temp_per), text(main.get(), R.id.temp_max_tv));
        assertEquals("30.5" + str(R.string.temp_per), text(main.get(), R.id.temp_min_tv));
        assertEquals(Util.getModeSetTvByPosition(app, 2), text(main.get(), R.id.item_temp_title_device_mode));
        main.destroy();
    }

    @Test
    public void modeSetRefusesBadLimitsAndAsksBeforeLeaving() throws Exception {
        ModeSetActivity mode = start(ModeSetActivity.class);
        String min = text(mode, R.id.mode_min_et);
        // -40.5 lies below -40. The picker refuses it with the mode_set_tmp_range toast and the
        // field keeps its earlier text.
        pick(mode, R.id.mode_min_et, true, 40, 5);
        assertEquals(str(R.string.mode_set_tmp_range), ShadowToast.getTextOfLatestToast());
        assertEquals(min, text(mode, R.id.mode_min_et));

        // 39.0 and 38.0 are each in range, but min exceeds max. This is caught only on save: an
        // error toast appears, the screen stays open, and neither currentMode nor minTemp0 is
        // written.
        pick(mode, R.id.mode_min_et, false, 39, 0);
        pick(mode, R.id.mode_max_et, false, 38, 0);
        mode.findViewById(R.id.rightText).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.mode_set_max_min_error), ShadowToast.getTextOfLatestToast());
        assertFalse(mode.isFinishing());
        assertFalse(prefs().contains("currentMode") || prefs().contains("minTemp0"));

        // Going back with unsaved changes asks whether to save. Choosing yes runs the same check,
        // so the same error appears and the screen stays open.
        tap(mode.findViewById(R.id.leftImage));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.mode_set_max_min_error), ShadowToast.getTextOfLatestToast());
        assertFalse(mode.isFinishing());
        // Asking a second time and answering no drops the changes and finishes, still without
        // writing minTemp0.
        tap(mode.findViewById(R.id.leftImage));
        assertEquals(str(R.string.if_save_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(mode.isFinishing());
        assertFalse(prefs().contains("minTemp0"));
    }

    @Test
    public void pickerKeepsThePositiveSignOfALimitBelowOne() throws Exception {
        // With a stored 0.5 the whole-degree wheel shows 0. Confirming the picker unchanged must
        // still give "0.5" with the plus sign.
        prefs().edit().putString("minTemp0", "0.5").commit();
        ModeSetActivity mode = start(ModeSetActivity.class);
        tap(mode.findViewById(R.id.mode_min_et));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0.5", text(mode, R.id.mode_min_et));
    }

    private static void setTime(TrackerSetActivity set, int field, int hour, int minute) throws Exception {
        tap(set.findViewById(field));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The field shows HH:mm with zero padding, so 7 and 5 display as "07:05".
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns every device row, read through a fresh connection that is closed before returning.
     */
    private List<UserInfo> devices() {
        SQLiteDatabase db = SQLWork.getInstance(app).getConnection();
        List<UserInfo> list = SQLWork.getInstance(app).queryAllUserInfos(db);
        db.close();
        return list;
    }

    private void confirmSave(TrackerSetActivity set) {
        set.findViewById(R.id.rightText).performClick();
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void trackerSettingsAndPictureAreSavedToPrefsAndDeviceRow() throws Exception {
        // connectedMac must be set before the screen opens; it picks the device row that saving
        // updates.
        prefs().edit().putString("connectedMac", MAC).commit();
        File picture = new File(app.getCacheDir(), "head.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 40x40 PNG in the cache directory is needed so the gallery Uri decodes to a
        // BitmapDrawable.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Uri uri = Uri.fromFile(picture);

        TrackerSetActivity set = openTrackerSet();
        type(set, R.id.tracker_set_head_name_et, "Baby");
        // Tapping turns sound off. Both switches are stored as ints, so sound becomes 0 while the
        // untouched vibration stays 1.
        set.findViewById(R.id.tracker_app_sound_scb).performClick();
        setTime(set, R.id.tracker_set_time_start, 22, 30);
        setTime(set, R.id.tracker_set_time_end, 7, 5);
        assertEquals("22:30", text(set, R.id.tracker_set_time_start));
        assertEquals("07:05", text(set, R.id.tracker_set_time_end));

        ImageView head = set.findViewById(R.id.tracker_set_head_img);
        Drawable before = head.getDrawable();
        // In the chooser, item 0 is the gallery (ACTION_PICK with REQUEST_GALLERY) and item 1 is
        // the camera.
        tap(head);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(ChooseDialog.REQUEST_GALLERY, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Returning the file Uri replaces the head picture with a new BitmapDrawable.
        shadowOf(set).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(head.getDrawable() instanceof BitmapDrawable);
        assertNotSame(before, head.getDrawable());

        // One confirmed save shows save_success, finishes, and writes both the preferences and the
        // device row. The Uri string is stored as Tracker_set_head_uri and as the row's imgUrl.
        confirmSave(set);
        assertEquals(str(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals("Baby", prefs().getString("Tracker_set_dev_name", null));
        assertEquals(0, prefs().getInt("Tracker_set_appSound", -1));
        assertEquals(1, prefs().getInt("Tracker_set_appVibra", -1));
        assertEquals("22:30", prefs().getString("Tracker_set_time_start", null));
        assertEquals("07:05", prefs().getString("Tracker_set_time_end", null));
        assertEquals(uri.toString(), prefs().getString("Tracker_set_head_uri", null));
        UserInfo device = devices().get(0);
        assertEquals("Baby", device.getName());
        assertEquals(MAC, device.getAddress());
        assertEquals(uri.toString(), device.getImgUrl());

        // A new screen reads its fields back from the saved preferences.
        TrackerSetActivity again = openTrackerSet();
        assertEquals("Baby", text(again, R.id.tracker_set_head_name_et));
        assertFalse(((CheckBox) again.findViewById(R.id.tracker_app_sound_scb)).isChecked());
        assertEquals("22:30", text(again, R.id.tracker_set_time_start));
    }

    @Test
    public void cameraPictureTheMediaStoreRefusesIsShownButNotSaved() throws Exception {
        TrackerSetActivity set = openTrackerSet();
        // Item 1 opens the camera. The photo comes back as a Bitmap in the "data" extra.
        tap(set.findViewById(R.id.tracker_set_head_img));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(ChooseDialog.REQUEST_CAMERA, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shadowOf(set).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The returned bitmap is shown as it is.
        assertEquals(photo, ((BitmapDrawable) ((ImageView) set.findViewById(R.id.tracker_set_head_img)).getDrawable()).getBitmap());
        confirmSave(set);
        // With no Uri to store, the head uri is saved as the empty string.
        assertEquals("", prefs().getString("Tracker_set_head_uri", null));
    }

    @Test
    public void blankNameKeepsTheOldOneAndSavingAgainUpdatesTheRow() throws Exception {
        // The stored name is the fallback. A name made only of spaces counts as blank, so "Baby"
        // stays.
        prefs().edit().putString("connectedMac", MAC).putString("Tracker_set_dev_name", "Baby").commit();
        storeDevice("Baby");
        TrackerSetActivity set = openTrackerSet();
        type(set, R.id.tracker_set_head_name_et, "  ");
        // Vibration starts on, so this tap stores 0.
        set.findViewById(R.id.tracker_app_verib_scb).performClick();
        confirmSave(set);
        assertEquals("Baby", prefs().getString("Tracker_set_dev_name", null));
        assertEquals(0, prefs().getInt("Tracker_set_appVibra", -1));
        // Saving for a MAC that already has a row updates that row, so there is still exactly one.
        assertEquals(1, devices().size());
        assertEquals("Baby", devices().get(0).getName());
    }
}
