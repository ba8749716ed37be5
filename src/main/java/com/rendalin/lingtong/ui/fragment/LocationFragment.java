/*
 * Lists the user's saved rails (electronic fences) under a Baidu map and draws the selected rail
 * on that map as a circle. Rails are fetched with Service.getRail into dataListTemp on onResume,
 * on pull-to-refresh and after a successful delete or reset. Each callback posts a message to
 * ViewHandler, which copies the data into the adapter's list and redraws the circle on the
 * handler's thread. The selected rail's list position is kept in rail_id so its circle is redrawn
 * after a refresh. Delete, edit and reset go through a confirmation dialog first, and edit asks
 * only for rails whose state flag is set.
 */
package com.rendalin.lingtong.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.param.SetDeviceRailParam;
import com.torneto.service.service.param.SetRailParam2;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.EditRailActivity;
import com.rendalin.lingtong.ui.adapter.LocationRailListAdapter;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.RailMapUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子围栏列表
 */
public class LocationFragment extends BaseFragment implements FragmentTransListener{
    private final String TAG = "LocationFragment";
    @ViewInject(R.id.common_titlebar_tv_center)
    private TextView titleBarTextViewCenter;
    @ViewInject(R.id.common_titlebar_tv_right)
    private TextView titleBarTextViewRight;
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.mapView)
    private FrameLayout mapViewLayout;
    @ViewInject(R.id.rail_listview)
    private ListView railListView;

    /**
     * Created in initView and bound to the looper of the thread that runs init; every service
     * callback routes its outcome through it instead of touching views directly.
     */
    private ViewHandler viewHandler;
    private List<Marker> markerList = new ArrayList<Marker>();
    private LocationRailListAdapter adapter;
    /**
     * The same list object is handed to the adapter in initListView, so it must be cleared and
     * refilled in place and never reassigned, or the adapter would keep showing the old list.
     */
    private List<GetRailData> dataList = new ArrayList<GetRailData>();
    /**
     * Holds the newest rail list from a successful getRail callback; refreshData copies it into
     * dataList. A failed or empty response leaves the previous contents here, so a refresh then
     * redisplays the old rails.
     */
    private List<GetRailData> dataListTemp = new ArrayList<GetRailData>();
    BitmapDescriptor bitmap =  BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    private TextureMapView mapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private BaiduMapOptions mapOptions;
    private final int REFRESH_DATA = 1001;
    private final int DELETE_SUCCESS = 1002;
    private final int DELETE_FAILED = 1003;
    private final int UNBIND_SUCCESS = 1004;
    private final int UNBIND_FAILED = 1005;
    /**
     * Despite the name this is a list position, not a rail's server id; -1 means no rail is
     * selected and nothing is redrawn after a refresh.
     */
    private int rail_id = -1;
    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    /**
     * The order matters: the handler must exist before any request can post to it, and the map
     * must exist before a list click can draw a circle on mBaiduMap.
     */
    @Override
    public void init(View view) {
        initTileBar();
        initView();
        initMap();
        initListView();
        initSwipeLayout();
    }

    @Override
    public void transferEvent(FragmentTransEvent evt) {

    }

    private void initTileBar() {
        titleBarTextViewCenter.setText(getResources().getString(R.string.rail_my_rail_model));
        titleBarTextViewRight.setText(getResources().getString(R.string.rail_init));
        titleBarTextViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initRail();
            }
        });
    }

    /**
     * After confirmation, sends a SetDeviceRailParam whose method is set to its delete method; a
     * result with the OK code posts UNBIND_SUCCESS, which reloads the list. A null or other result
     * type posts nothing, so no toast is shown.
     */
    private void initRail(){
        AlertTool.warn(getActivity(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.rail_init_rail_hint), getResources().getString(R.string.ensure_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertTool.dismiss();
                        SetDeviceRailParam param = new SetDeviceRailParam();
                        param.setMethod(param.getDeleteMethod());
                        Service.getInstance().setDeviceRail(param,new ServiceResultProcessor() {
                            @Override
                            public void process(ServiceResult serviceResult) {
                                if(serviceResult != null && serviceResult instanceof GeneralRailHttpResult){
                                    GeneralRailHttpResult result = (GeneralRailHttpResult)serviceResult;
                                    if(result.getRESULT_OK() == result.getResultCode()){
                                        viewHandler.sendEmptyMessage(UNBIND_SUCCESS);
                                    }else{
                                        viewHandler.sendEmptyMessage(UNBIND_FAILED);
                                    }
                                }
                            }
                        });
                    }
                }, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertTool.dismiss();
                    }
                });

    }
    private void initView(){
        if(viewHandler == null){
            viewHandler = new ViewHandler();
        }
    }

    /**
     * The map view is built in code and added into the mapView FrameLayout rather than inflated.
     * The location client asks for GPS, bd09ll coordinates and a fix every 1000 ms, and it keeps
     * running until onDestroy stops it.
     */
    private void initMap(){
        mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
        mapView = new TextureMapView(getActivity(),mapOptions);
        mapViewLayout.addView(mapView);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    private void initSwipeLayout(){
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLocation();
            }
        });
        swipeLayout.setColorScheme(R.color.refresh_color_1, R.color.refresh_color_2,
                R.color.refresh_color_3, R.color.refresh_color_4);
    }
    /**
     * The click and the delete and edit listeners are attached only on the first call; later calls
     * just tell the adapter the list changed.
     */
    private void initListView(){
        if(adapter == null){
            adapter = new LocationRailListAdapter(getActivity(),dataList);
            railListView.setAdapter(adapter);
            railListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Clears the previous drawing before recording the new position, so only the
                    // clicked rail is shown.
                    RailMapUtil.getInstance().removeOverlay(overlay,markerList);
                    rail_id = i;
                    circleOptions(dataList.get(i));
                }
            });
            adapter.setDeleteListener(new LocationRailListAdapter.DeleteClickListener() {
                @Override
                public void onclick(int position) {
                    beforeDeleteRail(position);
                }
            });
            adapter.setEditListener(new LocationRailListAdapter.EditClickListener() {
                @Override
                public void onclick(int position) {
                    beforeEditRail(position);
                }
            });
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The warning text depends on the rail's state flag. If the rail being deleted is the selected
     * one, rail_id is reset before the request, so refreshData will not try to redraw it.
     */
    private void beforeDeleteRail(final int position){
        AlertTool.warn(getActivity(), getResources().getString(R.string.warning_hint), dataList.get(position).isState()?getResources().getString(R.string.rail_delete_rail_hint):getResources().getString(R.string.rail_delete_unused_rail_hint), getResources().getString(R.string.affirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertTool.dismiss();
                        if(rail_id == position){
                            rail_id = -1;
                        }
                        deleteRail(position);
                    }
                }, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertTool.dismiss();
                    }
                });
    }
    /**
     * Sends the rail's name and id through setRailNew; only the result code decides whether
     * DELETE_SUCCESS (toast and reload) or DELETE_FAILED is posted.
     */
    private void deleteRail(int position){
        SetRailParam2 param = new SetRailParam2();
        param.setRail_name(dataList.get(position).getRail_name());
        param.setRail_id(dataList.get(position).getId());
        Service.getInstance().setRailNew(param, new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                if(serviceResult != null && serviceResult instanceof GeneralRailHttpResult){
                    GeneralRailHttpResult result = (GeneralRailHttpResult)serviceResult;
                    if(result.getRESULT_OK() == result.getResultCode()){
                        viewHandler.sendEmptyMessage(DELETE_SUCCESS);
                    }else{
                        viewHandler.sendEmptyMessage(DELETE_FAILED);
                    }
                }
            }
        });

    }
    /**
     * Rails with the state flag set need a confirmation before editing; others open the editor at
     * once.
     */
    private void beforeEditRail(final int position){

        if(dataList.get(position).isState()) {
            AlertTool.warn(getActivity(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.rail_edit_rail_hint), getResources().getString(R.string.affirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AlertTool.dismiss();
                            editRail(position);
                        }
                    }, getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AlertTool.dismiss();
                        }
                    });
        }else{
            editRail(position);
        }
    }
    private void editRail(int position){
        Intent intent = new Intent(getActivity(), EditRailActivity.class);
        // EditRailActivity receives the rail's server id under the "id" key. The add button in
        // onClick opens the same activity with no id.
        intent.putExtra("id",dataList.get(position).getId());
        startActivity(intent);
    }
    /**
     * Passes null parameters to getRail. REFRESH_DATA is posted whatever the result, so the swipe
     * spinner stops even when the request fails; the null check guards a callback that arrives
     * before initView.
     */
    public void getLocation(){
        Service.getInstance().getRail(null,new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                if(serviceResult != null && serviceResult instanceof GeneralRailHttpResult){
                    GeneralRailHttpResult result = (GeneralRailHttpResult)serviceResult;
                    if(result.getRESULT_OK() == result.getResultCode()){
                        if(result.getGeneralHttpDatasList() != null) {
                            dataListTemp = (List<GetRailData>)result.getGeneralHttpDatasList();
                        }
                    }
                }
                if(viewHandler != null){
                    viewHandler.sendEmptyMessage(REFRESH_DATA);
                }
            }
        });
    }
    /**
     * Bound by the xUtils OnClick annotation rather than a listener set in code.
     */
    @OnClick(R.id.add_new_rail_textview)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_new_rail_textview:
                startActivity(new Intent(getActivity(), EditRailActivity.class));
                break;
        }
    }
    /**
     * Reloads the rails each time the fragment comes back to the front, for example after
     * EditRailActivity closes, so edits and additions appear without a manual refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        getLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Stops the location updates before the map view is destroyed, so the listener does not call
     * into a destroyed map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        mapView.onDestroy();
    }
    /**
     * Runs on the handler's thread. It stops the spinner, removes the old circle, rebuilds
     * dataList from dataListTemp, and redraws the selected rail only if its position is still
     * inside the new list. For example, with rail_id 3 and only two rails returned, no circle is
     * drawn.
     */
    private void refreshData(){
        swipeLayout.setRefreshing(false);
        RailMapUtil.getInstance().removeOverlay(overlay,markerList);
        dataList.clear();
        if(dataListTemp != null){
            dataList.addAll(dataListTemp);
        }
        adapter.notifyDataSetChanged();
        if(-1 != rail_id){
            if(rail_id < dataList.size()) {
                circleOptions(dataList.get(rail_id));
            }
        }
    }
    /**
     * The circle currently drawn; circleOptions removes it before drawing a new one, so at most
     * one circle is kept in this field.
     */
    Overlay overlay;
    private void circleOptions(GetRailData data){
        if(overlay != null){
            overlay.remove();
        }
        try {
            // The stored radius is a string scaled by 1000 before drawing, so "2" becomes 2000.
            int radius = Integer.valueOf(data.getRadius()) * 1000;
            // The center is "lat,lon" in millionths of a degree, so "31230416,121473701" becomes
            // 31.230416, 121.473701, which is then converted with gpsLatLngTransForm before
            // drawing.
            String[] loc = data.getCenter().split(",");
            String lat = loc[0];
            String lon = loc[1];
            double locLat = Double.valueOf(lat) / 1000000;
            double locLon = Double.valueOf(lon) / 1000000;
            LatLng center = new LatLng(locLat, locLon);
            LatLng BDLatlng = RailMapUtil.getInstance().gpsLatLngTransForm(center);
            overlay = RailMapUtil.getInstance().drawCircle(mBaiduMap,  BDLatlng,  radius);
            RailMapUtil.getInstance().setZoom(mBaiduMap, BDLatlng,radius);
        }catch (Exception e){
            LatLng latlng = new LatLng(22.59638,171.105181);
            LatLng bdLatlng = RailMapUtil.getInstance().gpsLatLngTransForm(latlng);
            overlay = RailMapUtil.getInstance().drawCircle(mBaiduMap,  bdLatlng, 5000);
            RailMapUtil.getInstance().setZoom(mBaiduMap, bdLatlng,5000);
        }

    }
    class ViewHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer that comes after the user left finds no screen to show it on.
            if (!isAdded()) {
                return;
            }
            // Both success cases start a fresh getLocation, whose reply comes back as REFRESH_DATA
            // to redraw the list.
            switch (msg.what){
                case REFRESH_DATA:
                    refreshData();
                    break;
                case DELETE_SUCCESS:
                    getLocation();
                    ToastUtils.showToast(getResources().getString(R.string.rail_delete_success));
                    break;
                case DELETE_FAILED:
                    ToastUtils.showToast(getResources().getString(R.string.rail_delete_failed));
                    break;
                case UNBIND_SUCCESS:
                    getLocation();
                    ToastUtils.showToast(getResources().getString(R.string.rail_unbind_success));
                    break;
                case UNBIND_FAILED:
                    ToastUtils.showToast(getResources().getString(R.string.rail_unbind_failed));
                    break;
            }
        }
    }
    /**
     * Receives fixes from mLocClient every second once started.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null || mBaiduMap == null)
                return;
            // Centers the map on the first fix at zoom 17, then unregisters itself, so later fixes
            // never move the map again while the client keeps running.
            RailMapUtil.getInstance().setUserMapCenter(mBaiduMap,location.getLatitude(),location.getLongitude(),17);
            mLocClient.unRegisterLocationListener(myListener);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
