/*
 * Shows one device's position on a Baidu map and, when the launching intent asks for it, draws the
 * rail data fetched for that device around it. init builds the title bar, the handler and the map
 * before it reads the intent, because the marker is drawn onto mBaiduMap while the extras are
 * read. The rail request answers through a ServiceResultProcessor that stores dataList and posts
 * REFRESH_RAIL to ViewHandler. ViewHandler then calls refreshRail on the thread that created it.
 * latLngList holds the converted device position, so refreshRail can zoom to it when no rail data
 * arrived, or pass it to drawLatlang.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.RailMapUtil;
import com.rendalin.lingtong.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_device_location)
public class DeviceLocationActivity extends TitleViewActivity {

    private final String TAG = DeviceLocationActivity.class.getSimpleName();

    private TextureMapView mapView;

    @ViewInject(R.id.mapView)
    private FrameLayout mapViewLayout;

    @ViewInject(R.id.title_view)
    private TitleBarView titleBarView;

    private BaiduMapOptions mapOptions;

    private BaiduMap mBaiduMap = null;
    private ViewHandler viewHandler;
    private final int REFRESH_RAIL = 1001;
    private List<GetRailData> dataList;
    private Overlay overlay;
    private Marker marker;
    private String car_id;
    /**
     * Marker icon handed to drawPic4Location each time the device position is drawn.
     */
    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    private List<LatLng> latLngList = new ArrayList<LatLng>();
    /**
     * Stays false unless the intent carries a true "withrail" extra, so by default no rail request
     * is made.
     */
    private boolean withrail = false;
    /**
     * Read from the intent before the marker is drawn, because drawPic4Location takes it as an
     * argument.
     */
    private boolean railStateInvalid = false;

    @SuppressWarnings("deprecation")
    @Override
    public void init() {
        super.init();
        initTitleBar();
        initView();
        initMap();
        // Must follow initMap, since the marker is drawn on mBaiduMap. withrail is only known
        // after this call, which is why the check comes next.
        initIntent();
        if (withrail) {
            getBindedLocation();
        }
    }

    private void initIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            String location = "";
            if (getIntent().getExtras().containsKey("location")) {
                location = getIntent().getExtras().getString("location");
                Logger.verbose("定位坐标" + location);
            }
            if (getIntent().getExtras().containsKey("railStateInvalid")) {
                railStateInvalid = getIntent().getExtras().getBoolean("railStateInvalid");
            }
            if (getIntent().getExtras().containsKey("car_id")) {
                car_id = getIntent().getExtras().getString("car_id");
            }
            // Both "lat" and "lon" must be present. Any exception while converting or drawing is
            // swallowed, which leaves no marker and an empty latLngList.
            if (getIntent().getExtras().containsKey("lat") && getIntent().getExtras().containsKey("lon")) {
                try {
                    double lat = getIntent().getExtras().getDouble("lat");
                    double lon = getIntent().getExtras().getDouble("lon");
                    // Raw GPS coordinates are transformed before drawing, the same way rail
                    // centres are transformed in circleOptions.
                    LatLng latLng = RailMapUtil.getInstance().gpsLatLngTransForm(new LatLng(lat, lon));
                    Logger.verbose(" 定位坐标 " + lat + "," + lon);
                    marker = RailMapUtil.getInstance()
                            .drawPic4Location(latLng, railStateInvalid, marker, bitmap, this, mBaiduMap, location);
                    latLngList.add(latLng);
                } catch (Exception e) {

                }
            }
            if (getIntent().getExtras().containsKey("withrail")) {
                withrail = getIntent().getExtras().getBoolean("withrail");
            }
        }
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
            setCenterViewContent(termInfo.getMc_type3() + "-" + termInfo.getMc_module() + "-"
                    + termInfo.getSerial());
        }
        // The cast assumes the centre content sits in a RelativeLayout. It keeps 35dp free on each
        // side so the long "type-module-serial" title does not run under the side views.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) titleBarView.getCenterContent().getLayoutParams();
        params.leftMargin = (int) dp2px(35);
        params.rightMargin = (int) dp2px(35);
        titleBarView.getCenterContent().setLayoutParams(params);
    }

    private void initView() {
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
    }

    private void initMap() {
        mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
        mapView = new TextureMapView(this, mapOptions);
        mapViewLayout.addView(mapView);
        mBaiduMap = mapView.getMap();
    }

    private void getBindedLocation() {
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            // A car_id passed in the intent takes precedence. Only when it is empty is the
            // selected terminal's id used.
            if (TextUtils.isEmpty(car_id)) {
                car_id = Service.getInstance().getTermManager().getSelectedTerminal()
                        .getCar_id();
            }
            Service.getInstance().getRail(car_id, new ServiceResultProcessor() {

                @Override
                public void process(ServiceResult serviceResult) {
                    if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
                        GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
                        // dataList is replaced only by a successful, non-empty list; otherwise it
                        // keeps its earlier value, null on the first call.
                        if (result.getRESULT_OK() == result.getResultCode()) {
                            if (result.getGeneralHttpDatasList() != null
                                    && result.getGeneralHttpDatasList().size() != 0) {
                                dataList = (List<GetRailData>) result.getGeneralHttpDatasList();
                            }
                        }
                    }
                    // The message is sent even on failure, so refreshRail still runs and at least
                    // zooms to the device position.
                    if (viewHandler != null) {
                        viewHandler.sendEmptyMessage(REFRESH_RAIL);
                    }

                }
            });
        }
    }

    private void refreshRail() {
        // With no rail data the map only zooms to the points in latLngList, which may be empty if
        // the intent had no coordinates.
        if (dataList == null || dataList.size() == 0) {
            RailMapUtil.getInstance().setZoom(mBaiduMap, latLngList);
        } else {
            // The current overlay is removed here and again at the start of circleOptions before a
            // new circle is drawn from the first entry.
            RailMapUtil.getInstance().removeOverlay(overlay, null);
            circleOptions(dataList.get(0));
            // Only with more than one entry is drawLatlang called with the first entry's centre
            // and latLngList. Its result then takes over the overlay field from the circle.
            if (dataList.size() > 1) {
                overlay = RailMapUtil.getInstance()
                        .drawLatlang(mBaiduMap, dataList.get(0).getCenter(), latLngList,
                                true);
            }
        }
    }

    private void circleOptions(GetRailData data) {
        if (overlay != null) {
            overlay.remove();
        }
        if (TextUtils.isEmpty(data.getRadius())) {
            Logger.verbose("data.getRadius() = null");
        } else {
            try {
                // The radius text must be an integer: "2" gives length 2000, which is used both
                // for the circle and for the zoom. Text such as "1.5" throws, is caught below, and
                // no circle is drawn.
                int length = Integer.valueOf(data.getRadius()) * 1000;
                LatLng latLng = RailMapUtil.getInstance().stringToLatlng(data.getCenter());
                // stringToLatlng may yield null for an unusable centre string, in which case
                // nothing is drawn or zoomed.
                if (latLng != null) {
                    latLng = RailMapUtil.getInstance().gpsLatLngTransForm(latLng);
                    overlay = RailMapUtil.getInstance().drawCircle(mBaiduMap, latLng, length);
                    RailMapUtil.getInstance().setZoom(mBaiduMap, latLng, length);
                }
            } catch (Exception e) {
                Logger.verbose(TAG + " circleOptions failed, radius = " + data.getRadius()
                        + ", center = " + data.getCenter() + ": " + e);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // TextureMapView needs these lifecycle calls forwarded from the activity.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Carries refresh requests from the service callback to refreshRail; only REFRESH_RAIL is
     * handled.
     */
    class ViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_RAIL:
                    refreshRail();
                    break;
            }
        }
    }
}
