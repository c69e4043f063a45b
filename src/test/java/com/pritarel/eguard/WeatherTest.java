package com.pritarel.eguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.activity.LoginActivity;
import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.utils.SharedPreferencesUtil;
import com.pritarel.eguard.utils.Util;

import java.lang.reflect.Method;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WeatherTest extends AppTestBase {

    @Test
    public void temperatureTabShowsSevenDaysForStoredLocation() throws Exception {
        AboutTest.signedInWithDevice(app);
        SharedPreferencesUtil.saveData(app, "currentLatitude", "31.23");
        SharedPreferencesUtil.saveData(app, "currentLongitude", "121.47");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.temp_weather_viewpager);
        waitFor("the forecast", () -> text(page(pager), R.id.temp_weather_temp).length() > 0);
        Method day = Class.forName("eguardserver.Weather").getDeclaredMethod("day", double.class, double.class, LocalDate.class);
        day.setAccessible(true);
        for (int i = 0; i < 7; i++) {
            pager.setCurrentItem(i, false);
            idle();
            View page = page(pager);
            LocalDate date = LocalDate.now().plusDays(i);
            JSONObject expected = (JSONObject) day.invoke(null, 31.23, 121.47, date);
            assertEquals(Util.getWeekByDate(app, date.toString()), text(page, R.id.temp_weather_date));
            assertEquals(expected.getString("tmpMax") + "°C~" + expected.getString("tmpMin") + "°C",
                    text(page, R.id.temp_weather_temp));
            assertEquals(expected.getJSONObject("txt").getString("en"), text(page, R.id.temp_weather_tv));
            ImageView image = (ImageView) page.findViewById(R.id.temp_weather_img);
            assertEquals(app.getResources().getIdentifier("weather" + expected.getString("code"), "drawable",
                    app.getPackageName()), shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        controller.destroy();
    }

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
        SharedPreferencesUtil.saveData(app, "token", "expired");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        waitFor("main to close", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(str(R.string.request_failure_tokenerr), ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
