/*
 * Shows one day's temperatures for the device as a 24-hour chart, with the day's highest and
 * lowest reading as text. onCreate builds the date key from the "month" and "day" extras. initView
 * then runs the database query, which fills both value lists, and only after that sorts the
 * readings and builds the chart views from them, so the query must come first. The device is the
 * address saved under "deviceMac" in shared preferences.
 */
package com.pritarel.eguard.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.bean.TempInfo;
import com.pritarel.eguard.common.HomeDiagram;
import com.pritarel.eguard.common.HomeDiagramLeft;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TempDayDetailActivity extends BaseActivity {
    @ViewInject(R.id.temp_day_detail_linear)
    private LinearLayout linear;
    /**
     * All 24 hourly values in hour order, including hours without a record, passed to HomeDiagram
     * unchanged.
     */
    private List<Double> lists;
    /**
     * Only hours that have a record; once sorted, index 0 is the day's minimum and the last index
     * its maximum.
     */
    private List<Double> listsTemp;
    private int planTemValue;
    private double[] dayHourRecordses;
    @ViewInject(R.id.temp_day_detail_max_tv)
    private TextView tempMax;
    @ViewInject(R.id.temp_day_detail_min_tv)
    private TextView tempMin;
    @ViewInject(R.id.temp_day_detail_linearl)
    private LinearLayout linearl;
    private String date;
    private String temp;
    private DecimalFormat df;
    private DecimalFormat df1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_day_detail);
        x.view().inject(this);
        df = new DecimalFormat("00");
        df1 = new DecimalFormat("0.0");
        temp = getResources().getString(R.string.temp_per);
        Intent intent = getIntent();
        if (intent != null) {
            // The "day" extra is one less than the day shown, so "8" becomes 9, which the "00"
            // pattern pads to "09", giving month + "-09".
            int day = Integer.parseInt(intent.getStringExtra("day")) + 1;
            date = intent.getStringExtra("month") + "-" + df.format(day);
        }
        setHeadView(R.drawable.common_return_button, null, date, 0, "", null, null);
        initView();
        initData();
    }

    private void initView() {
        lists = new ArrayList<>();
        listsTemp = new ArrayList<>();
        planTemValue = 100;
        queryDateBaseOneDayRecords();
        Collections.sort(listsTemp);
        linear.addView(new HomeDiagram(this, lists, planTemValue));
        linearl.addView(new HomeDiagramLeft(this,planTemValue));
        // With no recorded hour, both labels show 0.0 instead of reading from an empty list.
        if (listsTemp.size() == 0) {
            tempMax.setText(getString(R.string.temp_day_detail_max_tv) + df1.format(0) + temp);
            showLog("------------",listsTemp.toString());
            tempMin.setText(getString(R.string.temp_day_detail_min_tv) + df1.format(0) + temp);
        } else {
            tempMax.setText(getString(R.string.temp_day_detail_max_tv) + df1.format(listsTemp.get(listsTemp.size() - 1)) + temp);
            showLog("------------",listsTemp.toString());
            tempMin.setText(getString(R.string.temp_day_detail_min_tv) + df1.format(listsTemp.get(0)) + temp);
        }
    }

    private void initData() {

    }

    private void queryDateBaseOneDayRecords() {
        SQLWork sql = SQLWork.getInstance(this);
        SQLiteDatabase database = sql.getConnection();
        String address = (String) SharedPreferencesUtil.getData(this, "deviceMac", "");
        // The date is used without its dashes as the query key.
        Map<Integer, List<TempInfo>> listMap = sql.queryOneDayAllTempRecords(address, date.replace("-", ""), database);
        dayHourRecordses = Util.getOneDayTempRecordByHour(listMap);
        for (int i = 0; i < 24; i++) {
            // Rounding to one decimal uses half-even on the exact binary value, so 36.25 gives
            // 36.2 and 36.75 gives 36.8.
            lists.add(new BigDecimal(dayHourRecordses[i]).setScale(1, RoundingMode.HALF_EVEN).doubleValue());
            // Hours marked Util.NO_HOUR_RECORD keep their slot in the chart list but are left out
            // of the maximum and minimum.
            if (dayHourRecordses[i] != Util.NO_HOUR_RECORD) {
                listsTemp.add(new BigDecimal(dayHourRecordses[i]).setScale(1, RoundingMode.HALF_EVEN).doubleValue());
            }
        }
        if (database != null) {
            database.close();
        }
    }
}
