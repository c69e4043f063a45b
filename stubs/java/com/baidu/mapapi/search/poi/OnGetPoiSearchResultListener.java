// Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener, written for this project from the app's calls.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
