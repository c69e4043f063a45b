/*
 * Checks the weather pages of the main screen. With a stored location, seven pages show the
 * forecast the test server produces; WeatherVPAdapter handles a list shorter than seven; and an
 * expired token is handled, including an answer that arrives after the screen was destroyed. The
 * expected values come from the server's own Weather.day, called by reflection, so the pages are
 * compared with the same calculation the server answers from.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.activity.LoginActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.adapter.WeatherVPAdapter;
import com.pritarel.eguard.bean.DailyForcase;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WeatherTest extends AppTestBase {

    @Test
    public void temperatureTabShowsSevenDaysForStoredLocation() throws Exception {
        AboutTest.signedInWithDevice(app);
        // The coordinates are stored as strings, and the same numbers are passed to Weather.day
        // below.
        SharedPreferencesUtil.saveData(app, "currentLatitude", "31.23");
        SharedPreferencesUtil.saveData(app, "currentLongitude", "121.47");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewPager pager = controller.get().findViewById(R.id.temp_weather_viewpager);
        // The visible page gets temperature text only once the forecast has arrived.
        waitFor("the forecast", () -> text(page(pager), R.id.temp_weather_temp).length() > 0);
        // day is static, which is why it is invoked with a null target. It takes latitude,
        // longitude and date and returns one day as a JSONObject.
        Method day = Class.forName("eguardserver.Weather").getDeclaredMethod("day", double.class, double.class, LocalDate.class);
        day.setAccessible(true);
        for (int i = 0; i < 7; i++) {
            // Switching without animation, followed by idle, settles the scroll so page() can find
            // the page on screen.
            pager.setCurrentItem(i, false);
            idle();
            View page = page(pager);
            // Page i holds the forecast for today plus i days.
            LocalDate date = LocalDate.now().plusDays(i);
            JSONObject expected = (JSONObject) day.invoke(null, 31.23, 121.47, date);
            assertEquals(Util.getWeekByDate(app, date.toString()), text(page, R.id.temp_weather_date));
            // The temperature text is "max°C~min°C" and the description is the English txt.
            assertEquals(expected.getString("tmpMax") + "°C~" + expected.getString("tmpMin") + "°C",
                    text(page, R.id.temp_weather_temp));
            assertEquals(expected.getJSONObject("txt").getString("en"), text(page, R.id.temp_weather_tv));
            ImageView image = page.findViewById(R.id.temp_weather_img);
            // The icon is the drawable named "weather" + code, so code 100 maps to weather100.
            assertEquals(app.getResources().getIdentifier("weather" + expected.getString("code"), "drawable",
                    app.getPackageName()), shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        controller.destroy();
    }

    @Test
    public void shortForecastIsPassedOnAndLeavesLaterPagesBlank() throws Exception {
        // A one-day forecast goes through Java serialization and back. The list must survive that
        // trip.
        DailyForcase forecast = JSONObject.parseObject("{retCode:'0',result:{cityName:{zh:'上海',en:'shanghai'},"
                + "dailyForecastList:[{time:'2026-01-05',code:'100',txt:{zh:'晴',en:'Sunny'},tmpMax:'30',tmpMin:'22',"
                + "hum:'40'}]}}", DailyForcase.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(forecast);
        forecast = (DailyForcase) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        WeatherVPAdapter adapter = new WeatherVPAdapter(app, new ArrayList<>(forecast.getResult().getDailyForecastList()));
        ViewPager pager = new ViewPager(app);
        // Position 0 shows "30°C~22°C". Position 6 lies past the one-day list and gives empty text
        // instead of throwing.
        assertEquals("30°C~22°C", text((View) adapter.instantiateItem(pager, 0), R.id.temp_weather_temp));
        assertEquals("", text((View) adapter.instantiateItem(pager, 6), R.id.temp_weather_temp));
    }

    @Test
    public void answerAfterTheMainScreenClosedIsDropped() throws Exception {
        AboutTest.signedInWithDevice(app);
        SharedPreferencesUtil.saveData(app, "token", "expired");
        synchronized (server) {// the server answers once the main screen is gone
            // The whole lifecycle, from create to destroy, runs while the test holds the server's
            // monitor.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Waits up to 15 s for the late answer to queue work on the main looper. idle then runs
        // it, and the test passes if nothing throws.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * The page on screen is the child whose left edge equals the pager's scroll offset. If no
     * child matches, an AssertionError is thrown.
     */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void rejectedTokenSendsUserToLogin() throws Exception {
        AboutTest.signedInWithDevice(app);
        // The server rejects this token, so MainActivity finishes, opens LoginActivity and shows
        // request_failure_tokenerr.
        SharedPreferencesUtil.saveData(app, "token", "expired");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor("main to close", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(str(R.string.request_failure_tokenerr), ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
