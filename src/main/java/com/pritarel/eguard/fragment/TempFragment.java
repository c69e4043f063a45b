/*
 * Shows a temperature-monitoring screen for bound Bluetooth devices: a vertical progress bar and
 * arc for the current reading and battery, a scrollable curve of stored readings by hour or by
 * day, a left scale marking the mode's lower and upper limits, a weather forecast pager and a
 * pager of device title pages. EventBus events drive it: byte arrays carry readings and battery
 * level, int arrays carry connection state or a chart-refresh request, strings carry mode changes,
 * and user-info lists or name updates rebuild or rename the device pages. Chart data comes from
 * SQLWork queries into lists, and redraws go through mHandler, whose handleMessage is called
 * directly so they run at once. Selecting a device page stores its index under currentPosition and
 * posts EventBus requests to connect that device.
 */
package com.pritarel.eguard.fragment;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.R;
import com.pritarel.eguard.activity.LoginActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.activity.SearchNewDeviceActivity;
import com.pritarel.eguard.adapter.TempDeviceVPAdapter;
import com.pritarel.eguard.adapter.WeatherVPAdapter;
import com.pritarel.eguard.bean.DailyForcase;
import com.pritarel.eguard.bean.TempInfo;
import com.pritarel.eguard.bean.UserInfo;
import com.pritarel.eguard.common.CustomProgress;
import com.pritarel.eguard.common.HomeArc;
import com.pritarel.eguard.common.HomeDiagramLeft;
import com.pritarel.eguard.common.HomeMinutesDiagram;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.utils.PropertyUtil;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TempFragment extends Fragment implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.item_temp_title_device_mode)
    private TextView item_temp_title_device_mode;
    @ViewInject(R.id.item_temp_title_device_name)
    private TextView item_temp_title_device_name;
    @ViewInject(R.id.battery)
    private ImageView battery;
    @ViewInject(R.id.item_temp_title_device_ble)
    private ImageView item_temp_title_device_ble;
    @ViewInject(R.id.linear)
    private LinearLayout linear;
    @ViewInject(R.id.linearl)
    private LinearLayout linearl;
    @ViewInject(R.id.arc)
    private LinearLayout arc;
    @ViewInject(R.id.switch_day_hour)
    private RadioGroup switch_day_hour;

    @ViewInject(R.id.temp_weather_viewpager)
    private ViewPager temp_weather_viewpager;
    @ViewInject(R.id.wea_ind_rgs)
    private RadioGroup wea_ind_rgs;

    @ViewInject(R.id.temp_max_line_tv)
    private TextView temp_max_line_tv;
    @ViewInject(R.id.temp_max_tv)
    private TextView temp_max_tv;
    @ViewInject(R.id.temp_min_line_tv)
    private TextView temp_min_line_tv;
    @ViewInject(R.id.temp_min_tv)
    private TextView temp_min_tv;
    @ViewInject(R.id.temp_bottom_hscrollview)
    private HorizontalScrollView temp_bottom_hscrollview;

    @ViewInject(R.id.temp_mid_temp_progressbar)
    private ProgressBar temp_mid_temp_progressbar;
    @ViewInject(R.id.temp_title_device_viewpager)
    private ViewPager temp_title_device_viewpager;

    private int currentShowMode = 1; // 1-查询一小时的数据，0为查询一天的数据
    private List<TempInfo> lists;
    private WeatherVPAdapter weatherVPAdapter;
    private ArrayList<DailyForcase.ResultEntity.DailyForecastListEntity> listEntities;
    /**
     * Latest reading in degrees, set from 20-byte packets; it starts at 20.5 until one arrives.
     */
    private double currentTemp;
    private int currentMode;
    private int planTemValue;
    /**
     * Limits for the current mode: index 0 is the lower limit and index 1 the upper limit, used by
     * the scale, the alarm check and the arc.
     */
    private float[] tempMinMax;
    private String temp;
    private View mainView;
    private DecimalFormat df;
    private String modeTitle;
    private String titleName;
    private String titleAddress;
    /**
     * One-based page index in the device pager; the matching userInfos entry is titlePosition - 1,
     * because page 0 is a spare leading page.
     */
    private int titlePosition;
    private SimpleDateFormat sdf, sdf1;
    private ArrayList<UserInfo> userInfos;
    /**
     * Pages for the device pager: one spare page at each end around one page per device, so n
     * devices give n + 2 views.
     */
    private ArrayList<View> deviceViews;
    /**
     * Result of the one-day query, which Util reduces to one value per slot for the day chart.
     */
    private Map<Integer, List<TempInfo>> listMap;
    private SharedPreferences sp;
    private TempDeviceVPAdapter tempDeviceVPAdapter;
    private ArrayList<View> titleDevicesViews;
    public static final String MODE_UPDATE = "com.pritarel.eguard.fragment.TempFragment.modeupdate";
    public static final String TITLE_NAME_SET = "com.pritarel.eguard.fragment.TempFragment.settitlename";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_temp, container, false);
        x.view().inject(this, mainView);
        temp = getActivity().getResources().getString(R.string.temp_per);
        df = new DecimalFormat(".0");
        sp = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
        // The saved mode index picks the limits and the title; 1 is used when none is saved.
        currentMode = sp.getInt("currentMode", 1);
        // tempMinMax must be set before setTempMaxMinPosition, which reads both limits to place
        // the scale lines.
        tempMinMax = Util.getModeSetTempByPosition(currentMode, sp);
        setTempMaxMinPosition();
        modeTitle = Util.getModeSetTvByPosition(getActivity(), currentMode);
        // Value passed to both HomeDiagramLeft and HomeMinutesDiagram.
        planTemValue = 100;
        currentTemp = 20.5;
        EventBus.getDefault().register(this);
        // initView runs the first query and draw, so it must come after tempMinMax, modeTitle and
        // currentTemp are set above.
        initView();
        initData();
        return mainView;
    }

    /**
     * Bound by xUtils to the Bluetooth icon; a tap posts MainActivity.RE_CONNECT on EventBus.
     */
    @Event({R.id.item_temp_title_device_ble})
    private void onTest1Click(View v) {
        switch (v.getId()) {
            // 重新连接
            case R.id.item_temp_title_device_ble:
                EventBus.getDefault().post(MainActivity.RE_CONNECT);
                break;
        }
    }

    public void initView() {
        titleDevicesViews = new ArrayList<>();
        userInfos = new ArrayList<>();
        deviceViews = new ArrayList<>();
        // The bar is offset by 40, so readings from -40 upward map to non-negative progress; 20.5
        // gives (int) 60.5 = 60.
        temp_mid_temp_progressbar.setProgress((int) (currentTemp + 40));
        sdf = new SimpleDateFormat("yyyyMMdd");
        sdf1 = new SimpleDateFormat("yyyyMMddHHmm");
        // Posted so the scroll runs after layout, when the content width is known.
        temp_bottom_hscrollview.post(new Runnable() {
            @Override
            public void run() {
                // 此处将ScrollView滚动到最右端
                temp_bottom_hscrollview.fullScroll(View.FOCUS_RIGHT);
            }
        });
        listEntities = new ArrayList<>();
        weatherVPAdapter = new WeatherVPAdapter(getActivity(), listEntities);
        temp_weather_viewpager.setAdapter(weatherVPAdapter);
        // Checks the indicator radio button at the same index as the selected weather page.
        temp_weather_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) wea_ind_rgs.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        switch_day_hour.setOnCheckedChangeListener(this);
        lists = new ArrayList<TempInfo>();
        // The left scale view is added once here; updateProgress replaces only the arc and the
        // chart.
        linearl.addView(new HomeDiagramLeft(getActivity(), planTemValue));
        // First query; on this first call it also loads the bound devices and may open the search
        // screen.
        queryDateBaseOneDayRecords(currentShowMode);
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        // handleMessage is called directly rather than sent, so message 1 runs updateProgress
        // before onCreateView returns.
        mHandler.handleMessage(msg);
    }

    /**
     * Rebuilds the arc and minute chart from lists, currentTemp, batteryPro and the upper limit;
     * nothing happens while MainActivity.stopPost is set or the fragment is hidden.
     */
    private void updateProgress(int mode) {
        if (!MainActivity.stopPost && !isHidden()) {
            checkProgressBarcolor();
            diagram = null;
            homeArc = null;

            // Old views are removed first, so each update leaves one chart and one arc in their
            // containers.
            arc.removeAllViews();
            linear.removeAllViews();

            diagram = new HomeMinutesDiagram(this.getActivity(), lists, planTemValue);
            linear.addView(diagram);

            homeArc = new HomeArc(this.getActivity(), batteryPro, currentTemp, tempMinMax[1]);
            // batteryPro from 1 to 5 chooses the icon; any other value leaves the current icon.
            switch (batteryPro) {
                case 1:
                    battery.setImageResource(R.drawable.battery_one);
                    break;

                case 2:
                    battery.setImageResource(R.drawable.battery_two);
                    break;

                case 3:
                    battery.setImageResource(R.drawable.battery_three);
                    break;

                case 4:
                    battery.setImageResource(R.drawable.battery_four);
                    break;

                case 5:
                    battery.setImageResource(R.drawable.battery_five);
                    break;
            }
            arc.addView(homeArc);
            // 曲线图更新完成以后，如果是以一小时方式显示，则跳到最后
            if ((mode == 1) && needRefresh) {
                needRefresh = false;
                temp_bottom_hscrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        // 此处将ScrollView滚动到最右端
                        temp_bottom_hscrollview.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        }
    }

    /**
     * Uses the yellow bar drawable when the reading is outside the two limits, otherwise the
     * normal one; with limits 18 and 26, a reading of 27.0 turns the bar yellow.
     */
    private void checkProgressBarcolor() {
        Drawable draw = null;
        if (currentTemp > tempMinMax[1] || currentTemp < tempMinMax[0]) {
            if (MainActivity.isConn) {
                // The alert fires only while MainActivity.isConn is true, and again on every
                // out-of-range check.
                remind_user(getActivity());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                draw = getResources().getDrawable(R.drawable.vertical_progress_bar_yellow, null);
            else
                draw = getResources().getDrawable(R.drawable.vertical_progress_bar_yellow);
            // The new drawable takes the old one's bounds, so the bar keeps its size after the
            // swap.
            draw.setBounds(temp_mid_temp_progressbar.getProgressDrawable().getBounds());
            temp_mid_temp_progressbar.setProgressDrawable(draw);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                draw = getResources().getDrawable(R.drawable.vertical_progress_bar, null);
            else
                draw = getResources().getDrawable(R.drawable.vertical_progress_bar);
            draw.setBounds(temp_mid_temp_progressbar.getProgressDrawable().getBounds());
            temp_mid_temp_progressbar.setProgressDrawable(draw);
        }

        // Set again after the drawable change, so the new drawable shows the current level.
        temp_mid_temp_progressbar.setProgress((int) (currentTemp + 40));
    }

    /**
     * Reads the two alert flags from the app preferences; 1 enables each, and any other value or a
     * missing key (default 0) disables it.
     */
    private void remind_user(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
        int appVibra = sp.getInt("Tracker_set_appVibra", 0);
        int appSound = sp.getInt("Tracker_set_appSound", 0);
        if (appSound == 1 || appVibra == 1) {
            if (appVibra == 1) {
                Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
                // Vibrates for 5000 ms.
                vibrator.vibrate(5000);
            }
            if (appSound == 1) {
                Util.ring(context, R.raw.disconnect);
            }
        }
    }

    /**
     * Battery icon step from 1 to 5, set from the one-byte battery packet; it starts full.
     */
    private int batteryPro = 5;

    /**
     * Switching between the day and hour views queries again and redraws at once in the new mode.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.switch_day:
                currentShowMode = 0;
                queryDateBaseOneDayRecords(currentShowMode);
                updateProgress(currentShowMode);
                break;

            case R.id.switch_hour:
                currentShowMode = 1;
                queryDateBaseOneDayRecords(currentShowMode);
                updateProgress(currentShowMode);
                break;

        }
    }

    /**
     * 设置左侧刻度位置
     */
    private void setTempMaxMinPosition() {
        // Both scale lines are 60 dp wide and 1 dp tall.
        RelativeLayout.LayoutParams maxlp = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 60f), Util
                .dip2px(getActivity(), 1f));
        RelativeLayout.LayoutParams minlp = new RelativeLayout.LayoutParams(Util.dip2px(getActivity(), 60f), Util
                .dip2px(getActivity(), 1f));
        // The top margin is (60 - limit) * 1.6 dp, so each degree below 60 adds 1.6 dp; an upper
        // limit of 30 gives 48 dp. The lower line is also shifted 75 dp to the right.
        maxlp.setMargins(0, Util.dip2px(getActivity(), (60 - tempMinMax[1]) * 1.6f), 0, 0);
        minlp.setMargins(Util.dip2px(getActivity(), 75f), Util.dip2px(getActivity(), (60 - tempMinMax[0]) * 1.6f), 0,
                         0);
        temp_max_line_tv.setLayoutParams(maxlp);
        temp_min_line_tv.setLayoutParams(minlp);
        // Labels append the temp_per string to the float limit, so 26 shows as 26.0 followed by
        // that unit.
        temp_max_tv.setText(tempMinMax[1] + temp);
        temp_min_tv.setText(tempMinMax[0] + temp);
    }

    /**
     * 从数据库刷新当前或当天的所有记录温度
     *
     * @param dayHour 1代表查询一小时
     */
    private void queryDateBaseOneDayRecords(int dayHour) {
        // lists is cleared first, so if the method returns early the chart is drawn from an empty
        // list.
        lists.clear();
        double[] dbHoursData;
        String temp;
        SQLWork sql = SQLWork.getInstance(getActivity());
        SQLiteDatabase database = sql.getConnection();
        // The device check runs only once per fragment, because firstStart becomes true on the
        // first call.
        if (!firstStart) {
            firstStart = true;
            ArrayList<UserInfo> userInfosTem = new ArrayList<>();
            userInfosTem.addAll(sql.queryAllUserInfos(database));
            if (userInfosTem.size() == 0) {// 如果没有设备被绑定，转到设备搜索页，开始搜索。
                startActivity(new Intent(getActivity(), SearchNewDeviceActivity.class));
                // Closed here as well, because the return skips the close at the end.
                if (database != null) {
                    database.close();
                }
                return;
            }
            // 如果用户记录多个设备则连接上一次连接成功的设备
            String address = (String) SharedPreferencesUtil.getData(getActivity(), "deviceMac", "");
            String name = (String) SharedPreferencesUtil.getData(getActivity(), "deviceName", "");
            // When no name is saved, nothing else happens in this block.
            if (name != null && !name.equals("")) {// 如果上一次已经连接了设备
                // Matches by address: a hit stores its index; reaching the last entry without a
                // hit stores 0. In both cases getUserInfos builds the pages and connects that
                // device.
                for (int i = 0; i < userInfosTem.size(); i++) {
                    if (userInfosTem.get(i).getAddress().equals(address)) {
                        SharedPreferences sp = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
                        sp.edit().putInt("currentPosition", i).apply();
                        getUserInfos(userInfosTem);
                        break;

                    } else if (i == userInfosTem.size() - 1) {// 没有匹配的设备则选第一个
                        SharedPreferences sp = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE);
                        sp.edit().putInt("currentPosition", 0).apply();
                        getUserInfos(userInfosTem);

                    }
                }
            }
        }
        switch (dayHour) {
            case 0:
                // 查询当天所有温度数据
                listMap = sql.queryOneDayAllTempRecords(titleAddress, sdf.format(new Date()), database);
                dbHoursData = Util.getOneDayTempRecordByHour(listMap);
                for (int i = 0; i < dbHoursData.length; i++) {
                    // The ".0" pattern keeps one decimal and drops a leading zero, so 0.5 becomes
                    // ".5" and 23.46 becomes "23.5".
                    temp = df.format(dbHoursData[i]);
                    lists.add(new TempInfo("201512309999", temp, titleAddress));
                }
                break;
            case 1:
                // 查询一小时
                List<TempInfo> infos = sql.queryOneDayRecordByTime(titleAddress, sdf1.format(new Date()), database);
                lists.addAll(infos);
                break;
        }
        if (database != null) {
            database.close();
        }
    }

    public void initData() {
        getWeatherInfo();
    }

    /**
     * 获取天气信息
     */
    private void getWeatherInfo() {
        // The token and saved coordinates come from SharedPreferencesUtil with "" as the default.
        String tkString = (String) SharedPreferencesUtil.getData(getActivity(), "token", "");
        String latitude = (String) SharedPreferencesUtil.getData(getActivity(), "currentLatitude", "");
        String longitude = (String) SharedPreferencesUtil.getData(getActivity(), "currentLongitude", "");
        String url = PropertyUtil.getRemoteUrl(getActivity()) + getResources().getString(R.string
                .http_url_queryweatherinfo);
        RequestParams params = Util.getParams(getActivity(), url, tkString);
        params.addBodyParameter("logitude", latitude.equals("") ? "116.4056396484" : longitude);
        params.addBodyParameter("latitude", longitude.equals("") ? "39.8928799003" : latitude);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                // Callbacks may arrive after the fragment has detached, so each one checks
                // getActivity before touching resources.
                if (getActivity() == null) {// 页面已关闭
                    return;
                }
                // A parse failure leaves obj null, and the response is then dropped without a
                // message.
                JSONObject obj = null;
                try {
                    obj = JSONObject.parseObject(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    // retCode "0" is success, "1003" shows the token error, opens the login screen
                    // and closes the activity, and anything else shows the weather failure toast.
                    if (obj.get("retCode").equals("0")) {
                        DailyForcase dailyForcase = JSONObject.parseObject(s, DailyForcase.class);
                        if (dailyForcase != null && dailyForcase.getResult() != null) {
                            listEntities.clear();
                            listEntities.addAll(dailyForcase.getResult().getDailyForecastList());
                            // Today becomes a yyyyMMdd number, and each forecast's dashed date
                            // loses its dashes, so the two compare as numbers and earlier days are
                            // dropped.
                            long today = Long.parseLong(sdf.format(new Date()));
                            for (int i = 0; i < listEntities.size(); i++) {
                                String time = listEntities.get(i).getTime().replace("-", "");
                                if (today > Long.parseLong(time)) {
                                    listEntities.remove(i);
                                    // Stepping back after a removal keeps the next entry, which
                                    // has shifted into slot i, from being skipped.
                                    i--;
                                }
                            }
                            // Setting the adapter again rebuilds the pager from the filtered list.
                            temp_weather_viewpager.setAdapter(weatherVPAdapter);
                            weatherVPAdapter.notifyDataSetChanged();
                        } else {
                            showToast(s);
                        }
                    } else if (obj.get("retCode").equals("1003")) {
                        showToast(getActivity().getResources().getString(R.string.request_failure_tokenerr));
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    } else {
                        showToast(getActivity().getResources().getString(R.string.request_weather_failure));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                if (getActivity() == null) {// 页面已关闭
                    return;
                }
                showToast(getActivity().getResources().getString(R.string.request_weather_failure));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (getActivity() == null) {// 页面已关闭
                    return;
                }
                showToast(getActivity().getResources().getString(R.string.request_weather_failure));
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Uses the application context; callers that may run after detaching check getActivity first.
     */
    public void showToast(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * With one device the pager is pinned to page 1 and disabled. With several, landing on spare
     * page 0 jumps to the last device page and landing on n + 1 jumps to page 1, so the pages
     * wrap; with three devices, page 0 goes to 3 and page 4 goes to 1.
     */
    @Override
    public void onPageSelected(int position) {
        if (userInfos.size() == 1) {
            temp_title_device_viewpager.setCurrentItem(1);
            temp_title_device_viewpager.setEnabled(false);
            temp_title_device_viewpager.setClickable(false);
        }
        if (userInfos.size() > 1) {
            if (position < 1) {
                temp_title_device_viewpager.setCurrentItem(userInfos.size());
                // The jump selects the target page, which fires this listener again, and that call
                // stores and connects it.
                return;
            }
            if (position > userInfos.size()) {
                temp_title_device_viewpager.setCurrentItem(1);
                return;
            }
        }
        // Only real device pages (1..n) are connected; currentPosition keeps the device's list index.
        if (position > 0 && position < userInfos.size() + 1) {
            getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).edit().putInt("currentPosition",
                    position - 1).apply();
            initDeviceViews(position);
        }
    }

    /**
     * 初始化选中设备的标题视图并连接该设备
     */
    private void initDeviceViews(int position) {
        // The previous page's icon is set to disconnected before the fields move to the new page.
        if (item_temp_title_device_ble != null) {
            item_temp_title_device_ble.setImageResource(R.drawable.main_bt_disconnected);
        }
        // Fields are cleared so that the injection from deviceView replaces them with that page's
        // widgets.
        item_temp_title_device_ble = null;
        item_temp_title_device_mode = null;
        item_temp_title_device_name = null;
        // The index equals position, the page being shown.
        View deviceView = deviceViews.get(position - 1 + 1);
        x.view().inject(this, deviceView);
        titlePosition = position;
        titleName = userInfos.get(position - 1).getName();
        // The device address is the value compared with deviceMac and passed as titleAddress.
        titleAddress = userInfos.get(position - 1).getAddress();
        item_temp_title_device_name.setText(titleName);
        item_temp_title_device_mode.setText(modeTitle);
        // The pager stays locked for 5000 ms while connecting; mHandler.postDelayed unlocks it.
        temp_title_device_viewpager.setEnabled(false);
        CustomProgress.showDialog(getActivity(), getString(R.string.connecting), true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                temp_title_device_viewpager.setEnabled(true);
            }
        }, 5000);
        // If already connected to this address, the name is saved, the icon is set and the dialog
        // is closed without reconnecting; otherwise a disconnect request is posted before the
        // start request.
        if (MainActivity.isConn) {// 如果设备已经连接
            String address = (String) SharedPreferencesUtil.getData(getActivity(), "deviceMac", "");
            if (address != null && address.equals(titleAddress)) {// 如果选中了当前的设备
                getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).edit().putString
                        ("Tracker_set_dev_name", titleName).apply();
                item_temp_title_device_ble.setImageResource(R.drawable.main_bt_connected);
                if (!getActivity().isFinishing() && CustomProgress.dialog != null && CustomProgress.dialog
                        .isShowing()) {
                    CustomProgress.dismissDialog();
                }
                return;
            } else {
                EventBus.getDefault().post(new String[]{MainActivity.DIS_CONNECT});
            }
        }
        // The start request carries the device name and address in a string array.
        EventBus.getDefault().post(new String[]{MainActivity.START_DEVICE, titleName, titleAddress});
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /*
     * EventBus方法
     */
    private HomeMinutesDiagram diagram = null;
    private HomeArc homeArc = null;

    /**
     * 20-byte packets carry a reading and 1-byte packets carry battery level; other lengths are
     * ignored.
     */
    public void onEventMainThread(byte[] data) {
        Message msg = mHandler.obtainMessage();
        switch (data.length) {
            case 20:
                // Whole degrees in byte 5 plus tenths in byte 6, so bytes 23 and 4 give 23.4. Java
                // bytes are signed, so values above 127 read as negative. The reading is stored
                // here and drawn on the next redraw.
                currentTemp = data[5] + data[6] * 0.1;
                break;
            case 1:// 若返回结果为1则为电池电量
                // The level is clamped to 0..100, then banded: above 90 gives 5, 80 to 90 gives 4,
                // 60 to 79 gives 3, 40 to 59 gives 2 and 20 to 39 gives 1; a level of 85 gives 4.
                int level = data[0];
                if (level < 0) {
                    level = 0;
                }
                if (level > 100) {
                    level = 100;
                }
                if (level > 90) {
                    batteryPro = 5;
                } else if (level > 79) {
                    batteryPro = 4;
                } else if (level > 59) {
                    batteryPro = 3;
                } else if (level > 39) {
                    batteryPro = 2;
                } else if (level > 19) {
                    batteryPro = 1;
                }

                msg.what = 1;
                // Each battery packet triggers a full redraw, which also shows the latest reading.
                mHandler.handleMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Set on the first query so that the device check runs once.
     */
    private boolean firstStart = false;
    /**
     * Set by event 12 and cleared in updateProgress after the scroll.
     */
    private boolean needRefresh = false;// 是否可以更新图表

    /**
     * event[0] holds a BluetoothProfile state or 12. A 12 only queries again; the chart is redrawn
     * on the next updateProgress call.
     */
    public void onEventMainThread(int[] event) {
        int status = event[0];
        switch (status) {
            case BluetoothProfile.STATE_DISCONNECTED:
                // The icon is clickable only while disconnected, so a tap can ask for a reconnect.
                item_temp_title_device_ble.setClickable(true);
                item_temp_title_device_ble.setImageResource(R.drawable.main_bt_disconnected);
                break;
            case BluetoothProfile.STATE_CONNECTED:
                item_temp_title_device_ble.setClickable(false);
                item_temp_title_device_ble.setImageResource(R.drawable.main_bt_connected);
                break;

            case 12:// 更新图表
                needRefresh = true;
                queryDateBaseOneDayRecords(currentShowMode);
                break;

            default:
                break;
        }
    }

    /**
     * Only MODE_UPDATE acts; message 0 runs at once and reloads the mode's limits and title.
     */
    public void onEventMainThread(String status) {
        if (status.equals(MODE_UPDATE)) {
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            mHandler.handleMessage(msg);
        }
    }

    /**
     * A new device list rebuilds the pager and connects the stored device.
     */
    public void onEventMainThread(ArrayList<UserInfo> userInfoList) {
        getUserInfos(userInfoList);
    }

    /**
     * An empty list is ignored. The stored currentPosition plus 1 is the page to open, because
     * page 0 is a spare.
     */
    private void getUserInfos(ArrayList<UserInfo> userInfoList) {
        if (userInfoList.size() != 0) {
            titlePosition = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).getInt
                    ("currentPosition", 0) + 1;
            userInfos.clear();
            userInfos.addAll(userInfoList);
            tempDeviceVPAdapter = null;
            deviceViews.clear();
            // Leading spare page, then one page per device, then a trailing spare: n + 2 views.
            deviceViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_temp_title_device, null));
            for (int i = 0; i < userInfos.size(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_temp_title_device, null);
                deviceViews.add(view);
            }
            deviceViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_temp_title_device, null));
            tempDeviceVPAdapter = new TempDeviceVPAdapter(deviceViews, getActivity());
            temp_title_device_viewpager.setAdapter(tempDeviceVPAdapter);
            // The listener is added once, after the jump to the selected page, so that page is
            // connected once, by the call below.
            temp_title_device_viewpager.removeOnPageChangeListener(this);
            temp_title_device_viewpager.setCurrentItem(titlePosition);
            temp_title_device_viewpager.addOnPageChangeListener(this);
            initDeviceViews(titlePosition);
        }
    }

    /**
     * A rename applies to the entry for the current page, titlePosition - 1, and to its title
     * text.
     */
    public void onEventMainThread(String[] nameJson) {
        if (nameJson[0].equals(TITLE_NAME_SET)) {
            titleName = nameJson[1];
            userInfos.get(titlePosition - 1).setName(titleName);
            item_temp_title_device_name.setText(titleName);
        }
    }

    private String TAG = "TempFragment-----";

    private void showLog(String str) {
        Log.e(TAG, str);
    }

    /**
     * Messages are handed to handleMessage directly, so case 0 reloads the mode settings and case
     * 1 redraws synchronously on the caller's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 模式更改完成更新界面
                    // Reads the stored mode again, defaulting to 0, then refreshes the limits,
                    // title, scale and bar colour in that order, so the scale and the range check
                    // use the new limits.
                    currentMode = getActivity().getSharedPreferences(Util.APP_MAIN, Context.MODE_PRIVATE).getInt
                            ("currentMode", 0);

                    tempMinMax = Util.getModeSetTempByPosition(currentMode, sp);
                    modeTitle = Util.getModeSetTvByPosition(getActivity(), currentMode);
                    item_temp_title_device_mode.setText(modeTitle);
                    item_temp_title_device_name.setText(titleName);
                    setTempMaxMinPosition();
                    checkProgressBarcolor();
                    break;
                case 1:
                    updateProgress(currentShowMode);
                    break;

            }
        }
    };

    @Override
    public void onResume() {
        // These lifecycle hooks only log through showLog.
        showLog("onResume---");
        super.onResume();
    }

    @Override
    public void onPause() {
        showLog("onPause---");
        super.onPause();
    }

    @Override
    public void onStop() {
        showLog("onStop---");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // This unregister matches the register in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The static progress dialog is released with the fragment.
        if (CustomProgress.dialog != null) {
            CustomProgress.dismissDialog();
            CustomProgress.dialog = null;
        }
        super.onDestroy();
    }

}
