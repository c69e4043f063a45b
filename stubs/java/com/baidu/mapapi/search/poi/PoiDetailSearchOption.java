// Stand-in for the Baidu search SDK's PoiDetailSearchOption, written for this project from the app's calls.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    String poiUid;

    public PoiDetailSearchOption poiUid(String poiUid) {
        this.poiUid = poiUid;
        return this;
    }
}
