// Stand-in for the Baidu map SDK's overlayutil PoiOverlay class, written for this project from the app's calls.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a marker per PoiInfo of a PoiResult on a map. Set it as the map's marker click listener and a tap
 * on one of its markers calls onPoiClick with that PoiInfo's index in getAllPoi().
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap baiduMap;
    private PoiResult poiResult;
    /** One entry per PoiInfo, null where it has no location, so indexes match getAllPoi(). */
    private final List<Overlay> markers = new ArrayList<>();

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    public void addToMap() {
        removeFromMap();
        if (poiResult == null || poiResult.getAllPoi() == null) {
            return;
        }
        for (PoiInfo poi : poiResult.getAllPoi()) {
            markers.add(poi.location == null ? null
                    : baiduMap.addOverlay(new MarkerOptions().position(poi.location)));
        }
    }

    public void removeFromMap() {
        for (Overlay marker : markers) {
            if (marker != null) {
                marker.remove();
            }
        }
        markers.clear();
    }

    /**
     * Centres the map on the results and zooms so that they fit in the map view.
     */
    public void zoomToSpan() {
        if (poiResult == null || poiResult.getAllPoi() == null) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        boolean any = false;
        for (PoiInfo poi : poiResult.getAllPoi()) {
            if (poi.location != null) {
                any = true;
                minLat = Math.min(minLat, poi.location.latitude);
                maxLat = Math.max(maxLat, poi.location.latitude);
                minLng = Math.min(minLng, poi.location.longitude);
                maxLng = Math.max(maxLng, poi.location.longitude);
            }
        }
        if (!any) {
            return;
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                new LatLng(minLat, minLng), new LatLng(maxLat, maxLng)));
    }

    /**
     * Called with the index in getAllPoi() of a tapped result; returns whether the tap was handled.
     */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = markers.indexOf(marker);
        return index >= 0 && onPoiClick(index);
    }
}
