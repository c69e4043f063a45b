// Stand-in for the Baidu search SDK's PoiDetailResult class, written for this project from the app's calls.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * The getters return null when error is not NO_ERROR.
 */
public class PoiDetailResult extends SearchResult {
    private final PoiInfo poi;

    PoiDetailResult(ERRORNO error, PoiInfo poi) {
        super(error);
        this.poi = poi;
    }

    public LatLng getLocation() {
        return poi != null ? poi.location : null;
    }

    public String getName() {
        return poi != null ? poi.name : null;
    }

    public String getAddress() {
        return poi != null ? poi.address : null;
    }
}
