/*
 * Plots terminals from the service's terminal list as markers on a Baidu map inside a fragment.
 * init creates the map view, and the lifecycle overrides forward resume, pause and destroy to it.
 * getLocation rebuilds the map in several steps: it reads the terminal list, copies it under a
 * lock, clears old overlays, converts each usable coordinate, adds one overlay per terminal, and
 * centers and zooms on their bounding box. When nothing can be plotted, it falls back to a fixed
 * center at zoom 5.
 */
package com.rendalin.lingtong.ui.devicestatus.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.util.RailMapUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceDistributeFragment extends BaseFragment {

    private ViewHandler viewHandler;

    private TextureMapView mapView;
    private BaiduMapOptions mapOptions;
    private BaiduMap mBaiduMap;
    BitmapDescriptor bitmap = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);

    private List<Marker> markerList = new ArrayList<Marker>();
    private List<TermInfo> dataList;
    private List<TermInfo> termList = new ArrayList<TermInfo>();
    /**
     * Guards termList and item while refreshPositionByTermList clears and refills them.
     */
    private Object lockObject = new Object();
    private List<OverlayOptions> item = new ArrayList<OverlayOptions>();

    @ViewInject(R.id.mapView)
    private FrameLayout mapViewLayout;

    private int dataSize = 0;


    @Override
    public View getView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_device_distribute, viewGroup, false);
    }

    @Override
    public void init(View view) {
        // initMap creates mapView, and onResume, onPause and onDestroy all dereference it, so
        // those calls depend on init having run first.
        initMap();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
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
     * 清除之前在地图上已经标注的位置
     */
    private void removeMarker() {
        for (Marker markerTemp : markerList) {
            if (markerTemp != null) {
                markerTemp.remove();
            }
        }
        markerList.clear();
    }

    /**
     * 在地图上标注设备位置
     */
    private void refreshPositionByTermList() {
        if (UserIdentity.OFFLINE == Service.getInstance().getUserIdentity()) {
        }

        // Reads a fresh list on every call; a null result leaves termList empty and takes the
        // default-center branch below.
        dataList = Service.getInstance().getTermList();

        if (null != dataList) {
            Logger.verbose("设备列表" + dataList.size());
        }

        removeMarker();

        synchronized (lockObject) {
            termList.clear();
            item.clear();
            if (null != dataList) {
                termList.addAll(dataList);
            }

            if (null != mBaiduMap) {
                // Wipes every overlay on the map so the overlays added below do not pile up on top
                // of those from earlier refreshes.
                mBaiduMap.clear();
            }
            if (null != termList && termList.size() > 0 && mBaiduMap != null) {

                double latimax = 0;
                double latimin = 0;
                double lngmax = 0;
                double lngmin = 0;
                for (TermInfo data : termList) {

                    // A raw latitude or longitude of -1 or 0 is treated as having no position, and
                    // that terminal is skipped.
                    if (-1 == data.getLatitude() || 0 == data.getLatitude() || -1 == data.getLongitude() || 0 == data.getLongitude()) {
                        continue;
                    }
                    // The raw value is turned into a string, parsed back, and divided by one
                    // million; for example, 39916527 becomes 39.916527 degrees.
                    double lat_ = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(data.getLatitude() + "") / 1000000.0;
                    double lon_ = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(data.getLongitude() + "") / 1000000.0;

                    if (0 == lat_ && 0 == lon_) {
                        continue;
                    }

                    LatLng latlng = new LatLng(lat_, lon_);
                    // The bounding box below is built from this converted point, not from the raw
                    // degrees.
                    latlng = RailMapUtil.getInstance().gpsLatLngTransForm(latlng);
                    if (null != getActivity()) {

                        // The overlay icon depends on the terminal's mc_type1. With no attached
                        // activity, the point is neither drawn nor counted in the bounds.
                        item.add(RailMapUtil.getInstance().drawPic4Distribute(getActivity(), latlng, data.getMc_type1()));
                    } else {
                        continue;
                    }


                    // All four bounds start at 0, and a zero bound takes the first plotted point's
                    // value. For example, points (30,110) and (40,120) give latitude 30–40 and
                    // longitude 110–120, so the center is (35,115).
                    if (latimax == 0) {
                        latimax = latlng.latitude;
                    }
                    if (latimin == 0) {
                        latimin = latlng.latitude;
                    }
                    if (lngmin == 0) {
                        lngmin = latlng.longitude;
                    }
                    if (lngmax == 0) {
                        lngmax = latlng.longitude;
                    }
                    if (latlng.latitude > latimax) {
                        latimax = latlng.latitude;
                    }

                    if (latlng.longitude > lngmax) {
                        lngmax = latlng.longitude;
                    }
                    if (latlng.latitude < latimin) {
                        latimin = latlng.latitude;
                    }
                    if (latlng.longitude < lngmin) {
                        lngmin = latlng.longitude;
                    }
                }

                double avgLng = (lngmin + lngmax) / 2;
                double avgLat = (latimin + latimax) / 2;

                // Both midpoints are zero only when no point was plotted; the collected overlays
                // are then not added, and the map shows the default center.
                if (0 == avgLng && 0 == avgLat) {
                    RailMapUtil.getInstance().setUserMapCenter(mBaiduMap, 35.563611, 103.388611, 5.0f);
                } else {
                    mBaiduMap.addOverlays(item);

                    // The zoom level comes from the longitude and latitude spans of the plotted
                    // points.
                    int zoom = RailMapUtil.getInstance().getZoom(lngmax, lngmin, latimax, latimin);
                    Logger.verbose(zoom + "");

                    RailMapUtil.getInstance().setUserMapCenter(mBaiduMap, avgLat, avgLng, zoom);
                }

            } else {
                // Taken when the list is empty or the map is null; it uses the same default center
                // and zoom as the no-valid-points case.
                RailMapUtil.getInstance().setUserMapCenter(mBaiduMap, 35.563611, 103.388611, 5.0f);

            }
        }
    }

    /**
     * Finds the first terminal in termList whose serial equals sn_ and returns its mc_type1. It
     * returns an empty string for a null argument or no match, skipping null entries and null
     * serials.
     */
    private String getType(String sn_) {
        if (null == sn_) {
            return "";
        }
        for (TermInfo info : termList) {
            if (null == info) {
                continue;
            }
            if (null == info.getSn()) {
                continue;
            }
            if (info.getSn().equals(sn_)) {
                return info.getMc_type1();
            }
        }

        return "";
    }

    private void initView() {
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
    }

    /**
     * Public entry point that triggers a complete rebuild of the markers and the viewport.
     */
    public void getLocation() {
        refreshPositionByTermList();
    }


    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    }

    /**
     * Turns off the zoom buttons and adds the view to the injected layout, so mapViewLayout must
     * already be bound when init runs.
     */
    private void initMap() {
        mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
        mapView = new TextureMapView(getActivity(), mapOptions);
        mapViewLayout.addView(mapView);
        mBaiduMap = mapView.getMap();
    }
}
