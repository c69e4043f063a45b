// Stand-in for the Baidu map SDK's MapStatusUpdate class, written for this project from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A new centre and, unless zoom is NaN, a new zoom level; or a box that the map view is to fit.
 */
public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final LatLng southwest;
    final LatLng northeast;

    MapStatusUpdate(LatLng target, float zoom) {
        this(target, zoom, null, null);
    }

    MapStatusUpdate(LatLng target, float zoom, LatLng southwest, LatLng northeast) {
        this.target = target;
        this.zoom = zoom;
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
