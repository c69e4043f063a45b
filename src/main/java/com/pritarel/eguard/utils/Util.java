/*
 * Static helpers the screens call directly: regex checks of form input, xUtils request parameters
 * with one charset and timeout, each temperature mode's limits read from preferences with built-in
 * defaults, hourly and daily means of stored TempInfo readings, and date arithmetic on "yyyy-MM"
 * months and yyyyMMddHHmm numbers. The only state is constant tables and compiled patterns, so the
 * methods can be called from any screen in any order. The mode lookups index fixed six-entry
 * arrays, and the means parse each reading's text. A mode outside 0 to 5 or a reading that is not
 * a number therefore throws instead of being skipped.
 */
package com.pritarel.eguard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSON;
import com.pritarel.eguard.bean.TempInfo;

import org.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Constants and helpers shared by the screens: input checks, request parameters, the temperature
 * modes, the means of the stored readings and the date arithmetic on the yyyyMMddHHmm numbers
 * of the temperature table.
 */
public class Util {

    /** Preferences file of the app's settings (modes, tracker settings, country codes, ...). */
    public static final String APP_MAIN = "eguard_main";
    /** Key in APP_MAIN of the country code list (a JSON array) fetched at launch. */
    public static final String COUNTRY_CODE = "countryCode";
    /** Product type sent with the version check. */
    public static final String APP_TYPE = "tracker";
    /** Tracker model used when no device name with a model is stored. */
    public static final String APP_MODE = "5810";
    public static final String DEFAULT_DEVICE_NAME = "Tracker";
    /** Company page opened in the browser from About us; no address is known, so a blank page. */
    public static final String ABOUT_COMPANY = "about:blank";
    /** 3DES key (24 characters) of the passwords sent to the server. */
    public static final String APP_LOGIN_KEY = "Lq7Vn29xC4pRk8sW1mZ6tB3y";
    /** 3DES key (24 characters) of the user id the server sends. */
    public static final String APP_KEY = "Kd58Fj2Lw9Qe4Rt7Yu1Io3Pa";

    /**
     * Applied with matches(), so the whole string must fit: "ab_1" passes with four characters,
     * while "abc" and "1abc" fail.
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,15}$");
    /**
     * Digits only, so a leading "+" or any space or dash fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^[0-9]{5,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * \S excludes every whitespace character, tabs and line breaks included, not only the space.
     */
    private static final Pattern PWD = Pattern.compile("^\\S{6,16}$");
    /**
     * "-5" and "36.8" pass; "36.85", ".5", "+3" and "1e2" fail. "999.9" also passes, since only
     * the shape is checked.
     */
    private static final Pattern TEMP = Pattern.compile("^-?[0-9]{1,3}(\\.[0-9])?$");

    /** Limits {min, max} of each mode until the user saves others, by mode index 0 to 5. */
    private static final float[][] MODE_TEMPS = {
            {18.0f, 28.0f},   // indoor
            {-10.0f, 35.0f},  // outdoor
            {35.0f, 37.5f},   // body temperature
            {26.0f, 40.0f},   // kicked quilt
            {-40.0f, 60.0f},  // real time: the tracker's whole range
            {0.0f, 40.0f}};   // custom
    /**
     * Indexed the same way as MODE_TEMPS and MODE_NAMES_EN, so index 2 is the body temperature
     * mode in every table.
     */
    private static final String[] MODE_NAMES = {"室内模式", "户外模式", "体温模式", "蹬被模式", "实时模式", "自定义"};
    private static final String[] MODE_NAMES_EN = {"Indoor", "Outdoor", "Body Temp", "Kicked quilt", "RealTime", "Custom"};

    /** Mean given to an hour without readings: the bottom of the chart. */
    public static final double NO_HOUR_RECORD = -40;

    /**
     * Trims first, so a string of spaces counts as empty; getCountryCode relies on this for a
     * blank stored list.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 4 to 16 letters, digits or underscores, starting with a letter (so no phone number). */
    public static boolean checkUserName(String name) {
        // The null check comes first because Pattern.matcher(null) throws NullPointerException.
        return name != null && USER_NAME.matcher(name).matches();
    }

    /** 5 to 15 digits, without the country code. */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** 6 to 16 characters, no spaces. */
    public static boolean checkPwd(String pwd) {
        return pwd != null && PWD.matcher(pwd).matches();
    }

    /**
     * A temperature as the mode screen writes it: an optional minus, up to three digits and at
     * most one decimal. The range is checked by the caller.
     */
    public static boolean chckTemp(String temp) {
        // Uses the same null guard, so a missing field returns false instead of throwing.
        return temp != null && TEMP.matcher(temp).matches();
    }

    public static RequestParams getParams(Context context, String url) {
        // Every request built by the helpers below starts here, so all of them share this charset
        // and timeout.
        RequestParams params = new RequestParams(url);
        params.setCharset("UTF-8");
        // The timeout is in milliseconds: 15 seconds to connect. The read timeout is left at the
        // library's value.
        params.setConnectTimeout(15 * 1000);
        return params;
    }

    /** Parameters of a request that needs the login token. */
    public static RequestParams getParams(Context context, String url, String token) {
        // Builds on the base parameters so the charset and timeout still apply, then adds the
        // token as a body field named "token".
        RequestParams params = getParams(context, url);
        params.addBodyParameter("token", token);
        return params;
    }

    public static RequestParams getMParams(Context context, String url) {
        // Gives exactly the same parameters as getParams, with no token.
        return getParams(context, url);
    }

    public static boolean isZh(Context context) {
        // Only the language is compared, so every Chinese locale (mainland, Taiwan, Hong Kong)
        // gets the Chinese texts.
        return "zh".equals(getLanguage(context));
    }

    /** Language code of the phone's first locale, e.g. "zh" or "en". */
    public static String getLanguage(Context context) {
        // Configuration.getLocales() exists only from Android API level 24.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Spinner entries "code-name" (e.g. "86-China") from the stored country code list, a JSON
     * array of such strings. No list gives China alone, so the spinner always has an entry.
     */
    public static String[] getCountryCode(String json, Context context) {
        List<String> codes = new ArrayList<String>();
        if (!isNullOrEmpty(json)) {
            // A malformed list throws from fastjson's parseArray; nothing here catches it.
            codes.addAll(JSON.parseArray(json, String.class));
        }
        // Also covers a stored "[]", which parses to an empty list.
        if (codes.isEmpty()) {
            codes.add(isZh(context) ? "86-中国" : "86-China");
        }
        // Passing a presized array makes toArray fill it instead of allocating a new one.
        return codes.toArray(new String[codes.size()]);
    }

    /** The app's versionName, or "" if the package is not found. */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 is enough, because only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's versionCode, or 0 if the package is not found. */
    public static int getVersionCode(Context context) {
        try {
            // Reads the same PackageInfo as getVersionName; AboutTest compares the version label
            // on screen against getVersionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5. Negative values still truncate toward zero.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * {min, max} of the mode: the values saved as minTemp<mode> and maxTemp<mode>, else the
     * mode's default.
     */
    public static float[] getModeSetTempByPosition(int mode, SharedPreferences sp) {
        // Limits are saved as strings under keys such as "minTemp2" for mode 2. Float.parseFloat
        // throws if a saved value is not a number.
        String min = sp.getString("minTemp" + mode, null);
        String max = sp.getString("maxTemp" + mode, null);
        // Each limit falls back on its own: if only maxTemp0 is saved with "30", the result is
        // {18.0, 30.0}.
        return new float[]{
                min == null ? MODE_TEMPS[mode][0] : Float.parseFloat(min),
                max == null ? MODE_TEMPS[mode][1] : Float.parseFloat(max)};
    }

    /** The mode's name in the phone's language, as the mode grid shows it. */
    public static String getModeSetTvByPosition(Context context, int mode) {
        // Picks the name by language only; the index must be 0 to 5, as in MODE_TEMPS.
        return isZh(context) ? MODE_NAMES[mode] : MODE_NAMES_EN[mode];
    }

    /**
     * The mean reading of each hour 0 to 23 of a day (map: hour -> readings); -40 for an hour
     * without readings.
     */
    public static double[] getOneDayTempRecordByHour(Map<Integer, List<TempInfo>> map) {
        // Always 24 slots, whatever the map holds; keys outside 0 to 23 are never read.
        double[] hours = new double[24];
        for (int hour = 0; hour < 24; hour++) {
            // A missing hour key and an empty list both give -40, so the chart line drops to its
            // floor there.
            hours[hour] = mean(map.get(hour), NO_HOUR_RECORD);
        }
        return hours;
    }

    /**
     * The mean reading of each day of a month (map: day index from 0 -> readings); 0 for a day
     * without readings.
     */
    public static double[] getOneMonthTempRecord(Map<Integer, List<TempInfo>> map) {
        // One slot per map entry, reading keys 0 to size-1, so the map must hold every index of
        // that run. A 30-entry map yields days 0 to 29, and a key of 30 or more would never be
        // read.
        double[] days = new double[map.size()];
        for (int day = 0; day < days.length; day++) {
            // Empty days give 0 here, not the -40 used for hours.
            days[day] = mean(map.get(day), 0);
        }
        return days;
    }

    /**
     * Shared by both means; the none value lets each caller choose what an empty slot shows.
     */
    private static double mean(List<TempInfo> infos, double none) {
        if (infos == null || infos.isEmpty()) {
            return none;
        }
        double sum = 0;
        for (TempInfo info : infos) {
            // Every reading's text is parsed, so one non-numeric reading makes the whole mean
            // throw.
            sum += Double.parseDouble(info.getTemp());
        }
        // A plain arithmetic mean: readings "36.5" and "37.5" give 74.0 / 2 = 37.0.
        return sum / infos.size();
    }

    /** Number of days of a month given as "yyyy-MM". */
    public static int getDaysByYearMonth(String yearMonth) {
        Calendar calendar = monthStart(yearMonth);
        // Actual maximum of the month set by monthStart, so a leap-year February gives 29 and an
        // ordinary one 28.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The month "yyyy-MM" moved by the given years, months and days from its first day, as
     * "yyyy-MM".
     */
    public static String getLastMonth(String yearMonth, int years, int months, int days) {
        // Starts from day 1 of the month, so moving whole months never overflows a short month.
        Calendar calendar = monthStart(yearMonth);
        // Years first, then months, then days. For example, a months value of -1 on a January
        // gives December of the year before.
        calendar.add(Calendar.YEAR, years);
        calendar.add(Calendar.MONTH, months);
        // Days count from the 1st, so days = -1 gives the previous month even when months is 0.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // A new formatter on every call, because SimpleDateFormat is not thread-safe and none is
        // shared.
        return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
    }

    private static Calendar monthStart(String yearMonth) {
        String[] parts = yearMonth.split("-");
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond fields, so only the year, month
        // and day set below remain.
        calendar.clear();
        // Calendar months count from 0, hence the minus one. Input without "-" throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, 1);
        return calendar;
    }

    /**
     * The yyyyMMddHHmm number just before today's 00:00, so that every reading of today is
     * greater than it.
     */
    public static long todayPreMill() {
        // For a day number D this gives D·10000 − 1, which is (D−1) followed by 9999. That is not
        // a real time, but it lies above every time of yesterday (at most ...2359) and below
        // today's ...0000. The day is taken in the phone's time zone.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "0000") - 1;
    }

    /** The yyyyMMddHHmm number two hours before the given yyyyMMddHHmm time. */
    public static long getTwoHourAgoTimeByDateTime(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(dateTime));
            // Calendar carries the change across midnight: a time of 0030 becomes 2230 of the day
            // before.
            calendar.add(Calendar.HOUR_OF_DAY, -2);
            return Long.parseLong(format.format(calendar.getTime()));
        } catch (ParseException e) {
            // The parse failure is rethrown unchecked, so callers need no try block but must pass
            // a valid time.
            throw new IllegalArgumentException("not a yyyyMMddHHmm time: " + dateTime, e);
        }
    }

    /** The day of the week of a "yyyy-MM-dd" date, e.g. "周一" or "Mon"; the text itself if it is no date. */
    public static String getWeekByDate(Context context, String date) {
        // Sunday comes first because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday, hence the minus one below.
        String[] weeks = isZh(context)
                ? new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}
                : new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            // Text that does not parse as a date is shown unchanged instead of failing.
            return date;
        }
    }

    /** Plays a raw sound once and releases the player when it ends. */
    public static void ring(Context context, int rawId) {
        // MediaPlayer.create returns null when the player cannot be created, so the method then
        // returns without sound.
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each call's own player is released when playback ends, so repeated rings don't
                // keep finished players alive.
                mp.release();
            }
        });
        player.start();
    }
}
