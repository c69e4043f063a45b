/*
 * Shows one recorded position read-only on a Baidu map. The "lantitude" and "longitude" string
 * extras give the centre, and "name" gives the info-window label. The map is zoomed to level 18,
 * and a circle of radius 100 with a pin is drawn around the point. Without the "lantitude" extra,
 * nothing is drawn and the map keeps its default view.
 */
package com.pritarel.eguard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DisconnRecordDetailActivity extends BaseActivity {


    private BaiduMap mBaiduMap = null;
    private TextView titleTv;
    @ViewInject(R.id.dis_record_detail_map)
    private MapView mMapView;

    /**
     * Set only from the intent extras; it stays null when they are absent.
     */
    private LatLng newLatLng;
    /**
     * Always 100: no radius extra is read, so every record shows the same circle size.
     */
    private float radiousProgress = 100;
    private String areaName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconn_record_detail);
        setHeadView(R.drawable.common_return_button, "", getString(R.string.dis_connrecord_title), 0, "", null, null);
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        titleTv = new TextView(this);
        titleTv.setBackgroundColor(getResources().getColor(android.R.color.white));
        mBaiduMap = mMapView.getMap();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("lantitude")) {
            // Both extras must be numeric strings; a missing or non-numeric value throws here.
            newLatLng = new LatLng(Double.parseDouble(intent.getStringExtra("lantitude")), Double.parseDouble(intent.getStringExtra("longitude")));
            radiousProgress = 100;
            areaName = intent.getStringExtra("name");
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLngZoom(newLatLng, 18.0f);
            mBaiduMap.animateMapStatus(u);
            addCircleAndMarker(newLatLng, areaName, (int) radiousProgress);

        }
    }

    private void initData() {

    }


    /**
     * Clears the map before adding the circle and pin. The name is shown in an info window only
     * when it is non-empty.
     */
    private void addCircleAndMarker(LatLng latLng, String title, int radious) {
        double mCurrentRadius = radious;
        mBaiduMap.clear();
        OverlayOptions ooCircle = new CircleOptions().fillColor(0x66D6E7DE)
                .center(latLng).stroke(new Stroke(2, 0xFF1992F7)).radius((int) mCurrentRadius);
        mBaiduMap.addOverlay(ooCircle);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_red);
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
        if (title != null && !title.equals("")) {
            titleTv.setText(title);
            titleTv.setBackgroundColor(getResources().getColor(R.color.white));
            titleTv.setTextSize(16);
            InfoWindow infoWindow = new InfoWindow(titleTv, latLng, -100);
            mBaiduMap.showInfoWindow(infoWindow);
        }
    }

    @Override
    protected void onPause() {
        // The map view has its own lifecycle, and pause and resume are forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity finishes its own teardown.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
