/*
 * Base class of the Robolectric tests. Before each test it makes sure the EguardServer is running,
 * resets the app's statics, grants the needed permissions, enables the Bluetooth LE adapter, and
 * sets a known location and address. The helpers drive the UI the way a user would: start builds
 * an activity and runs pending work, click clears xUtils' click gap before clicking, and waitFor
 * runs the main looper until something that arrives from another thread has happened. newToken
 * registers an account over plain HTTP, so tests can start signed in without going through the
 * sign-up screens.
 */
package com.pritarel.eguard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pritarel.eguard.activity.MainActivity;
import com.alibaba.fastjson.JSONObject;
import com.pritarel.eguard.db.SQLWork;
import com.pritarel.eguard.security.Des3Util;
import com.pritarel.eguard.security.HashEncryptionUtil;
import com.pritarel.eguard.utils.Util;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import eguardserver.EguardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Common set-up: the server stand-in on the app's port, Robolectric playing the phone (BLE adapter
 * on, a location and an address), and the app's static state reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesShadow.class)
public abstract class AppTestBase {
    /**
     * Beijing-area coordinates used by every test unless it calls setLocation itself.
     */
    public static final double LAT = 39.9;
    public static final double LNG = 116.4;
    /**
     * Static and never stopped here, so one server serves every test class in the JVM and keeps
     * its accounts and feedback between tests.
     */
    protected static EguardServer server;
    protected Application app;

    @Before
    public void setUpPhone() throws Exception {
        if (server == null) {
            // Started on DEFAULT_PORT, the port the app's requests go to.
            server = EguardServer.start(EguardServer.DEFAULT_PORT);
        }
        app = RuntimeEnvironment.getApplication();
        // Constructed for its effects on the new application; the object itself is not kept.
        new SQLWork(app);
        // Statics keep their values from the previous test, so these flags and the location
        // helper's cached instance are reset before each one.
        MainActivity.isConn = false;
        MainActivity.stopPost = false;
        // The class is found by name and its field written by reflection.
        setStatic(Class.forName("com.pritarel.eguard.baidu.BdLocationHelper"), "bdLocationHelper", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The version the server reports back to the app's version check.
        server.setAppVersion("1.0", 1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // BLE support is declared and the adapter switched on, so screens that need Bluetooth go
        // ahead instead of asking for it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        setLocation(LAT, LNG);
    }

    @After
    public void tearDownEvents() throws Exception {
        // Runs whatever work is still posted to the main looper before the next test's set-up.
        idle();
    }

    protected void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Both providers are enabled with the same last known fix, so code that reads either one
        // sees the same place.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Placed first so the newest location's address is the one found first; the list is never
        // cleared here.
        PlacesShadow.PLACES.add(0, place("1 Test Road", "Beijing", lat, lng));
    }

    protected static Address place(String line, String city, double lat, double lng) {
        Address address = new Address(Locale.CHINA);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setLocality(city);
        address.setFeatureName(line);
        address.setAddressLine(0, line + ", " + city);
        return address;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets private fields be written, and a null target means a static field.
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (server answers arrive on other threads); its
     * clock moves on with the time waited, so timed work such as location fixes goes on meanwhile.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of real time, since server answers arrive on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Posted work is run before each check, so callbacks already queued by other threads
            // can satisfy the condition.
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Waits 20 ms of real time, then moves the looper clock by the same amount so delayed
            // main-thread tasks are not held back.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Added to the time part of the mobile number, so two accounts made within the same
     * microsecond still differ.
     */
    private static int accounts;

    /** Sends a form to the server stand-in and returns its answer. */
    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter makes the whole response one token.
            // HttpURLConnection.getInputStream throws for an error status, so a rejected form
            // fails the test.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Registers a fresh account on the server stand-in and returns its token. */
    protected static String newToken() throws Exception {
        // Always "139" plus 8 padded digits: a value of 12345 gives "13900012345".
        String mobile = String.format("139%08d", (System.nanoTime() / 1000 + accounts++) % 100000000L);
        // A code is requested first so that server.lastCode(mobile) has one for the registration
        // below.
        post("/code/sendByMobile", "mobile=" + mobile + "&scene=1001");
        // The password is 3DES-encoded with APP_LOGIN_KEY before it is sent.
        String pwd = Des3Util.encode("secret12", Util.APP_LOGIN_KEY);
        String answer = post("/user/register", "name=u" + mobile + "&mobile=" + mobile
                + "&pwd=" + URLEncoder.encode(pwd, "UTF-8")
                + "&mobileVerifyCode=" + HashEncryptionUtil.sha384(pwd + server.lastCode(mobile)));
        // The token is read from the answer's "result" object under "tk".
        return JSONObject.parseObject(answer).getJSONObject("result").getString("tk");
    }

    /** Advances the main looper's clock. */
    protected static void later(int seconds) {
        // Runs every task scheduled within that span of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next activity the given one started, or fails. */
    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity also removes the intent it returns, so each call yields the next
        // recorded start.
        assertTrue("no activity started from " + activity.getClass().getSimpleName(), intent != null);
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the id when the screen has no such view, instead of a NullPointerException.
        assertTrue("no view " + id, view != null);
        click(view);
    }

    /** Clicks a view; xUtils drops an @Event click within 300 ms of the last one, so that gap is cleared. */
    protected static void click(View view) {
        try {
            // Written through reflection because the field is private in xUtils.
            setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // performClick returns false when the view has no click listener, so a row that was never
        // bound fails here.
        assertTrue("click not handled", view.performClick());
        idle();
    }

    /** A real touch (down and up) in the middle of the view, as a finger gives it. */
    protected static void tap(View view) throws Exception {
        // Clears the same xUtils click gap that click(View) clears.
        setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        // Coordinates are relative to the view; a view not yet laid out has width 0 and is touched
        // at (0, 0).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, short enough to count as a tap rather than a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected String str(int id) {
        // Resolves strings for the test's locale, so expected texts match what the screens show.
        return app.getString(id);
    }
}
