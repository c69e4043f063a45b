// Stand-in for the Baidu map SDK's Marker class, written for this project from the app's calls.
package com.baidu.mapapi.map;

/**
 * The overlay a MarkerOptions becomes; it is what BaiduMap.OnMarkerClickListener receives.
 */
public final class Marker extends Overlay {

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }
}
