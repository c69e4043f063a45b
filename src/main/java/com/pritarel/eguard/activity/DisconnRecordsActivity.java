/*
 * Shows the disconnection location records stored for the device whose MAC is saved under
 * "deviceMac", in a swipe-menu list. On start, the records are read from SQLWork into
 * locationInfos, and that list backs DisRecordBaseAdapter. Tapping a row or its "open" swipe item
 * opens DisconnRecordDetailActivity with the record's coordinates and text. The "delete" swipe
 * item removes one record, and the header delete button removes all of them after a confirm
 * dialog. Every database step gets a connection from SQLWork and closes it as soon as the call
 * returns, so no connection is held between actions.
 */
package com.pritarel.eguard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritarel.eguard.R;
import com.pritarel.eguard.adapter.DisRecordBaseAdapter;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.bean.LocationInfo;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 断开连接记录列表
 */
public class DisconnRecordsActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
    /**
     * Filled by x.view().inject(this) in onCreate, so it stays null until then and initView must
     * run after the injection.
     */
    @ViewInject(R.id.dis_record_swipemenulisstview)
    private SwipeMenuListView swipeMenuListView;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private ArrayList<LocationInfo> locationInfos;
    private DisRecordBaseAdapter disRecordBaseAdapter;
    //确定
    private String m_str_OK;
    //取消
    private String m_str_CANCEL;
    //设备地址
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconn_records);
        x.view().inject(this);
        // The header's right-hand delete text gets a listener that asks for confirmation before
        // removing every record of the current device.
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.dis_rec_title), 0, getResources().getString(R.string.delete), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_str_OK = getString(R.string.ok);
                m_str_CANCEL = getString(R.string.cancel);
                AlertDialog.Builder builder = new AlertDialog.Builder(DisconnRecordsActivity.this);
                String str = getString(R.string.if_delete_hint);
                builder.setTitle(str);
                builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The in-memory list is cleared before the database delete, so the screen
                        // empties even if the deletion below affects no rows.
                        locationInfos.clear();
                        SQLWork sql = SQLWork.getInstance(DisconnRecordsActivity.this);
                        SQLiteDatabase database = sql.getConnection();
                        // Removes all stored disconnection records for the address read in
                        // initView, not only the ones currently shown.
                        sql.deleteAllLocationInfo(address, database);
                        if (database != null) {
                            database.close();
                        }
                        disRecordBaseAdapter.notifyDataSetChanged();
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
        initView();
        initData();
    }

    private void initView() {
        locationInfos = new ArrayList<>();
        try {
            // If reading the preference throws, address stays null and that null is passed to the
            // query below.
            address = (String) SharedPreferencesUtil.getData(this, "deviceMac", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLWork sql = SQLWork.getInstance(this);
        SQLiteDatabase database = sql.getConnection();
        // Loads every stored disconnection record for this device in one query, before the adapter
        // is attached, so the first draw already has the data.
        locationInfos.addAll(sql.queryAllDisLocationInfos(address, database));
        if (database != null) {
            database.close();
        }
        //创建删除菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Items are added in order, so the grey "open" item is menu index 0 and the red delete
            // icon is index 1, which matches the cases in onMenuItemClick; both are 90 dp wide,
            // converted to pixels by Util.dip2px.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // set item width
                openItem.setWidth(Util.dip2px(DisconnRecordsActivity.this, 90f));
                // set item title
                openItem.setTitle(getString(R.string.open_item));
                // set item title fontsize
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(Util.dip2px(DisconnRecordsActivity.this, 90f));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        swipeMenuListView.setMenuCreator(creator);
        disRecordBaseAdapter = new DisRecordBaseAdapter(locationInfos, this);
        swipeMenuListView.setAdapter(disRecordBaseAdapter);
        swipeMenuListView.setOnItemClickListener(this);
        swipeMenuListView.setOnMenuItemClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into locationInfos, the list the adapter displays.
        LocationInfo locationInfo = locationInfos.get(position);
        Intent intent = new Intent(this, DisconnRecordDetailActivity.class);
        // The detail screen reads these exact keys, including the spelling "lantitude"; "name"
        // joins the time and location text with a newline.
        intent.putExtra("lantitude", locationInfo.getLatitude());
        intent.putExtra("longitude", locationInfo.getLongitude());
        intent.putExtra("name", locationInfo.getTime_info() + "\n" + locationInfo.getLocation_info());
        startActivity(intent);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
        // Fetched before the switch so the delete branch has the record to pass to
        // deleteLocationInfo.
        LocationInfo item = locationInfos.get(position);
        switch (index) {
            case 0:
                LocationInfo locationInfo = locationInfos.get(position);
                Intent intent = new Intent(this, DisconnRecordDetailActivity.class);
                intent.putExtra("lantitude", locationInfo.getLatitude());
                intent.putExtra("longitude", locationInfo.getLongitude());
                intent.putExtra("name", locationInfo.getTime_info() + "\n" + locationInfo.getLocation_info());
                startActivity(intent);
                break;
            case 1:
                SQLWork sql = SQLWork.getInstance(this);
                SQLiteDatabase database = sql.getConnection();
                // The row is deleted from the database first, then removed from the list by
                // position, which shifts every later row up by one.
                sql.deleteLocationInfo(item, database);
                if (database != null) {
                    database.close();
                }
                locationInfos.remove(position);
                disRecordBaseAdapter.notifyDataSetChanged();
                break;
        }
        // Returning false lets the swipe menu close after the action.
        return false;
    }
}
