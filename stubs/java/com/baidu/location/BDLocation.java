// Stand-in for the Baidu location SDK's BDLocation class, written for this project from the app's calls.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One fix delivered by LocationClient. Coordinates are what Android's LocationManager reported.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final long timeMillis;
    private final Address address;

    BDLocation(double latitude, double longitude, long timeMillis, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeMillis = timeMillis;
        this.address = address;
    }

    /**
     * Coordinates come straight from Android here; in the SDK they follow the option's coordinate
     * type, such as BD-09.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The fix time as "yyyy-MM-dd HH:mm:ss" in the default time zone.
     */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    /**
     * Never null; its fields are empty when no address was asked for or found.
     */
    public Address getAddress() {
        return address;
    }
}
