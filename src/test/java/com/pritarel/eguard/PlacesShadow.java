/*
 * Stands in for Android's Geocoder under Robolectric. A test adds Address entries to the shared
 * static PLACES list, and lookups by coordinates and by name both read that list. The resetter
 * empties it, so one test's places never reach the next.
 */
package com.pritarel.eguard;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Plays the phone's geocoder for every Geocoder the app makes: an address for any place, and the
 * known places whose line contains the searched name.
 */
@Implements(Geocoder.class)
public class PlacesShadow {
    /**
     * Shared by every shadowed Geocoder instance; tests add to it directly before the screen
     * searches.
     */
    public static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * Returns at most one address, the nearest place, whatever maxResults says, and an empty list
     * while PLACES is empty.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        Address nearest = null;
        for (Address a : PLACES) {
            if (nearest == null || dist(a, latitude, longitude) < dist(nearest, latitude, longitude)) {
                nearest = a;
            }
        }
        if (nearest != null) {
            result.add(nearest);
        }
        return result;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(find(name, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        return find(name, maxResults);
    }

    private static List<Address> find(String name, int maxResults) {
        List<Address> result = new ArrayList<>();
        for (Address a : PLACES) {
            // A place matches when every whitespace-separated word of the query appears, ignoring
            // case, in its first address line plus feature name. For example, Museum matches
            // National Museum and Unknown Zoo does not.
            String line = a.getAddressLine(0) + " " + a.getFeatureName();
            boolean all = true;
            for (String word : name.trim().split("\\s+")) {
                all &= line.toLowerCase().contains(word.toLowerCase());
            }
            if (all && result.size() < maxResults) {
                result.add(a);
            }
        }
        return result;
    }

    /**
     * Adds the absolute latitude and longitude differences in degrees, which is enough to rank
     * places: a place at 39.905, 116.397 is 0.008 from 39.9, 116.4.
     */
    private static double dist(Address a, double lat, double lng) {
        return Math.abs(a.getLatitude() - lat) + Math.abs(a.getLongitude() - lng);
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}
