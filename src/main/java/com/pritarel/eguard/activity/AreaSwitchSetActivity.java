/*
 * Lists the saved areas from SQLWork in a ListView with a header and footer row, and holds an
 * on/off switch stored in SharedPreferences. Tapping an area opens AreaSetActivity with that
 * area's values and id, so it can be edited. The add view opens AreaSetActivity empty, so a new
 * area can be created. The activity stays registered on EventBus and reloads the list when
 * AreaSetActivity posts AREA_UPDATE. Leaving with back saves the switch state and posts
 * NO_DIS_AREA_UPDATE.
 */
package com.pritarel.eguard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.adapter.AreaSwitchListBaseAdapter;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.bean.DndAreaInfo;
import com.pritarel.eguard.common.SwitchCheckBox;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AreaSwitchSetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.area_switch_list)
    private ListView area_switch_list;
    @ViewInject(R.id.area_switch_on_off)
    private SwitchCheckBox area_switch_on_off;
    /**
     * The adapter holds this same list instance, so initData clears and refills it in place rather
     * than replacing it.
     */
    private List<DndAreaInfo> dndAreaInfoLists;
    private AreaSwitchListBaseAdapter dndAreaInfoAdapter;
    /**
     * This is both the event string posted by AreaSetActivity and the value onEventMainThread
     * checks for with equals.
     */
    public static String AREA_UPDATE = "com.pritarel.eguard.activity.AreaSwitchSetActivity";
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_switch_set);
        setHeadView(R.drawable.common_return_button, "", getString(R.string.area_switch_title), 0, "", null, null);
        x.view().inject(this);
        // Registered here and unregistered in onDestroy; while registered, EventBus delivers
        // posted Strings to onEventMainThread.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        sp = getSharedPreferences(Util.APP_MAIN, Activity.MODE_PRIVATE);
        View listFooterView = LayoutInflater.from(this).inflate(R.layout.item_area_footer, null);
        // Injecting the header and footer lets @Event handlers for views inside them, such as
        // R.id.add_area_tv, reach onTestClick.
        x.view().inject(this, listFooterView);
        View listHeaderView = LayoutInflater.from(this).inflate(R.layout.item_area_header, null);
        x.view().inject(this, listHeaderView);
        area_switch_list.addHeaderView(listHeaderView);
        area_switch_list.addFooterView(listFooterView);
        // The stored 0 means off; any other value turns the switch on. The default is off when
        // nothing has been saved yet.
        int isOpen = sp.getInt("Tracker_set_areaOpenClose", 0);
        if (isOpen == 0) {
            area_switch_on_off.setChecked(false);
        } else {
            area_switch_on_off.setChecked(true);
        }
        dndAreaInfoLists = new ArrayList<>();
        dndAreaInfoAdapter = new AreaSwitchListBaseAdapter(dndAreaInfoLists, this);
        area_switch_list.setAdapter(dndAreaInfoAdapter);
        area_switch_list.setOnItemClickListener(this);
    }

    private void initData() {
        dndAreaInfoLists.clear();
        SQLWork sqlWork = SQLWork.getInstance(this);
        SQLiteDatabase db = sqlWork.getConnection();
        // Every stored area is read on each call, and the connection is closed before the adapter
        // is refreshed.
        dndAreaInfoLists.addAll(sqlWork.queryAllDndAreaInfos(db));
        if (db != null)
            db.close();
        dndAreaInfoAdapter.notifyDataSetChanged();
    }


    @Event(value = {R.id.leftImage, R.id.add_area_tv})
    private void onTestClick(View view) {
        switch (view.getId()) {
            case R.id.leftImage:
                onBackPressed();
                break;
            case R.id.add_area_tv:
                startActivity(new Intent(this, AreaSetActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header and footer rows hold no area; subtracting one skips the header row.
        if (position < 1 || position > dndAreaInfoLists.size()) {
            return;
        }
        DndAreaInfo dndAreaInfo = dndAreaInfoLists.get(position - 1);
        Intent intent = new Intent(AreaSwitchSetActivity.this, AreaSetActivity.class);
        intent.putExtra("lantitude", dndAreaInfo.getLantitude());
        intent.putExtra("longitude", dndAreaInfo.getLongitude());
        intent.putExtra("range", dndAreaInfo.getRange());
        intent.putExtra("name", dndAreaInfo.getName());
        // A non-negative id makes AreaSetActivity update this row instead of inserting a new one.
        intent.putExtra("id", dndAreaInfo.getId());
        startActivity(intent);
    }

    public void onEventMainThread(String areaUpate) {
        // Any String event reaches this method, but only AREA_UPDATE triggers a reload.
        if (areaUpate.equals(AREA_UPDATE)) {
            initData();
        }
    }

    @Override
    public void onBackPressed() {
        // The switch is saved only here, that is, through the header back image or the system back
        // key. commit writes synchronously, so the value is stored before NO_DIS_AREA_UPDATE is
        // posted.
        if (area_switch_on_off.isChecked()) {
            sp.edit().putInt("Tracker_set_areaOpenClose", 1).commit();
        } else {
            sp.edit().putInt("Tracker_set_areaOpenClose", 0).commit();
        }
        EventBus.getDefault().post(TrackerSetActivity.NO_DIS_AREA_UPDATE);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
