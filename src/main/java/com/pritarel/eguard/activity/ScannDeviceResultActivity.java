/*
 * Shows the Bluetooth devices found by a scan, minus those already saved, and turns the user's
 * choice into the active device. Names and MAC addresses arrive as two parallel Intent lists and
 * are kept index-aligned; saved devices come from the SQLite user table. A choice either points
 * the stored currentPosition at the matching saved entry or appends a new entry with the default
 * name. The whole list is then posted on EventBus and the screen closes. With no results it
 * reports that and closes; with exactly one result it selects it without waiting for a tap.
 */
package com.pritarel.eguard.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.pritarel.eguard.R;
import com.pritarel.eguard.adapter.ScanDevieResultRVAdapter;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.common.DividerItemDecoration;
import com.pritarel.eguard.common.OnItemClickListener;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ScannDeviceResultActivity extends BaseActivity {
    @ViewInject(R.id.device_re_view)
    private RecyclerView deviewRecyclerView;
    @ViewInject(R.id.device_rescan_bt)
    private Button reScan;
    /**
     * Parallel to devicesAddressStrings: the same index means the same device.
     */
    private ArrayList<String> devicesStrings;//设备名
    private ArrayList<String> devicesAddressStrings;//蓝牙Mac
    /**
     * Address-to-name lookup built from userInfos; a repeated address keeps the last name put.
     */
    private HashMap<String, String> users;//当前用户列表
    private ScanDevieResultRVAdapter scanDevieResultRVAdapter;
    /**
     * The list posted on EventBus; entries appended here exist only in memory.
     */
    private List<UserInfo> userInfos;//当前用户列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scann_device_result);
        setHeadView(R.drawable.common_return_button, "", getString(R.string.scan_result), 0, "", null, null);
        x.view().inject(this);
        initView();
        initData();
    }
//初始化控件
    private void initView() {
        Intent intent = getIntent();
        if (intent!=null) {
            devicesStrings = intent.getStringArrayListExtra("devicesStrings");
            devicesAddressStrings = intent.getStringArrayListExtra("devicesAddressStrings");
        }
        SQLWork sqlWork = SQLWork.getInstance(this);
        SQLiteDatabase readableDatabase = sqlWork.getConnection();
        userInfos = sqlWork.queryAllUserInfos(readableDatabase);//查询数据库获取当前用户列表
        users = new HashMap<>();
        for (int i = 0; i < userInfos.size(); i++) {
            users.put(userInfos.get(i).getAddress(), userInfos.get(i).getName());
//            去除重复设备，设备名与Mac按同一位置一起去除
            String address = userInfos.get(i).getAddress();
            // indexOf finds only the first match per saved address, so a repeated address in the
            // scan can survive and later reach the saved-device branch.
            int index = devicesAddressStrings.indexOf(address);
            if (index >= 0){
                // Both removals use the same index, so names and addresses stay aligned for the
                // adapter.
                devicesStrings.remove(index);
                devicesAddressStrings.remove(index);
            }
        }
        if(readableDatabase!=null){
            readableDatabase.close();
        }
        scanDevieResultRVAdapter = new ScanDevieResultRVAdapter(this, devicesStrings, devicesAddressStrings);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        deviewRecyclerView.setLayoutManager(manager);
        deviewRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        deviewRecyclerView.setAdapter(scanDevieResultRVAdapter);
    }

    private void initData() {
        //adapter点击事件监听
        scanDevieResultRVAdapter.setOnItemClickLitener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the filtered lists that were handed to the adapter.
                String bMac = devicesAddressStrings.get(position);//获取蓝牙mac
                if (users.containsKey(bMac)){
//                    bMac在user列表中存在
                    for (int i = 0; i < userInfos.size(); i++) {
                        String sMac = userInfos.get(i).getAddress();
                        if (bMac.equals(sMac)){
                            // currentPosition is an index into userInfos, so it must follow the
                            // order of the list posted below.
                            getSharedPreferences(Util.APP_MAIN,MODE_PRIVATE).edit().putInt("currentPosition",i).apply();
                            break;
                        }
                    }
                }else{
//                    bMac在user列表中不存在，添加进user列表
                    userInfos.add(new UserInfo(Util.DEFAULT_DEVICE_NAME,bMac));
                    // The new entry is last; for example, with 3 saved users the stored index is
                    // 3.
                    getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).edit().putInt("currentPosition", userInfos.size()-1).apply();
                }
                EventBus.getDefault().post(userInfos);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // Checked after filtering, so a scan that found only saved devices also counts as empty.
        if (devicesAddressStrings.size()==0){//没有扫描到设备
            showToast(getString(R.string.no_found_device));
            EventBus.getDefault().post(SearchNewDeviceActivity.CANCLE_SHOW_RESULE);
            finish();
        }else if (devicesAddressStrings.size()==1){//扫描到一个新的设备；多个时由用户在列表中选择
            String bMac = devicesAddressStrings.get(0);//获取蓝牙mac
            if (users.containsKey(bMac)){
//                    bMac在user列表中存在
                for (int i = 0; i < userInfos.size(); i++) {
                    String sMac = userInfos.get(i).getAddress();
                    if (bMac.equals(sMac)){
                        getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).edit().putInt("currentPosition", i).apply();
                        break;
                    }
                }
            }else{
//                    bMac在user列表中不存在，添加进user列表
                userInfos.add(new UserInfo(Util.DEFAULT_DEVICE_NAME,bMac));
                getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).edit().putInt("currentPosition", userInfos.size()-1).apply();
            }
            EventBus.getDefault().post(userInfos);
            finish();
        }
        reScan.setOnClickListener(new View.OnClickListener() {//搜索按钮点击
            @Override
            public void onClick(View v) {
                // Closes without posting userInfos, so no selection is made.
                EventBus.getDefault().post(MainActivity.RE_SCAN);
                finish();
            }
        });
    }
//点击手机功能键事件处理
    @Override
    public void onBackPressed() {
        // Posts the same event as the empty-result path before closing.
        EventBus.getDefault().post(SearchNewDeviceActivity.CANCLE_SHOW_RESULE);
        super.onBackPressed();
        finish();
    }
}
