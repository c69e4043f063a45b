// Stand-in for the Baidu location SDK's LocationClient, written for this project from the app's calls.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * From start() to stop() delivers fixes to the registered listeners on the main thread: the first
 * right away, then every scanSpan ms (only the first when scanSpan is below 1000). A fix is made from
 * LocationManager.getLastKnownLocation (GPS, then network) and, when the option asks for an address,
 * from Geocoder.getFromLocation. Turns without a last known location deliver nothing.
 */
public final class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private Geocoder geocoder;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = currentFix();
            if (fix != null) {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    if (!started) {
                        break;
                    }
                    listener.onReceiveLocation(fix);
                }
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(tick);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(tick);
    }

    /**
     * This only reads Android's last known location, so a fix can be old; the SDK runs its own
     * positioning from network and satellite signals.
     */
    private BDLocation currentFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location location = option.openGps ? lastKnown(manager, LocationManager.GPS_PROVIDER) : null;
        if (location == null) {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        // With no last known location, nothing reaches the listeners; the SDK instead calls them
        // with a location whose type code reports the failure.
        if (location == null) {
            return null;
        }
        Address address = option.isNeedAddress ? lookUpAddress(location) : new Address("", "");
        long time = location.getTime() != 0 ? location.getTime() : System.currentTimeMillis();
        return new BDLocation(location.getLatitude(), location.getLongitude(), time, address);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private Address lookUpAddress(Location location) {
        if (geocoder == null) {
            geocoder = new Geocoder(context);
        }
        List<android.location.Address> found = null;
        try {
            found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            // No address: the fix goes out with empty address fields.
        }
        if (found == null || found.isEmpty()) {
            return new Address("", "");
        }
        android.location.Address a = found.get(0);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (a.getAddressLine(i) != null) {
                if (lines.length() > 0) {
                    lines.append(", ");
                }
                lines.append(a.getAddressLine(i));
            }
        }
        String city = a.getLocality();
        if (city == null) {
            city = a.getSubAdminArea();
        }
        if (city == null) {
            city = a.getAdminArea();
        }
        return new Address(lines.toString(), city != null ? city : "");
    }
}
