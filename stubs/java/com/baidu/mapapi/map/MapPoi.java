// Stand-in for the Baidu map SDK's MapPoi class, written for this project from the app's calls.
package com.baidu.mapapi.map;

/**
 * A base-map place. The stand-in map draws no base map, so none is ever handed out.
 */
public class MapPoi {

    MapPoi() {
    }
}
