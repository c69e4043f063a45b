// Stand-in for the Baidu search SDK's PoiSearch class, written for this project from the app's calls.
package com.baidu.mapapi.search.poi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Searches with Android's Geocoder. searchInCity asks it for "city keyword" and answers with one PoiInfo
 * per address that has coordinates (NO_ERROR), or RESULT_NOT_FOUND when there is none. searchPoiDetail
 * answers for a uid of the last city search's answer, RESULT_NOT_FOUND for any other uid. The geocoder
 * is asked on the calling thread; answers reach the listener later on the main thread. The Geocoder
 * works on the application's context, since newInstance() takes none.
 */
public class PoiSearch {
    private static final int MAX_RESULTS = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private Geocoder geocoder;
    private List<PoiInfo> lastPois = Collections.emptyList();
    private int nextUid = 1;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * This blocks the calling thread while geocoding, for up to 30 seconds on newer Android,
     * whereas the SDK's search returns at once and answers in the background.
     */
    public void searchInCity(PoiCitySearchOption option) {
        String city = option.city != null ? option.city.trim() : "";
        String keyword = option.keyword != null ? option.keyword.trim() : "";
        List<PoiInfo> pois = new ArrayList<>();
        // Where the SDK queries Baidu's online place search, this asks Android's Geocoder, which
        // resolves names as addresses rather than listing places, and gets at most ten.
        for (Address a : geocode((city + " " + keyword).trim())) {
            if (!a.hasLatitude() || !a.hasLongitude()) {
                continue;
            }
            PoiInfo poi = new PoiInfo();
            poi.uid = "poi-" + (nextUid++);
            poi.name = a.getFeatureName() != null ? a.getFeatureName() : keyword;
            poi.address = addressLines(a);
            poi.location = new LatLng(a.getLatitude(), a.getLongitude());
            pois.add(poi);
        }
        lastPois = pois;
        final PoiResult result = new PoiResult(
                pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, pois);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    /**
     * This answers only from the last city search's results, with no more detail than they had;
     * the SDK fetches a place's details from its service by uid.
     */
    public void searchPoiDetail(PoiDetailSearchOption option) {
        PoiInfo found = null;
        for (PoiInfo poi : lastPois) {
            if (poi.uid.equals(option.poiUid)) {
                found = poi;
                break;
            }
        }
        final PoiDetailResult result = new PoiDetailResult(
                found != null ? SearchResult.ERRORNO.NO_ERROR : SearchResult.ERRORNO.RESULT_NOT_FOUND, found);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
    }

    /**
     * Drops the listener and any answer not yet delivered.
     */
    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private List<Address> geocode(String name) {
        if (name.isEmpty()) {
            return Collections.emptyList();
        }
        if (geocoder == null) {
            geocoder = new Geocoder(applicationContext());
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                final List<Address> found = Collections.synchronizedList(new ArrayList<Address>());
                final CountDownLatch done = new CountDownLatch(1);
                geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        found.addAll(addresses);
                        done.countDown();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        done.countDown();
                    }
                });
                done.await(30, TimeUnit.SECONDS);
                return new ArrayList<>(found);
            }
            List<Address> found = geocoder.getFromLocationName(name, MAX_RESULTS);
            return found != null ? found : Collections.<Address>emptyList();
        } catch (IOException | IllegalArgumentException e) {
            return Collections.emptyList();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Collections.emptyList();
        }
    }

    private static String addressLines(Address a) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (a.getAddressLine(i) != null) {
                if (lines.length() > 0) {
                    lines.append(", ");
                }
                lines.append(a.getAddressLine(i));
            }
        }
        return lines.toString();
    }

    /**
     * The running application, read through the framework's ActivityThread because the app hands the
     * search no context.
     */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            // Fall through.
        }
        throw new IllegalStateException("PoiSearch stand-in: no running application to geocode with");
    }
}
