// Stand-in for the Baidu map SDK's MapStatusUpdateFactory, written for this project from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, Float.NaN);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(latLng, zoom);
    }

    /**
     * Centres on the box and zooms so that it fits in the map view.
     */
    public static MapStatusUpdate newLatLngBounds(LatLng southwest, LatLng northeast) {
        return new MapStatusUpdate(new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2), Float.NaN, southwest, northeast);
    }
}
