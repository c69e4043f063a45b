/*
 * Edits the tracker's settings: name, head picture, app sound and vibration switches, no-disturb
 * start and end times, and the no-disturb-area state. initView loads saved values from the
 * Util.APP_MAIN preferences into fields, and initData copies them into the widgets. Later edits
 * change only the fields until the header's save button is confirmed. Saving writes the
 * preferences, inserts or updates the UserInfo row for the "connectedMac" address, posts EventBus
 * events and closes the page. The activity is registered with EventBus from initView until
 * onDestroy, and meanwhile refreshes the area label when NO_DIS_AREA_UPDATE is posted.
 */
package com.pritarel.eguard.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.common.SwitchCheckBox;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.ChooseDialog;
import com.pritarel.eguard.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description :追踪器设置页面
 */
public class TrackerSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * String event that makes onEventMainThread reload the no-disturb-area flag.
     */
    public static String NO_DIS_AREA_UPDATE = "com.pritarel.eguard.activity.TrackerSetActivity";
    @ViewInject(R.id.tracker_set_head_img)
    private ImageView headImage;
    @ViewInject(R.id.tracker_set_head_name_et)
    private EditText tracker_set_head_name_et;
    @ViewInject(R.id.tracker_app_sound_scb)
    private SwitchCheckBox tracker_app_sound_scb;
    @ViewInject(R.id.tracker_app_verib_scb)
    private SwitchCheckBox tracker_app_verib_scb;
    @ViewInject(R.id.tracker_set_time_start)
    private TextView tracker_set_time_start_tv;
    @ViewInject(R.id.tracker_set_time_end)
    private TextView tracker_set_time_end_tv;
    @ViewInject(R.id.tracker_no_dis_area_tv)
    private TextView tracker_no_dis_area_tv;
    private Bitmap bitmap;
    private Uri uri;

    private int appSound;
    private int appVibra;
    private String areaOpenClose;
    private String startTime;
    private String endTime;
    /**
     * These two values serve both as the dialog ids passed to showDialog and as the values of
     * timerStartEndId.
     */
    private static final int Tracker_set_time_start = 0; //免打扰开始时间
    private static final int Tracker_set_time_end = 1;   //免打扰结束时间
    /**
     * Which time the picker is editing; it is set before showDialog so mTimeSetListener writes the
     * matching field.
     */
    private int timerStartEndId;//用于确定

    private String careName; //宝贝名称
    private String uriStr;
    private ChooseDialog mDialog;

    private SharedPreferences sp;
    /**
     * Scratch values filled while parsing a stored time in onCreateDialog.
     */
    private int hour, minute;
    private String m_str_OK;
    private String m_str_CANCEL;
    private DecimalFormat df;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_set);
        m_str_OK = getString(R.string.ok);
        m_str_CANCEL = getString(R.string.cancel);
        // The save listener runs only on a click, after x.view().inject below has filled the
        // widget fields it reads.
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.setting_tracker_set_tv), 0, getString(R.string.save), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TrackerSetActivity.this);
                String str = getString(R.string.save_hint);
                builder.setTitle(str);
                builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = tracker_set_head_name_et.getText().toString().trim();
                        // An empty or blank entry keeps the previous careName.
                        careName = newName.equals("") ? careName : newName;
                        if (tracker_app_sound_scb.isChecked()) {
                            appSound = 1;
                        } else {
                            appSound = 0;
                        }
                        if (tracker_app_verib_scb.isChecked()) {
                            appVibra = 1;
                        } else {
                            appVibra = 0;
                        }
                        SharedPreferences.Editor edit = sp.edit();
                        // Switch states are stored as 1 for on and 0 for off, and no chosen
                        // picture is stored as an empty string.
                        edit.putString("Tracker_set_head_uri", uri == null ? "" : uri.toString())
                                .putInt("Tracker_set_appSound", appSound).putInt("Tracker_set_appVibra", appVibra)
                                .putString("Tracker_set_dev_name", careName)
                                .putString("Tracker_set_time_start",
                                        startTime).putString("Tracker_set_time_end", endTime).apply();
                        int[] remind = {4, 1};
                        EventBus.getDefault().post(remind);
                        showToast(getString(R.string.save_success));

                        String address = sp.getString("connectedMac", "");
                        SQLWork sqlWork = SQLWork.getInstance(TrackerSetActivity.this);
                        SQLiteDatabase database = sqlWork.getConnection();
                        // Whether a row already exists for this address decides between insert and
                        // update; both write the same picture string, name and address.
                        UserInfo storedUserInfo = sqlWork.queryUserInfoByAddress(address, database);
                        if (storedUserInfo == null) {
                            UserInfo userInfo = new UserInfo(uri == null ? null : uri.toString(), careName, address);
                            sqlWork.insertUserInfo(userInfo, database);
                        } else {
                            UserInfo userInfo = new UserInfo(uri == null ? null : uri.toString(), careName, address);
                            sqlWork.updateUserInfo(userInfo, database);
                        }
                        if (database != null)
                            database.close();

                        sp.edit().putString("Tracker_set_head_uri", uri == null ? "" : uri.toString()).commit();
                        // The title key and the new name travel together as one String[] event.
                        EventBus.getDefault().post(new String[]{"com.pritarel.eguard.fragment.TempFragment.settitlename", careName});
                        EventBus.getDefault().post(new int[]{5});
                        finish();
                    }
                });
                builder.setNegativeButton(m_str_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.show();
            }
        });
        x.view().inject(this);
        initView();
        initData();

    }

    private void initView() {
        EventBus.getDefault().register(this);
        mDialog = new ChooseDialog(this);
        df = new DecimalFormat("00");
        sp = getSharedPreferences(Util.APP_MAIN, MODE_PRIVATE);
        // With nothing saved, sound and vibration default to on (1) and both times to "00:00".
        appSound = sp.getInt("Tracker_set_appSound", 1);
        appVibra = sp.getInt("Tracker_set_appVibra", 1);
        careName = sp.getString("Tracker_set_dev_name", Util.DEFAULT_DEVICE_NAME);
        uriStr = sp.getString("Tracker_set_head_uri", null);

        // The area flag is stored as an int, 0 for closed and anything else for open; only its
        // label text is kept here.
        int nodisturbarea = sp.getInt("Tracker_set_areaOpenClose", 0);
        if (nodisturbarea == 0) {
            areaOpenClose = getString(R.string.close);
        } else {
            areaOpenClose = getString(R.string.open);
        }

        startTime = sp.getString("Tracker_set_time_start", "00:00");
        endTime = sp.getString("Tracker_set_time_end", "00:00");
    }

    private void initData() {
        // An empty string, which save writes when there is no picture, counts as no picture.
        if (uriStr != null && !uriStr.equals("")) {
            uri = Uri.parse(uriStr);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, a sixteenth of the
            // pixels.
            bitmapOptions.inSampleSize = 4;
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
                } finally {
                    if (in != null)
                        in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If opening or decoding failed, bitmap is still null here and the image view is
            // cleared.
            headImage.setImageBitmap(bitmap);
        }

        tracker_set_head_name_et.setText(careName);
        // Only 0 and 1 set a switch; any other stored value leaves the switch as the layout left
        // it.
        switch (appSound) {
            case 0:
                tracker_app_sound_scb.setChecked(false);
                break;
            case 1:
                tracker_app_sound_scb.setChecked(true);
                break;
        }
        switch (appVibra) {
            case 0:
                tracker_app_verib_scb.setChecked(false);
                break;
            case 1:
                tracker_app_verib_scb.setChecked(true);
                break;
        }
        tracker_no_dis_area_tv.setText(areaOpenClose);
        tracker_set_time_start_tv.setText(startTime);
        tracker_set_time_end_tv.setText(endTime);
    }


    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                    switch (timerStartEndId) {
                        case Tracker_set_time_start:
                            // The "00" pattern pads both parts, so hour 7 and minute 5 become
                            // "07:05".
                            startTime = df.format(hourOfDay) + ":" + df.format(minuteOfHour);
                            tracker_set_time_start_tv.setText(startTime);
                            break;
                        case Tracker_set_time_end:
                            endTime = df.format(hourOfDay) + ":" + df.format(minuteOfHour);
                            tracker_set_time_end_tv.setText(endTime);
                            break;
                    }
                }
            };

    /**
     * showDialog calls this only the first time each id is shown and reuses the dialog after that,
     * so later openings start at the time parsed on that first call. The stored "HH:mm" text is
     * split into hour and minute, and false requests a 12-hour picker. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
            case Tracker_set_time_start:
                String[] start = startTime.split(":");
                hour = Integer.parseInt(start[0]);
                minute = Integer.parseInt(start[1]);
                d = new TimePickerDialog(this, mTimeSetListener, hour, minute, false);
                break;
            case Tracker_set_time_end:
                String[] end = endTime.split(":");
                hour = Integer.parseInt(end[0]);
                minute = Integer.parseInt(end[1]);
                d = new TimePickerDialog(this, mTimeSetListener, hour, minute, false);
                break;
        }
        return d;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or camera keeps the picture there was.
        if (requestCode == 0 || resultCode != RESULT_OK || data == null) {
            return;
        }
        uri = data.getData();
        // The picture is decoded at a quarter size, as in initData; if the open fails, the
        // previous bitmap stays.
        if (uri != null) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 4;
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
                } finally {
                    if (in != null)
                        in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        switch (requestCode) {
            case ChooseDialog.REQUEST_GALLERY:
                // The gallery case shows whatever was decoded, which is null if decoding failed.
                headImage.setImageBitmap(bitmap);
                if (uri != null) {
                } else {
                }
                break;
            case ChooseDialog.REQUEST_CAMERA:
                if (uri == null) {
                    // With no uri, the camera result holds only a small bitmap in the "data"
                    // extra, which is shown and then added to the media store so that save has a
                    // uri to keep.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.get("data");
                        headImage.setImageBitmap(bitmap);
                        // insertImage gives null when the store refuses the picture; it is then
                        // shown but not kept.
                        String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                                null, null);
                        uri = inserted == null ? null : Uri.parse(inserted);
                    } else {
                        Toast.makeText(getApplicationContext(), "err****", Toast.LENGTH_LONG).show();
                    }
                } else {
                    headImage.setImageBitmap(bitmap);
                }
                break;
        }
    }

    @Event({R.id.tracker_set_head_img, R.id.tracker_no_dis_area, R.id.tracker_set_time_start,
            R.id.tracker_set_time_end, R.id.leftImage})
    private void onTestClick(View v) {
        switch (v.getId()) {
            case R.id.tracker_set_head_img:
                // The chooser starts the gallery or the camera, and its result comes back in
                // onActivityResult.
                mDialog.popSelectDialog();
                break;
            case R.id.tracker_no_dis_area:
                // The area label on this page changes only when NO_DIS_AREA_UPDATE reaches
                // onEventMainThread.
                startActivity(new Intent(this, AreaSwitchSetActivity.class));
                break;
            case R.id.tracker_set_time_start:
                timerStartEndId = Tracker_set_time_start;
                showDialog(timerStartEndId);
                break;
            case R.id.tracker_set_time_end:
                timerStartEndId = Tracker_set_time_end;
                showDialog(timerStartEndId);
                break;
            case R.id.leftImage:
                onBackPressed();
                break;
        }
    }

    /**
     * EventBus delivers every posted String here on the main thread; only NO_DIS_AREA_UPDATE is
     * acted on, by re-reading the flag that initView read.
     */
    public void onEventMainThread(String event) {
        if (event.equals(NO_DIS_AREA_UPDATE)) {
            SharedPreferences sp = getSharedPreferences(Util.APP_MAIN, MODE_PRIVATE);
            int nodisturbarea = sp.getInt("Tracker_set_areaOpenClose", 0);
            if (nodisturbarea == 0) {
                areaOpenClose = getString(R.string.close);
            } else {
                areaOpenClose = getString(R.string.open);
            }
            tracker_no_dis_area_tv.setText(areaOpenClose);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register call in initView, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
