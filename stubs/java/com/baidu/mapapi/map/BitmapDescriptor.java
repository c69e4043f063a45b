// Stand-in for the Baidu map SDK's BitmapDescriptor class, written for this project from the app's calls.
package com.baidu.mapapi.map;

/**
 * Names the drawable resource of a marker icon.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
