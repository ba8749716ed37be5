/*
 * Lets the user create or edit a circular rail (geofence) by placing a centre on the map, choosing
 * a radius, naming it and saving it to the backend. When an "id" extra is given, the rail list is
 * fetched and the matching entry fills the name, centre and radius. Otherwise the first location
 * fix, or the selected device's position, centres the map. Map clicks, finished pans and search
 * results move the marker. Each centre is kept twice: in map coordinates (centerLat/centerLon) for
 * drawing, and as rounded GPS micro-degrees (locLat/locLon) for the save request. Service
 * callbacks post message codes to ViewHandler, which runs the UI updates.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceInfoData;
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.param.SetRailParam2;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.RailMapUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout is injected through the ContentView annotation, and the ViewInject fields are bound
 * from it before init() runs its setup chain.
 */
@ContentView(R.layout.activity_edit_rail)
public class EditRailActivity extends TitleViewActivity {
    private final String TAG = EditRailActivity.class.getSimpleName();

    @ViewInject(R.id.mapView)
    private FrameLayout mapViewLayout;
    /**
     * Created in code and added to mapViewLayout in initMap, so every lifecycle forward below
     * relies on initMap having run.
     */
    private TextureMapView mapView;
    private BaiduMap mBaiduMap;
    private BaiduMapOptions mapOptions;

    private String city;

    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyMapStatusChangedListener myStatusChangedListener = new MyMapStatusChangedListener();
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.edittext_search_location)
    private EditText searchEdit;
    @ViewInject(R.id.radiobtn_onekm)
    private RadioButton radiobtn_onekm;
    @ViewInject(R.id.radiobtn_threekm)
    private RadioButton radiobtn_threekm;
    @ViewInject(R.id.radiobtn_fivekm)
    private RadioButton radiobtn_fivekm;
    @ViewInject(R.id.edittext_rail_name)
    private EditText railNameEditText;
    /**
     * Markers added by drawPointWithoutOverlay and drawPoint; alertCancel asks for confirmation
     * only when this list is non-empty.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Replaced by the server's rail list only on a successful, non-empty reply; setRailNew
     * searches it for the entry whose id matches.
     */
    private List<GetRailData> dataListTemp = new ArrayList<GetRailData>();
    /**
     * When true, the map centres on the selected device rather than on the phone's own fix;
     * setLocation resets it to false if the device has no usable position.
     */
    private boolean needDeviceLocation = false;
    /**
     * The one circle (or shape) drawn on the map; circleOptions and drawPoint remove it before
     * drawing a replacement, so at most one is tracked.
     */
    private Overlay overlay;
    private Overlay textOverlay;

    /**
     * Created in initView; service callbacks send message codes here so that map and widget
     * updates run on the handler's thread.
     */
    private ViewHandler viewHandler;

    /**
     * Rail being edited; a null or empty value means a new rail, which lets the first location fix
     * set the centre.
     */
    private String id;
    private GetDeviceInfoData data;

    /**
     * Request code that matches the search screen's reply in onActivityResult.
     */
    private final int SEARCH_REQUEST = 100;
    /**
     * Radius in metres, as the radio buttons and the circle use it; saveRailNew divides by 1000,
     * so 3000 is sent as "3".
     */
    private int radius = 1000;

    private final int ADD_SUCCESS = 1001;
    private final int ADD_FAILED = 1002;
    private final int LACK_POINT = 1003;
    private final int LACK_NAME = 1004;
    private final int REFRESH_DATA = 1005;
    private final int REFRESH_BASE_INFO = 1006;

    /**
     * Last own-location fix in the coordinate type set on the location client (bd09ll), used by
     * returnCenter when the device position is not wanted.
     */
    double lat;
    double lon;

    /**
     * Centre in GPS coordinates times 1,000,000, rounded: 22.5432106 degrees becomes 22543211.
     * saveRailNew sends these as "locLat,locLon".
     */
    long locLat;
    long locLon;

    /**
     * Held only around mLocClient.start() in this class.
     */
    private Object locLock = new Object();

    /**
     * The order matters: initIntent reads needDeviceLocation before initMap checks it, and
     * initView creates viewHandler before any callback can post REFRESH_BASE_INFO.
     */
    @Override
    public void init() {
        super.init();
        initTitleBar();
        initIntent();
        initView();
        initMap();
    }


    /**
     * Starts the rail lookup only when a non-empty id is present; needDeviceLocation stays false
     * unless the extra is present.
     */
    private void initIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("id")) {
                id = getIntent().getExtras().getString("id");
                if (id != null && !id.isEmpty()) {
                    getLocation(id);
                }
            }
            if (getIntent().getExtras().containsKey("needDeviceLocation")) {
                needDeviceLocation = getIntent().getExtras().getBoolean("needDeviceLocation");
            }
        }
    }

    /**
     * Fetches the rail list asynchronously. The callback always ends by posting REFRESH_DATA, so
     * setRailNew runs even after a failure, using whatever dataListTemp already holds.
     */
    private void getLocation(String id) {

        Service.getInstance().getRail(null, new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                // A null result or a result of another type leaves dataListTemp unchanged.
                if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
                    GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
                    if (result.getRESULT_OK() == result.getResultCode()) {
                        if (result.getGeneralHttpDatasList() != null && result.getGeneralHttpDatasList().size() != 0) {
                            dataListTemp = (List<GetRailData>) result.getGeneralHttpDatasList();
                        }
                    }
                }

                // The callback can arrive before initView has created the handler; in that case
                // the refresh is dropped.
                if (viewHandler != null) {
                    viewHandler.sendEmptyMessage(REFRESH_DATA);
                }
            }
        });
    }

    /**
     * Restores the edited rail from dataListTemp: its name, its centre marker and circle, and the
     * matching radio button.
     */
    private void setRailNew() {
        if (dataListTemp != null && dataListTemp.size() > 0) {
            for (GetRailData data : dataListTemp) {
                try {
                    // Entries whose id differs are skipped; only the matching rail changes the
                    // view.
                    if (data != null && data.getId().equals(id)) {

                        railNameEditText.setText(data.getRail_name() != null ? data.getRail_name() : "");
                        // The server radius is in kilometres, so "3" becomes 3000 metres here and
                        // in the switch below.
                        radius = Integer.valueOf(data.getRadius()) * 1000;
                        //center
                        String[] loc = data.getCenter().split(",");
                        // The centre string is "lat,lon" in micro-degrees, for example
                        // "22543210,114012345".
                        String lat = loc[0];
                        String lon = loc[1];

                        // The raw integers are kept as the save values, so re-saving without
                        // moving the map sends back the same centre.
                        locLat = Long.valueOf(lat);
                        locLon = Long.valueOf(lon);

                        // With the example above this gives 22.54321, 114.012345, which is then
                        // converted from GPS into map coordinates for drawing.
                        LatLng latlng = new LatLng(Double.valueOf(lat) / 1000000, Double.valueOf(lon) / 1000000);
                        LatLng bdLatlng = RailMapUtil.getInstance().gpsLatLngTransForm(latlng);

                        centerLat = bdLatlng.latitude;
                        centerLon = bdLatlng.longitude;

                        drawPointWithoutOverlay(bdLatlng);
                        circleOptions(radius);

                        // Only 1000, 3000 and 5000 check a button; any other radius leaves the
                        // buttons unchanged, although the circle still uses that radius.
                        switch (radius) {
                            case 1000:
                                radiobtn_onekm.setChecked(true);
                                break;
                            case 3000:
                                radiobtn_threekm.setChecked(true);
                                break;
                            case 5000:
                                radiobtn_fivekm.setChecked(true);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {

                    // Any exception while handling an entry (missing centre, unparsable numbers,
                    // null id) draws this fixed point with a 5 km circle and the five-kilometre
                    // button checked.
                    LatLng latlng = new LatLng(22.596380, 171.105181);
                    LatLng bdLatlng = RailMapUtil.getInstance().gpsLatLngTransForm(latlng);

                    centerLat = bdLatlng.latitude;
                    centerLon = bdLatlng.longitude;

                    drawPointWithoutOverlay(bdLatlng);
                    circleOptions(5000);
                    radiobtn_fivekm.setChecked(true);

                }
            }
        }
    }

    /**
     * The back arrow goes through alertCancel, the same path as the cancel text and the hardware
     * back key.
     */
    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCancel();
            }
        });
        setCenterViewContent(getResources().getString(R.string.rail_edit_rail));

    }

    /**
     * The null check means a repeated call keeps the existing handler, so messages already queued
     * are not lost.
     */
    private void initView() {

        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }

        // Only the search IME action is consumed; returning false for other actions lets the
        // default handling run.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isOK = true;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        CommonUtils.closeKeyboard(EditRailActivity.this, searchEdit);
                        // Passes the city from reverse geocoding (null until that reply arrives)
                        // and the typed text. The reply is handled in onActivityResult under
                        // SEARCH_REQUEST.
                        startActivityForResult(
                                new Intent(EditRailActivity.this, SearchLocationActivity.class).putExtra("city", city)
                                        .putExtra("content", searchEdit.getText().toString()), SEARCH_REQUEST);
                        break;
                    default:
                        isOK = false;
                        break;

                }
                return isOK;

            }
        });

    }

    /**
     * Places the point picked on the search screen as the new centre and redraws the circle with
     * the current radius.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEARCH_REQUEST:
                // Only a RESULT_CANCELED reply that carries a "latlng" extra is acted on; any
                // other result code is ignored.
                if (resultCode == RESULT_CANCELED) {
                    if (data != null && data.getExtras() != null) {
                        if (data.getExtras().containsKey("latlng")) {
                            LatLng latLng = (LatLng) data.getExtras().get("latlng");

                            if (latLng != null) {
                                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                                OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(true);

                                // Clears every overlay, including the old marker and circle,
                                // before the new marker is added.
                                mBaiduMap.clear();

                                mBaiduMap.addOverlay(options);
                                RailMapUtil.getInstance().setUserMapCenter(mBaiduMap, latLng.latitude, latLng.longitude, zoom);

                                centerLat = latLng.latitude;
                                centerLon = latLng.longitude;

                                // The search point is in map coordinates; converting it back to
                                // GPS keeps locLat/locLon in the form the server expects.
                                LatLng GPSLatlng = RailMapUtil.convertBaiduToGPS(latLng);

                                locLat = Math.round(GPSLatlng.latitude * 1000000);
                                locLon = Math.round(GPSLatlng.longitude * 1000000);

                                circleOptions(radius);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives location fixes every 1000 ms (see initMap) and uses the first one to set up a new
     * rail.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive before the map exists are ignored, and the listener stays
            // registered.
            if (location == null || mBaiduMap == null) {
                return;
            } else {

                lat = location.getLatitude();
                lon = location.getLongitude();

                // When editing an existing rail, fixes only update lat/lon; the centre comes from
                // the server data instead.
                if (id == null || id.isEmpty()) {
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());


                    // Fixes arrive as bd09ll, so they are converted to GPS before being rounded
                    // into the micro-degree save values.
                    LatLng GPSLatlng = RailMapUtil.convertBaiduToGPS(ll);

                    locLat = Math.round(GPSLatlng.latitude * 1000000);
                    locLon = Math.round(GPSLatlng.longitude * 1000000);
                    Logger.verbose(" 定位 lat : " + locLat + "," + locLon);
                    getdata(ll);
                    // When the device position is wanted, the map is left for setLocation to
                    // centre; the save values still come from the phone's fix.
                    if (!needDeviceLocation) {
                        mBaiduMap.clear();

                        centerLat = lat;
                        centerLon = lon;
                        RailMapUtil.getInstance().setUserMapCenterWithBitmap(mBaiduMap, location.getLatitude(), location.getLongitude(), zoom);
                    }
                    // Unregistering after the first handled fix stops later fixes from moving the
                    // rail while the user edits it.
                    mLocClient.unRegisterLocationListener(myListener);
                    radiobtn_onekm.setChecked(true);
                    // A new rail starts at 1 km, matching the button checked just above.
                    circleOptions(1000);
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    /**
     * Reverse-geocodes the fix to learn the city name for the search screen; the GeoCoder is
     * destroyed inside the reverse-geocode callback once the reply has arrived.
     */
    private void getdata(LatLng ll) {

        final GeoCoder geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {

                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }

            // The city is set only on a successful reply; on failure it keeps its previous value,
            // which may be null.
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    city = result.getAddressDetail().city;
                }
                geoCoder.destroy();
            }

        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

    }

    /**
     * Builds the map view, wires its listeners and starts location updates.
     */
    private void initMap() {

        mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
        // Zoom controls are turned off in the options passed here.
        mapView = new TextureMapView(EditRailActivity.this, mapOptions);

        mapViewLayout.addView(mapView);


        mBaiduMap = mapView.getMap();

        // The map-click listener must be attached before the user can tap the map.
        initOverlay();

        // keep the scroll view from stealing touches while the map is being dragged
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the gesture to the map. The scroll view is allowed to
            // intercept again on ACTION_UP.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Enables the map's own-location layer, which the location client's fixes feed.
        mBaiduMap.setMyLocationEnabled(true);

        if (mLocClient == null) {
            mLocClient = new LocationClient(EditRailActivity.this);
        }
        mLocClient.registerLocationListener(myListener);
        mBaiduMap.setOnMapStatusChangeListener(myStatusChangedListener);

        // The device lookup runs alongside the location client; whichever finishes later decides
        // the final map centre.
        if (needDeviceLocation) {
            getDeviceBaseInfo();
        }

        // GPS is opened, with fixes in bd09ll every 1000 ms; the listener unregisters itself after
        // the first fix it uses.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);

        mLocClient.setLocOption(option);

        synchronized (locLock) {
            mLocClient.start();
        }
    }


    /**
     * Runs on REFRESH_BASE_INFO and centres the map on the device if it reported a position.
     */
    private void setLocation() {

        if (data == null || data.getLocation() == null ||
                data.getLocation().getLat() == null || data.getLocation().getLat().isEmpty() ||
                data.getLocation().getLon() == null || data.getLocation().getLon().isEmpty()) {

            // With no usable device position, the flag drops back to false so the phone's own fix
            // centres the map, and the listener is registered again.
            needDeviceLocation = false;
            mLocClient.registerLocationListener(myListener);

        } else {
            // 显示设备位置

            devicelat = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(data.getLocation().getLat()) / 1000000;
            // Device coordinates arrive as micro-degree strings: "114012345" becomes 114.012345
            // before conversion from GPS into map coordinates.
            devicelon = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(data.getLocation().getLon()) / 1000000;

            // Only the map-coordinate centre is set here; locLat/locLon are left unchanged.
            LatLng latLng = RailMapUtil.getInstance().gpsLatLngTransForm(new LatLng(devicelat, devicelon));
            devicelat = latLng.latitude;
            devicelon = latLng.longitude;

            centerLat = devicelat;
            centerLon = devicelon;

            RailMapUtil.getInstance().setUserMapCenterWithBitmap(mBaiduMap, devicelat, devicelon, zoom);

        }
    }

    /**
     * Circle centre in map coordinates, read by circleOptions; every path that moves the marker
     * updates it.
     */
    double centerLat;
    double centerLon;
    double devicelat;
    double devicelon;

    /**
     * Handles the return-to-centre button. It moves the centre back to the device position or to
     * the phone's last fix, and recomputes both coordinate forms.
     */
    private void returnCenter() {

        mBaiduMap.clear();
        LatLng latLng;
        // devicelat/devicelon are already in map coordinates, so both branches pass a map point to
        // the GPS conversion below.
        if (needDeviceLocation) {
            latLng = new LatLng(devicelat, devicelon);
            RailMapUtil.getInstance().setUserMapCenterWithBitmap(mBaiduMap, devicelat, devicelon, zoom);

        } else {
            latLng = new LatLng(lat, lon);
            RailMapUtil.getInstance().setUserMapCenterWithBitmap(mBaiduMap, lat, lon, zoom);
        }
        // Rounding to micro-degrees keeps the save format the same as the one produced by
        // onReceiveLocation and createMarker.
        LatLng GPSLatlng = RailMapUtil.convertBaiduToGPS(latLng);

        locLat = Math.round(GPSLatlng.latitude * 1000000);
        locLon = Math.round(GPSLatlng.longitude * 1000000);

        centerLat = latLng.latitude;
        centerLon = latLng.longitude;

    }


    /**
     * Does nothing when no terminal is selected; needDeviceLocation then stays as the intent set
     * it.
     */
    private void getDeviceBaseInfo() {
        if (Service.getInstance().getTermManager().getSelectedTerminal() == null) {
            return;
        } else {
            // Requests the info for the selected terminal's car id; the reply is applied by
            // setLocation through the handler.
            Service.getInstance().getDeviceBaseInfo(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {

                    if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
                        GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
                        if (result.getGeneralHttpData() != null && result.getGeneralHttpData() instanceof GetDeviceInfoData) {
                            data = (GetDeviceInfoData) result.getGeneralHttpData();
                            Logger.verbose("设备围栏信息Loc " + (data.getLocation() != null ? data.getLocation().getLat() : null));
                            // Posted only when the reply carries a GetDeviceInfoData; any other
                            // reply sends nothing, and the map stays on the phone's own location.
                            viewHandler.sendEmptyMessage(REFRESH_BASE_INFO);
                        }
                    }

                }
            });
        }
    }

    /**
     * Each radius button redraws the circle through circleOptions, which also stores the radius
     * for saving.
     */
    @OnClick({R.id.textview_cancel, R.id.textview_save, R.id.radiobtn_onekm, R.id.radiobtn_threekm, R.id.radiobtn_fivekm, R.id.imageview_return_to_center})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_cancel:

                alertCancel();
                break;
            case R.id.imageview_return_to_center:
                returnCenter();
                break;
            case R.id.textview_save:
                saveRailNew();
                break;
            case R.id.radiobtn_onekm:
                circleOptions(1000);
                break;
            case R.id.radiobtn_threekm:
                circleOptions(3000);
                break;
            case R.id.radiobtn_fivekm:
                circleOptions(5000);
                break;
        }

    }

    /**
     * Removes each tracked marker and the hint text, then empties markerList; the circle overlay
     * is left in place.
     */
    private void removeAllRail() {
        if (markerList != null) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }
        if (textOverlay != null) {
            textOverlay.remove();
        }
    }

    /**
     * Validates the name, then sends the current centre and radius; the reply is handled by
     * ViewHandler.
     */
    private void saveRailNew() {

        // An empty name posts LACK_NAME and sends no request.
        if (railNameEditText.getText() == null || railNameEditText.getText().toString() == null || railNameEditText.getText().toString().isEmpty()) {
            viewHandler.sendEmptyMessage(LACK_NAME);
            return;
        } else {
            SetRailParam2 param = new SetRailParam2();
            // A rail id is added only when editing; for a new rail the parameter carries no id.
            if (id != null && !id.isEmpty()) {
                param.setRail_id(id);
            }
            param.setRail_name(railNameEditText.getText().toString());
            /**
             * center : 地图围栏中心点坐标
             radius : 地图范围半径
             */
            param.setCenter(locLat + "," + locLon);

            Logger.verbose("新增围栏locLat " + locLat + " locLon " + locLon);
            // Integer division from metres to kilometres: 5000 becomes "5".
            param.setRadius("" + radius / 1000);

            // Replies of another type send no message, so the screen stays open without a toast.
            Service.getInstance().setRailNew(param, new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {

                    if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
                        GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;

                        if (result.getRESULT_OK() == result.getResultCode()) {
                            viewHandler.sendEmptyMessage(ADD_SUCCESS);
                        } else {
                            viewHandler.sendEmptyMessage(ADD_FAILED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps message codes to UI actions; ADD_SUCCESS shows a toast and closes the screen, while the
     * failure and missing-field codes only show a toast.
     */
    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_SUCCESS:
                    ToastUtils.showToast(getResources().getString(R.string.rail_add_success));
                    finish();
                    break;
                case ADD_FAILED:
                    ToastUtils.showToast(getResources().getString(R.string.rail_add_failed));
                    break;
                case LACK_POINT:
                    ToastUtils.showToast(getResources().getString(R.string.rail_add_lack_point));
                    break;
                case LACK_NAME:
                    ToastUtils.showToast(getResources().getString(R.string.rail_add_lack_name));
                    break;
                case REFRESH_DATA:
                    setRailNew();
                    break;
                case REFRESH_BASE_INFO:
                    setLocation();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Stores the radius for saving, replaces the previous circle with one around
     * centerLat/centerLon, and lets RailMapUtil set a zoom for that radius.
     */
    private void circleOptions(int radius) {
        // The parameter shadows the field, so this.radius is needed to keep the value that
        // saveRailNew sends.
        this.radius = radius;

        // Removing the old overlay first means that switching between radius buttons leaves one
        // circle, not several.
        if (overlay != null) {
            overlay.remove();
        }

        Logger.verbose("centerLat " + centerLat + " centerLon " + centerLon);

        LatLng center = new LatLng(centerLat, centerLon);

        overlay = RailMapUtil.getInstance().drawCircle(mBaiduMap, center, radius);
        RailMapUtil.getInstance().setZoom(mBaiduMap, center, radius);

    }

    /**
     * Used by the cancel text, the title back arrow and the back key. It asks for confirmation
     * only when markerList holds markers; otherwise it finishes at once.
     */
    private void alertCancel() {
        if (markerList != null && markerList.size() > 0) {
            AlertTool.warn(this, getResources().getString(R.string.warning_hint),
                    getResources().getString(R.string.rail_edit_cancel), getResources().getString(R.string.affirm)
                    , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertTool.dismiss();
                        }
                    }
            );
        } else {
            finish();
        }
    }

    /**
     * The listener is unregistered and the client stopped so fixes stop arriving after the map is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Adds a marker and records it in markerList without clearing the map or touching the circle;
     * setRailNew draws the circle separately.
     */
    private void drawPointWithoutOverlay(LatLng latLng) {

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(true);

        Marker marker = (Marker) (mBaiduMap.addOverlay(options));
        markerList.add(marker);

    }

    /**
     * Moves the single marker to latLng and stores the centre in both coordinate forms, then
     * recentres the map at the given zoom.
     */
    private void createMarker(LatLng latLng, float zoom) {

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(true);
        // clear() removes every overlay, including the circle, so only the new marker remains
        // after this call.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(options);

        centerLat = latLng.latitude;
        centerLon = latLng.longitude;

        // The map point is converted back to GPS so that saveRailNew sends GPS micro-degrees.
        LatLng GPSLaLng = RailMapUtil.convertBaiduToGPS(latLng);

        locLat = Math.round(GPSLaLng.latitude * 1000000);
        locLon = Math.round(GPSLaLng.longitude * 1000000);

        RailMapUtil.getInstance().setUserMapCenter(mBaiduMap, latLng.latitude, latLng.longitude, zoom);
    }


    /**
     * Adds a marker to markerList and redraws the shape that RailMapUtil builds from all tracked
     * markers.
     */
    private void drawPoint(LatLng latLng, boolean hintEnable) {//绘制单点

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(true);
        Marker marker = (Marker) (mBaiduMap.addOverlay(options));
        markerList.add(marker);

        if (overlay != null) {
            overlay.remove();
        }
        // The new overlay replaces the old one, so only the shape built from every marker so far
        // remains.
        overlay = RailMapUtil.getInstance().drawPic4Edit(markerList, mBaiduMap);
        // When hintEnable is set, a text label is placed at the point; only the latest label is
        // kept in textOverlay.
        if (hintEnable) {
            final String text = getResources().getString(R.string.rail_long_touch_can_move);
            OverlayOptions textOption = new TextOptions()
                    .bgColor(0xAAFFFF00)
                    .fontSize(24)
                    .fontColor(0xFFFF00FF)
                    .text(text)
                    .rotate(0)
                    .position(latLng);
            textOverlay = mBaiduMap.addOverlay(textOption);
        }
    }

    /**
     * A tap on the map moves the centre through createMarker at zoom 17; taps on POIs are not
     * consumed.
     */
    private void initOverlay() {

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override               //单击地图
            public void onMapClick(LatLng latLng) {
                createMarker(latLng, 17);
            }

            @Override               //单击地图中的POI点
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

    }

    /**
     * The back key is consumed on ACTION_DOWN so that leaving goes through the same confirmation
     * as the cancel button.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            alertCancel();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    /**
     * Default zoom passed when the map is recentred on a fix, a search result or the device.
     */
    private int zoom = 17;

    /**
     * Only the finish callback acts: when a pan or zoom ends, the marker and stored centre move to
     * the new map centre at the new zoom.
     */
    public class MyMapStatusChangedListener implements BaiduMap.OnMapStatusChangeListener {
        @Override
        public void onMapStatusChangeStart(MapStatus status) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus status, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus status) {

            if (status != null) {

                if (status.target != null) {
                }
            }
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {

            if (status != null) {
                if (status.target != null) {

                    // Through createMarker this clears the map and refreshes locLat/locLon, so
                    // saving after a pan uses the visible centre.
                    createMarker(status.target, status.zoom);

                }
            }
        }
    }

}
