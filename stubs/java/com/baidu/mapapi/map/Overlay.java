// Stand-in for the Baidu map SDK's Overlay class, written for this project from the app's calls.
package com.baidu.mapapi.map;

/**
 * Something BaiduMap.addOverlay put on the map.
 */
public class Overlay {
    final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * Takes this overlay off its map; nothing happens when it is already off.
     */
    public void remove() {
        if (map.overlays.remove(this)) {
            map.view.invalidate();
        }
    }
}
