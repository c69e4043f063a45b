// Stand-in for the Baidu search SDK's CityInfo class, written for this project from the app's calls.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
}
