/*
 * Lets the user choose a circle's centre and radius on a Baidu map and saves it as a DndAreaInfo
 * through SQLWork. The centre in newLatLng can come from the stored-area extras, the first usable
 * location fix, a map tap or a tapped POI search result. The radius in radiousProgress comes from
 * the "range" extra or the seek bar. Every change redraws through addCircleAndMarker, which first
 * clears the map, so one circle and pin show at a time. Save inserts or updates the row, posts
 * AREA_UPDATE on EventBus and finishes.
 */
package com.pritarel.eguard.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pritarel.eguard.R;
import com.pritarel.eguard.baidu.BdLocationHelper;
import com.pritarel.eguard.base.BaseActivity;
import com.pritarel.eguard.bean.DndAreaInfo;
import com.pritarel.eguard.db.SQLWork;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lets the user place a circular area on the map and save it as a DndAreaInfo. With the string
 * extras "lantitude", "longitude", "range" and "name" it shows that stored area, and the "id" extra
 * makes a save update it. Without them it asks for one location fix and centres there.
 */
public class AreaSetActivity extends BaseActivity implements
        BaiduMap.OnMapClickListener, SeekBar.OnSeekBarChangeListener,
        BDLocationListener, OnGetPoiSearchResultListener,
        TextView.OnEditorActionListener {

    /**
     * Cleared in onReceiveLocation, so only the first accepted fix zooms the camera to level 18.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * Starts as NORMAL in initView. The location-mode button then cycles it NORMAL, FOLLOWING,
     * COMPASS and back to NORMAL.
     */
    private LocationMode mCurrentMode;
    private BitmapDescriptor mCurrentMarker;

    private BaiduMap mBaiduMap = null;
    /**
     * One TextView is reused as the content of every info window that addCircleAndMarker shows, so
     * a new title replaces the old text.
     */
    private TextView titleTv;
    @ViewInject(R.id.area_set_map)
    private MapView mMapView;
    @ViewInject(R.id.area_location_mode_button)
    private Button requestLocButton;
    @ViewInject(R.id.area_set_seekBar)
    private SeekBar seekBar;
    @ViewInject(R.id.area_set_search_palce_et)
    private EditText area_set_search_palce_et;
    @ViewInject(R.id.area_set_home_et)
    private EditText area_set_home_et;
    /**
     * Created in initView and given its listener in initData. onDestroy destroys it.
     */
    private PoiSearch mPoiSearch;

    /**
     * Created only when no stored area is passed in, so it stays null while editing an area;
     * onDestroy checks for that.
     */
    private BdLocationHelper bdLocationHelper;

    //初始位置
    private LatLng latLng;
    //中心点
    private LatLng newLatLng;
    //初始半径
    private float radiousProgress = 100;
    /**
     * Comes from the last accepted fix and supplies the city for keyword searches.
     */
    private Address currentAddress;

    /**
     * Holds the "name" extra when editing, and is overwritten from the name field when Save is
     * pressed.
     */
    private String areaName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_set);
        setHeadView(R.drawable.common_return_button, "", getResources().getString(R.string.tracker_area_set), 0, getString(R.string.save), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaName = area_set_home_et.getText().toString().trim();
                if (areaName != null && !areaName.equals("")) {
                    // Before the first fix, a map tap or a picked place there is no centre to store.
                    if (newLatLng == null) {
                        showToast(getString(R.string.open_location_service));
                        return;
                    }
                    // Every value is stored as a string. For example, a radius of 250 is saved as
                    // "250.0", which initView later reads back with Float.parseFloat.
                    DndAreaInfo dndAreaInfo = new DndAreaInfo(String.valueOf(newLatLng.latitude), String.valueOf(newLatLng.longitude)
                            , String.valueOf(radiousProgress), areaName);
                    SQLWork sqlWork = SQLWork.getInstance(AreaSetActivity.this);
                    SQLiteDatabase db = sqlWork.getConnection();
                    // The list screen passes the row id, so a value of 0 or more updates that row.
                    // The default of -1, used when the screen is opened from the add row, inserts
                    // a new one.
                    dndAreaInfo.setId(getIntent().getIntExtra("id", -1));
                    if (dndAreaInfo.getId() < 0) {
                        sqlWork.insertDndAreaInfo(dndAreaInfo, db);
                    } else {
                        sqlWork.updateDndAreaInfo(dndAreaInfo, db);
                    }
                    // The connection is opened for this one save and closed straight after the
                    // insert or update.
                    if (db != null) {
                        db.close();
                    }
                    // AreaSwitchSetActivity listens for this string and reloads its list, so the
                    // new or changed area appears when this screen finishes.
                    EventBus.getDefault().post(AreaSwitchSetActivity.AREA_UPDATE);
                    finish();
                } else {
                    showToast(getString(R.string.area_set_please_set_name));
                }
            }
        });
        // Injection must run before initView, because initView and initData use mMapView, seekBar
        // and the text fields, which stay null until they are injected.
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        titleTv = new TextView(this);
        titleTv.setBackgroundColor(getResources().getColor(android.R.color.white));
        mCurrentMode = LocationMode.NORMAL;
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMapClickListener(this);
        Intent intent = getIntent();
        // The extras are parsed as numbers; a missing or non-numeric "longitude" or "range" throws
        // here. This branch never requests a location, so the stored centre stays until the user
        // moves it.
        if (intent != null && intent.hasExtra("lantitude")) {
            newLatLng = new LatLng(Double.parseDouble(intent.getStringExtra("lantitude")), Double.parseDouble(intent.getStringExtra("longitude")));
            // A stored "250.0" becomes 250f here and 250 on the seek bar below.
            radiousProgress = Float.parseFloat(intent.getStringExtra("range"));
            areaName = intent.getStringExtra("name");
            area_set_home_et.setText(areaName);
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLngZoom(newLatLng, 18.0f);
            mBaiduMap.animateMapStatus(u);
            addCircleAndMarker(newLatLng, areaName, (int) radiousProgress);

        } else {
            bdLocationHelper = BdLocationHelper.getInstance(this, this);
            // The fix arrives later in onReceiveLocation, which sets the centre and stops
            // locating.
            bdLocationHelper.startLocate();
        }
        // This runs before initData attaches the seek bar listener, so setting the stored radius
        // here does not trigger onProgressChanged or a second redraw.
        seekBar.setProgress((int) radiousProgress);
        mPoiSearch = PoiSearch.newInstance();
    }

    private void initData() {
        // mPoiSearch is created in initView, so initData must run after initView, as onCreate
        // orders it.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        area_set_search_palce_et.setOnEditorActionListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Only the camera centre moves; the zoom stays as it was. The circle is redrawn with no
        // title, and the tapped point becomes the centre that Save stores.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.animateMapStatus(u);
        addCircleAndMarker(latLng, "", (int) radiousProgress);
        newLatLng = latLng;
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // Taps on base-map POIs are not handled here, so they do not change the centre.
        return false;
    }

    private void addCircleAndMarker(LatLng latLng, String title, int radious) {
        double mCurrentRadius = radious;
        // Clearing removes every overlay, including POI search markers and the previous circle,
        // pin and info window, before the new set is drawn.
        mBaiduMap.clear();
        // The fill is semi-transparent and the outline is drawn with width 2; the int radius
        // passes through unchanged.
        OverlayOptions ooCircle = new CircleOptions().fillColor(0x66D6E7DE)
                .center(latLng).stroke(new Stroke(2, 0xFF1992F7)).radius((int) mCurrentRadius);
        mBaiduMap.addOverlay(ooCircle);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.pin_red);
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
        // The info window appears only for a non-empty title. Map taps and seek bar changes pass
        // "", so they show no label.
        if (title != null && !title.equals("")) {
            titleTv.setText(title);
            titleTv.setBackgroundColor(getResources().getColor(R.color.white));
            titleTv.setTextSize(16);
            InfoWindow infoWindow = new InfoWindow(titleTv, latLng, -100);
            mBaiduMap.showInfoWindow(infoWindow);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress value is used directly as the radius. Dragging to 300 redraws a 300 circle
        // around the current centre; before any centre exists, only the value is kept for later
        // drawing and saving.
        seekBar.setProgress(progress);
        radiousProgress = progress;
        if (newLatLng != null) {
            addCircleAndMarker(newLatLng, "", (int) radiousProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Fixes with a longitude of 0 or Double.MIN_VALUE are dropped before stopLocate runs, so
        // locating continues until a usable fix arrives.
        if (bdLocation == null || bdLocation.getLongitude() == 0) {
            return;
        }
        if (bdLocation.getLongitude() == Double.MIN_VALUE) {
            return;
        }
        latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // The fix becomes both the initial position and the centre that Save stores.
        newLatLng = latLng;
        currentAddress = bdLocation.getAddress();
        // The label is the fix time and the address line, shown on two lines.
        addCircleAndMarker(latLng, bdLocation.getTime() + "\n" + bdLocation.getAddress().address, (int) radiousProgress);
        if (isFirstLoc) {
            isFirstLoc = false;
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLngZoom(new LatLng(bdLocation.getLatitude(), bdLocation
                            .getLongitude()), 18.0f);
            mBaiduMap.animateMapStatus(u);
        }
        // Locating stops after the first usable fix, so later fixes cannot replace a centre the
        // user picked by tapping or searching.
        bdLocationHelper.stopLocate();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the keyboard's search action and the Enter key start a search. Returning true
        // consumes the event only when a search was actually sent.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the query is checked, so it closes even when the field
            // is empty.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            String keyWork = area_set_search_palce_et.getText().toString().trim();
            if (keyWork != null && !keyWork.equals("")) {
                // The search is limited to the city of the last fix; currentAddress is set only in
                // onReceiveLocation, so a stored area shown without a fix searches with no city.
                mPoiSearch.searchInCity(new PoiCitySearchOption()
                        .city(currentAddress == null ? "" : currentAddress.city).keyword(keyWork));
                return true;
            } else {
                showToast(getString(R.string.area_set_please_set_searchplace));
                return false;
            }
        }
        return false;
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null result and "not found" both show the same no-result toast.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            showToast(getString(R.string.area_set_no_result));
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // The area circle is cleared along with everything else, but newLatLng keeps its
            // value. Save still stores the earlier centre until a result is tapped.
            mBaiduMap.clear();
            MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            // Marker taps go to the overlay, whose onPoiClick requests the details for the tapped
            // result.
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            overlay.zoomToSpan();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            // For suggested cities A and B, the toast reads "在A,B,找到结果", with a comma after each
            // city. Error codes other than the three handled here show nothing.
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            showToast(strInfo);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        // The picked POI becomes the new centre, so Save stores its location with the current
        // radius. An error result has no location and leaves the centre as it was.
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast(getString(R.string.area_set_no_found));
        } else {
            newLatLng = poiDetailResult.getLocation();
            addCircleAndMarker(newLatLng, poiDetailResult.getName(), (int) radiousProgress);
            showToast(poiDetailResult.getName() + ": "
                    + poiDetailResult.getAddress());
        }
    }

    /**
     * xUtils binds these clicks to the ids on the header's back image and the location-mode
     * button.
     */
    @Event(value = {R.id.leftImage, R.id.area_location_mode_button})
    private void onTestClick(View view) {
        switch (view.getId()) {
            case R.id.leftImage:
                onBackPressed();
                break;
            case R.id.area_location_mode_button:
                // Each press updates the button label and the map's my-location configuration to
                // the next mode in the cycle.
                switch (mCurrentMode) {
                    case NORMAL:
                        requestLocButton.setText("跟随");
                        mCurrentMode = LocationMode.FOLLOWING;
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                        break;
                    case COMPASS:
                        requestLocButton.setText("普通");
                        mCurrentMode = LocationMode.NORMAL;
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                        break;
                    case FOLLOWING:
                        requestLocButton.setText("罗盘");
                        mCurrentMode = LocationMode.COMPASS;
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Turns a tap on a search-result marker into a detail search; the answer arrives in
     * onGetPoiDetailResult.
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // The index points into the result's full POI list; tapping the third marker gives
            // index 2 and that POI's uid.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(poi.uid));
            return true;
        }
    }


    @Override
    protected void onPause() {
        // The map view has its own lifecycle, and each activity callback is forwarded to it.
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
        // The location helper exists only when no stored area was passed in, so the null check
        // covers the edit case.
        if (bdLocationHelper != null) {
            bdLocationHelper.stopLocate();
        }
        mPoiSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        // The map view is destroyed last, after searching and my-location are shut down, and the
        // reference is dropped.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
}
