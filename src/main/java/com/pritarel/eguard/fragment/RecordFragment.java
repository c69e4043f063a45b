/*
 * Shows one month of daily temperature records from the local database as a horizontal list, for
 * the device whose MAC address is stored in shared preferences. The field monthString, in
 * "yyyy-MM" form, is the state everything shares: initView sets it to the current month, the arrow
 * clicks move it one month at a time, and initData reloads that month's records and rebuilds the
 * adapter. Tapping a day opens a detail screen with the month and the tapped position. An EventBus
 * int[] event whose first element is 12 triggers a reload while the fragment is visible.
 */
package com.pritarel.eguard.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritarel.eguard.R;
import com.pritarel.eguard.activity.DisconnRecordsActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.TempDayDetailActivity;
import com.pritarel.eguard.adapter.TempRecordRVAdapter;
import com.pritarel.eguard.bean.TempInfo;
import com.pritarel.eguard.common.OnItemClickListener;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecordFragment extends Fragment {
    private View view;
    @ViewInject(R.id.record_month)
    private TextView record_month;
    @ViewInject(R.id.records_dis)
    private LinearLayout records_dis;

    @ViewInject(R.id.record_left_del)
    private ImageView record_del_month;
    @ViewInject(R.id.record_right_add)
    private ImageView record_add_month;

    @ViewInject(R.id.record_recy_view)
    private RecyclerView record_recy_view;

    private int i = 0;
    //一月中的天数
    private int dayCount;
    private Calendar cal;
    private SimpleDateFormat sdf;
    private DecimalFormat df;
    private SharedPreferences sp;
    private String monthString;
    private float planTemValue;
    private TempRecordRVAdapter tempRecordRVAdapter;
    private ArrayList<Double> lists;
    private RelativeLayout pillarsl, pillars;
    private double totalTemp;
    private double averageTemp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_record, container, false);
        // Binds the @ViewInject fields and wires onTestClick to its three views; it must run
        // before initView and initData, which both touch injected views.
        x.view().inject(this, view);
        initView();
        initData();
        return view;
    }

    public void initView() {
        cal = Calendar.getInstance();
        sdf = new SimpleDateFormat("yyyy-MM");
        df = new DecimalFormat("00");
        sp = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
        // Calendar.MONTH is zero-based, so 1 is added, and df pads it to two digits; month index 2
        // gives "03", so the string matches the "yyyy-MM" pattern that sdf parses later.
        monthString = cal.get(Calendar.YEAR) + "-" + df.format(cal.get(Calendar.MONTH) + 1);
        lists=new ArrayList<>();

        planTemValue = 60.0f;
        int year = Integer.parseInt(monthString.split("-")[0]);
        Calendar.getInstance().set(Calendar.MONTH, year);
        // Registration makes onEventMainThread receive int[] posts; onDestroyView undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * 共同的界面显示
     */
    public void initData() {
        // Called on first display, after each accepted month change and on event 12, so every
        // value below is recomputed from monthString each time.
        dayCount = Util.getDaysByYearMonth(monthString);
        record_month.setText(monthString);
        SQLWork sql = SQLWork.getInstance(getActivity());
        SQLiteDatabase database = sql.getConnection();
        try {
            // The device MAC is read under the key "deviceMac", with "" when none has been saved,
            // and is used to filter the query.
            String address = (String) SharedPreferencesUtil.getData(getActivity().getApplicationContext(),
                    "deviceMac", "");
            Map<Integer, List<TempInfo>> listMap = sql.queryOneMonthAllTempRecord(address, monthString, database);
            double[] dbDaysData = Util.getOneMonthTempRecord(listMap);
            // Clearing first keeps a reload from appending the new month to the previous one; if
            // the query above throws, this is skipped and the old values stay.
            lists.clear();
            // One value is copied from the day array for each map entry, in index order starting
            // at 0.
            for (int i=0;i<listMap.size();i++){
                lists.add(dbDaysData[i]);
            }
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        averageTemp = totalTemp / dayCount;
        record_recy_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is built on each reload over the same lists instance, and the click
        // listener is attached to it again.
        tempRecordRVAdapter = new TempRecordRVAdapter(getActivity(), lists);
        record_recy_view.setAdapter(tempRecordRVAdapter);
        tempRecordRVAdapter.setOnItemClickLitener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Intent intent = new Intent(getActivity(), TempDayDetailActivity.class);
                    intent.putExtra("month", monthString);
                    // The day extra is the zero-based adapter position as a string, so the first
                    // item sends "0".
                    intent.putExtra("day",position + "");
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * xUtils routes clicks on the two arrows and the disconnection-records row to this method,
     * using the registration made by inject in onCreateView.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.record_left_del, R.id.record_right_add, R.id.records_dis})
    private void onTestClick(View view) {
        switch (view.getId()) {
            case R.id.record_right_add:
                try {
                    // Moves monthString forward by one; the same call with -1 below undoes the
                    // step.
                    monthString = Util.getLastMonth(monthString, 0, 1, 0);
                    // sdf parses "yyyy-MM" to the first instant of that month, and formatting then
                    // parsing now gives the start of the current month, so only a month after the
                    // current one is rejected; stepping from the current month to the next one
                    // fails this test and is reverted.
                    if (sdf.parse(monthString).getTime() > sdf.parse(sdf.format(new Date())).getTime()) {
                        showToast(getActivity().getApplicationContext().getString(R.string.record_month_already_latest));
                        monthString = Util.getLastMonth(monthString, 0, -1, 0);
                        record_month.setText(monthString);
                        // The forward arrow stays disabled until the backward arrow is pressed.
                        record_add_month.setClickable(false);
                    } else {
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.record_left_del:
                try {
                    // Stepping backward has no lower bound and always reloads; the forward arrow works
                    // again.
                    monthString = Util.getLastMonth(monthString, 0, -1, 0);
                    record_add_month.setClickable(true);
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.records_dis:
                startActivity(new Intent(getActivity(), DisconnRecordsActivity.class));
                break;
        }
    }

    public void showToast(String s) {
        Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Matches the register in initView, which runs each time the view is created.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus delivers int[] posts here on the main thread; event[0] holds the event code.
     */
    public void onEventMainThread(int[] event) {
        switch (event[0]) {
            case 12:
                // The reload happens only while this fragment is shown and MainActivity.stopPost
                // is false.
                if (!MainActivity.stopPost && !this.isHidden()) {
                    // A zero delay still queues initData on the main looper, so it runs after the
                    // current event dispatch has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    }, 0);
                }
                break;
            default:
                break;
        }
    }
}
