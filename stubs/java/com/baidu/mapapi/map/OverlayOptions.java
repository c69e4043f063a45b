// Stand-in for the Baidu map SDK's OverlayOptions class, written for this project from the app's calls.
package com.baidu.mapapi.map;

/**
 * What to put on a BaiduMap; BaiduMap.addOverlay turns it into an Overlay.
 */
public abstract class OverlayOptions {

    OverlayOptions() {
    }

    Overlay newOverlay(BaiduMap map) {
        return new Overlay(map, this);
    }
}
