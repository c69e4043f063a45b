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
import android.view.View;
import android.widget.TextView;

import com.pritarel.eguard.activity.MainActivity;
import com.pritarel.eguard.db.SQLWork;

import java.lang.reflect.Field;
import java.util.Locale;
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
    public static final double LAT = 39.9;
    public static final double LNG = 116.4;
    protected static EguardServer server;
    protected Application app;

    @Before
    public void setUpPhone() throws Exception {
        if (server == null) {
            server = EguardServer.start(18089);
        }
        app = RuntimeEnvironment.getApplication();
        new SQLWork(app);
        MainActivity.isConn = false;
        MainActivity.stopPost = false;
        setStatic(Class.forName("com.pritarel.eguard.baidu.BdLocationHelper"), "bdLocationHelper", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.setAppVersion("1.0", 1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        setLocation(LAT, LNG);
    }

    @After
    public void tearDownEvents() throws Exception {
        idle();
    }

    protected void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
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
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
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
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** The next activity the given one started, or fails. */
    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity started from " + activity.getClass().getSimpleName(), intent != null);
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        click(view);
    }

    /** Clicks a view; xUtils drops an @Event click within 300 ms of the last one, so that gap is cleared. */
    protected static void click(View view) {
        try {
            setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue("click not handled", view.performClick());
        idle();
    }

    protected String str(int id) {
        return app.getString(id);
    }
}
