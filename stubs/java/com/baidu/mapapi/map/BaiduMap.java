// Stand-in for the Baidu map SDK's BaiduMap class, written for this project from the app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The state behind a MapView: overlays, the info window, centre and zoom, and listeners. MapView draws
 * it and turns taps into the listener calls.
 */
public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    InfoWindow infoWindow;
    LatLng center = new LatLng(0, 0);
    float zoom = 12f;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    boolean myLocationEnabled;
    MyLocationConfiguration myLocationConfiguration;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Applies the update at once (there is no animation); zoom is kept within 3..21. A box is fitted
     * into the view's width and height, with a fifth of the room as margin, at zoom 18 at most.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3f, Math.min(21f, update.zoom));
        }
        if (update.northeast != null) {
            // 256 pixels cover 360 degrees at zoom 0.
            double lngSpan = update.northeast.longitude - update.southwest.longitude;
            double latSpan = update.northeast.latitude - update.southwest.latitude;
            double fit = Math.min(Math.log(360.0 * Math.max(view.getWidth(), 1) / (256.0 * lngSpan * 1.2)),
                    Math.log(360.0 * Math.max(view.getHeight(), 1) / (256.0 * latSpan * 1.2))) / Math.log(2);
            zoom = (float) Math.max(3, Math.min(18, Math.floor(fit)));
        }
        view.invalidate();
    }

    /**
     * Returns a Marker for MarkerOptions, a plain Overlay otherwise.
     */
    public Overlay addOverlay(OverlayOptions options) {
        // Circle options become a plain Overlay here, whereas the SDK returns a Circle for them.
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        view.invalidate();
    }

    /**
     * Removes every overlay and the info window.
     */
    public void clear() {
        overlays.clear();
        infoWindow = null;
        view.invalidate();
    }
}
