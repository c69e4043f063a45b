// Stand-in for the Baidu search SDK's PoiInfo class, written for this project from the app's calls.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * One place found by PoiSearch; uid is an id the search made up for it.
 */
public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public LatLng location;
}
