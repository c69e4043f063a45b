// Stand-in for the Baidu map SDK's MyLocationConfiguration, written for this project from the app's calls.
package com.baidu.mapapi.map;

/**
 * How the map would show the user's own position. The stand-in map keeps it and draws no such layer.
 */
public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }

    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection,
                                   BitmapDescriptor customMarker) {
        this.locationMode = locationMode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
