// Stand-in for the Baidu map SDK's MapView, written for this project from the app's calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain view over a BaiduMap. It draws a flat (equirectangular) picture of what the map holds:
 * circles, a dot per marker and the info window's view. A tap within 24dp of a marker goes to the
 * marker click listener when one is set; any other tap goes to the map click listener with the point
 * under the finger.
 */
public class MapView extends View {
    private static final double METRES_PER_DEGREE = 111320.0;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Nothing to resume: the stand-in has no renderer or tile loading.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * This only clears overlays and the info window; the SDK's onDestroy also releases the map and
     * its rendering resources.
     */
    public void onDestroy() {
        map.clear();
    }

    /** Degrees per pixel at the current zoom, for a 256-pixel world at zoom 0. */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, map.zoom));
    }

    private float xOf(LatLng p) {
        return (float) (getWidth() / 2.0 + (p.longitude - map.center.longitude) / degreesPerPixel());
    }

    private float yOf(LatLng p) {
        return (float) (getHeight() / 2.0 - (p.latitude - map.center.latitude) / degreesPerPixel());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a plain background is drawn where the SDK shows its base map of streets and labels.
        canvas.drawColor(0xFFF2EFE9);
        float density = getResources().getDisplayMetrics().density;
        for (Overlay overlay : map.overlays) {
            if (overlay.options instanceof CircleOptions) {
                CircleOptions c = (CircleOptions) overlay.options;
                if (c.center == null) {
                    continue;
                }
                float r = (float) (c.radius / METRES_PER_DEGREE / degreesPerPixel());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c.fillColor);
                canvas.drawCircle(xOf(c.center), yOf(c.center), r, paint);
                if (c.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(c.stroke.strokeWidth);
                    paint.setColor(c.stroke.color);
                    canvas.drawCircle(xOf(c.center), yOf(c.center), r, paint);
                }
            } else if (overlay.options instanceof MarkerOptions) {
                LatLng p = ((MarkerOptions) overlay.options).position;
                if (p != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xFFE53935);
                    // Each marker is a fixed red dot whatever its icon, where the SDK draws the
                    // marker's bitmap.
                    canvas.drawCircle(xOf(p), yOf(p), 6 * density, paint);
                }
            }
        }
        InfoWindow window = map.infoWindow;
        if (window != null && window.position != null && window.view != null) {
            View v = window.view;
            v.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            canvas.save();
            canvas.translate(xOf(window.position) - v.getMeasuredWidth() / 2f,
                    yOf(window.position) + window.yOffset - v.getMeasuredHeight());
            v.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: no drag or pinch moves or zooms the map as in the SDK's MapView,
        // and onMapPoiClick is never called.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    tap(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        if (map.markerClickListener != null) {
            float reach = 24 * getResources().getDisplayMetrics().density;
            for (int i = map.overlays.size() - 1; i >= 0; i--) {
                Overlay overlay = map.overlays.get(i);
                if (overlay instanceof Marker) {
                    LatLng p = ((MarkerOptions) overlay.options).position;
                    if (p != null && Math.hypot(xOf(p) - x, yOf(p) - y) <= reach) {
                        map.markerClickListener.onMarkerClick((Marker) overlay);
                        return;
                    }
                }
            }
        }
        if (map.mapClickListener != null) {
            double dpp = degreesPerPixel();
            map.mapClickListener.onMapClick(new LatLng(
                    map.center.latitude - (y - getHeight() / 2.0) * dpp,
                    map.center.longitude + (x - getWidth() / 2.0) * dpp));
        }
    }
}
