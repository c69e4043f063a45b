// Stand-in for the Baidu search SDK's PoiResult class, written for this project from the app's calls.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;
    private final List<CityInfo> suggestCityList = new ArrayList<>();

    PoiResult(ERRORNO error, List<PoiInfo> allPoi) {
        super(error);
        this.allPoi = allPoi;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    /**
     * Always empty: the stand-in search never answers AMBIGUOUS_KEYWORD.
     */
    public List<CityInfo> getSuggestCityList() {
        return suggestCityList;
    }
}
