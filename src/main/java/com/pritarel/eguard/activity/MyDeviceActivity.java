/*
 * Shows the devices stored in SQLite through SQLWork in a swipe list. If no device is stored, it
 * opens the search screen instead. A launch carrying the firststart extra can select the saved
 * device and close at once. Swiping a row deletes that device. Tapping a row lets the user rename
 * it. Deletes and renames update the database, the in-memory list and the adapter, then post the
 * list on EventBus. The header action posts MainActivity.DIS_CONNECT before moving to the search
 * screen.
 */
package com.pritarel.eguard.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritarel.eguard.R;
import com.pritarel.eguard.adapter.UserInfosListBaseAdapter;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.common.OnItemClickListener;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists the devices saved in SQLite. A swipe deletes a device and tapping a row renames it.
 * getAddress() holds the device address and is compared with the stored MAC values.
 */
public class MyDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeMenuListView
        .OnMenuItemClickListener, OnItemClickListener {

    @ViewInject(R.id.my_device_swipemenulistview)
    private SwipeMenuListView my_device_swipemenulistview;
    private UserInfosListBaseAdapter userInfosListBaseAdapter;
    /**
     * Rows read in initView; list positions match adapter positions, and deletes and renames index
     * into this list.
     */
    private List<UserInfo> userInfos;
    /**
     * Filled just before each dialog is built, not in onCreate.
     */
    private String m_str_OK, m_str_CANCEL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        //添加
        setHeadView(R.drawable.common_return_button, "", getString(R.string.mydevice_title), 0,
                getString(R.string.mydevice_title_right), null, new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // 发送断开连接
                        EventBus.getDefault().post(MainActivity.DIS_CONNECT);
                        // The disconnect event is posted first, then this screen is replaced by
                        // the search screen.
                        startActivity(new Intent(MyDeviceActivity.this, SearchNewDeviceActivity.class));
                        finish();
                    }
                });
        // Binds my_device_swipemenulistview, which initView uses, so this must run before
        // initView.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        userInfos = new ArrayList<>();
        // 查询所有保存的设备
        SQLWork sqlWork = SQLWork.getInstance(this);
        // A connection is opened for each use and closed right after; deletes and renames repeat
        // this pattern.
        SQLiteDatabase database = sqlWork.getConnection();
        userInfos.addAll(sqlWork.queryAllUserInfos(database));
        if (database != null) {
            database.close();
        }
        // With no stored device, the screen goes straight to searching and no adapter or listeners
        // are set. initData still runs after this; with an empty list it matches nothing.
        if (userInfos.size() == 0) {
            startActivity(new Intent(this, SearchNewDeviceActivity.class));
            finish();
        } else {

            userInfosListBaseAdapter = new UserInfosListBaseAdapter(userInfos, this);
            //创建删除Item
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    //侧滑出来的删除item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                    // set item background
                    //设置背景
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    // set item width
                    //设置宽度
                    deleteItem.setWidth(Util.dip2px(MyDeviceActivity.this, 90));
                    // set a icon
                    //设置图
                    deleteItem.setIcon(R.drawable.ic_delete);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            // The creator gives every row a single delete item, which arrives as index 0 in
            // onMenuItemClick.
            my_device_swipemenulistview.setMenuCreator(creator);
            my_device_swipemenulistview.setAdapter(userInfosListBaseAdapter);
            my_device_swipemenulistview.setOnItemClickListener(this);
            my_device_swipemenulistview.setOnMenuItemClickListener(this);
            // Row taps reach the rename dialog through the adapter's own listener, not through the
            // list's.
            userInfosListBaseAdapter.setOnItemClickListener(this);
        }

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String firststart = intent.getStringExtra("firststart");
            // Only a launch carrying the firststart extra does anything here.
            if (firststart != null) {
                String address = (String) SharedPreferencesUtil.getData(MyDeviceActivity.this, "deviceMac", "");
                String name = (String) SharedPreferencesUtil.getData(MyDeviceActivity.this, "deviceName", "");
                // With a saved device name, the saved deviceMac is looked up in the list. A match
                // stores its index as currentPosition and posts the list; if several rows match,
                // each posts and the last index stays. The screen then closes whether or not
                // anything matched.
                if (name != null && !name.equals("")) {
                    for (int i = 0; i < userInfos.size(); i++) {
                        if (userInfos.get(i).getAddress().equals(address)) {
                            SharedPreferences sp = getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
                            sp.edit().putInt("currentPosition", i).apply();
                            EventBus.getDefault().post(userInfos);
                        }
                    }
                    finish();
                }
            }
        }
    }


    /**
     * Item的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    /**
     * SwipeMenuListView 的 Item 左滑删除监听
     */
    @Override
    public boolean onMenuItemClick(final int position, final SwipeMenu menu, int index) {
        // connectedMac is read on every swipe action, so the check uses the current value.
        String connectedMac = getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).getString("connectedMac", "");
        switch (index) {
            case 0:
                //删除Item
                m_str_OK = getString(R.string.ok);
                m_str_CANCEL = getString(R.string.cancel);
                //判断是否连接的设备
                if (MainActivity.isConn && userInfos.get(position).getAddress().equals(connectedMac)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String str = getString(R.string.mydevice_delete_has_conn);
                    builder.setTitle(str);
                    builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 断开连接
                            EventBus.getDefault().post(MainActivity.DIS_CONNECT);
                            SQLWork sqlWork = SQLWork.getInstance(MyDeviceActivity.this);
                            SQLiteDatabase database = sqlWork.getConnection();
                            // 删除数据库
                            sqlWork.deleteUserInfo(userInfos.get(position), database);
                            // The database row was deleted using the item at position before this
                            // remove. Removing first would pass the next device to deleteUserInfo,
                            // or fail on the last row.
                            userInfos.remove(position);
                            if (database != null) {
                                database.close();
                            }
                            userInfosListBaseAdapter.notifyDataSetChanged();
                            SharedPreferences sp = getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
                            // The saved index may not fit the shorter list, so it is reset to 0
                            // before the new list is posted.
                            sp.edit().putInt("currentPosition", 0).apply();
                            EventBus.getDefault().post(userInfos);
                        }
                    });
                    builder.setNegativeButton(m_str_CANCEL, new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    // Both branches confirm first and delete only on OK; this branch returns true
                    // and the other returns false.
                    return true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String str = getString(R.string.mydevice_delete_not_conn);
                    builder.setTitle(str);
                    builder.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 未连接状态下的删除
                            SQLWork sqlWork = SQLWork.getInstance(MyDeviceActivity.this);
                            SQLiteDatabase database = sqlWork.getConnection();
                            // 删除数据库
                            sqlWork.deleteUserInfo(userInfos.get(position), database);
                            userInfos.remove(position);
                            if (database != null) {
                                database.close();
                            }
                            userInfosListBaseAdapter.notifyDataSetChanged();
                            SharedPreferences sp = getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
                            sp.edit().putInt("currentPosition", 0).apply();
                            EventBus.getDefault().post(userInfos);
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
                return false;
            default:
                return false;
        }
    }

    /**
     * 更改 设备 别名
     */
    @Override
    public void onItemClick(View view, final int position) {
        // The dialog is pre-filled from the tapped view, which is cast to TextView. The name is
        // saved only when the trimmed entry differs from the old text: an unchanged name writes
        // nothing, while an empty entry differs and is saved.
        final EditText etName = new EditText(this);
        etName.setGravity(Gravity.CENTER);
        etName.setPadding(0, 80, 0, 20);
        TextView tvName = (TextView) view;
        final String name = tvName.getText().toString().trim();
        etName.setText((name == null ? Util.DEFAULT_DEVICE_NAME : name));
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.please_input));
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setView(etName);
        m_str_OK = getString(R.string.ok);
        m_str_CANCEL = getString(R.string.cancel);
        dialog.setPositiveButton(m_str_OK, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nameStr = etName.getText().toString().trim();
                if (nameStr != null) {
                    if (nameStr != null && !nameStr.equals(name)) {
                        // The in-memory row and the list display change first; the database then
                        // gets the same name, keyed by address.
                        userInfos.get(position).setName(nameStr);
                        userInfosListBaseAdapter.notifyDataSetChanged();
                        String address = userInfos.get(position).getAddress();
                        // 保存或更新设备
                        SQLWork sqlWork = SQLWork.getInstance(MyDeviceActivity.this);
                        SQLiteDatabase database = sqlWork.getConnection();
                        UserInfo userInfo = sqlWork.queryUserInfoByAddress(address, database);
                        // When the address query gives null, a new row is inserted with a null
                        // first argument; otherwise the stored row is renamed and updated.
                        if (userInfo == null) {
                            userInfo = new UserInfo(null, nameStr, address);
                            sqlWork.insertUserInfo(userInfo, database);
                        } else {
                            userInfo.setName(nameStr);
                            sqlWork.updateUserInfo(userInfo, database);
                        }
                        if (database != null) {
                            database.close();
                        }
                        // The whole list is posted so subscribers see the new name.
                        EventBus.getDefault().post(userInfos);
                    }
                }
            }
        });
        dialog.setNegativeButton(m_str_CANCEL, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }
}
