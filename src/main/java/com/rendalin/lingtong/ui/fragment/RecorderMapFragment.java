package com.rendalin.lingtong.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.PresentAuthority;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.CollectionUtils;
import com.torneto.service.util.FileUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.OfflineMapActivity;
import com.rendalin.lingtong.ui.activity.RecorderByCarActivity;
import com.rendalin.lingtong.ui.adapter.HorizontalListViewAdapter;
import com.rendalin.lingtong.ui.entity.TrackContenInfo;
import com.rendalin.lingtong.ui.entity.TrackGeoEntity;
import com.rendalin.lingtong.ui.entity.TrackMarkerInfo;
import com.rendalin.lingtong.ui.entity.TrackVideoInfo;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.fragmentmanager.RecorderListType;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.util.map.XMLParser;
import com.rendalin.lingtong.ui.view.HorizontalListView;
import com.rendalin.lingtong.ui.view.VideoSelectCustomView;
import com.rendalin.lingtong.ui.view.ZoomControlView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("HandlerLeak") public class RecorderMapFragment extends BaseFragment implements FragmentTransListener {
    private BaiduMap mBaiduMap;
    private MapView mMapView;

    private View cootView;
    private RecorderByCarActivity context;
    private ZoomControlView zoomControlView;
    private HorizontalListViewAdapter hListViewAdapter;
    private HorizontalListView hListView;

    private int curTimeSelectedPosition = 0;
    private int curZoom = 0;

    private TrackContenInfo trackContentInfo;

    private FragmentTransListener parentTransListener;
    private TermDataManager termDataManager;

    private BitmapDescriptor recordMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_blue);
    private BitmapDescriptor eventMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_yellow);

    private Set<List<LatLng>> allTrackGeoList = new HashSet<List<LatLng>>();
    private List<Date> timeList = new ArrayList<Date>();
    private int[] distanceScope = { 45000, 45000, 45000, 45000, 40000, 35000, 30000, 25000, 20000, 15000, 10000, 5000, 3000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5 };

    private volatile Thread asynDataThread=null;
    private volatile boolean isRunning = true;
    private static final int ASYN_LISTDATA_SUCCESS=1001;
    private static final int CLOSE_PROGRESS = 1002;
    private static final int ASYN_HORLISTDATA_SUCCESS = 1003;
    private static final int DRAW_MAP_INFO = 1004;
    private static final int DRAW_ZOOM_MAP_INFO = 1005;
    private List<TrackMarkerInfo> markerGeoList=null;
    private List<List<TrackMarkerInfo>> mergeMarkerList = new ArrayList<List<TrackMarkerInfo>>();
    private List<List<TrackMarkerInfo>> tmpMergeMarkerList = new ArrayList<List<TrackMarkerInfo>>();
    private List<TrackMarkerInfo> tmpMarerGeoList = null;

    private RelativeLayout mapIntroduceView;

    private LoadData loadData = null;
    private LoadData curSelectData = new LoadData();//当前选中的项
    private Object loadDataLock = new Object();

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (context.pDialog != null && context.pDialog.isShowing()) {
                context.pDialog.dismiss();
            }

            switch (msg.what) {
                case ASYN_LISTDATA_SUCCESS:
                    LoadData data = (LoadData) msg.obj;

                    try {
                        if (data.isFreshHorizontalList) {
                            hListViewAdapter.setData(timeList);
                            if (timeList != null && timeList.size() > 0) {
                                hListViewAdapter.setSelectIndex(curTimeSelectedPosition);
                            }
                            hListViewAdapter.notifyDataSetChanged();
                        }

                        synchronized (data.lock) {
                            data.lock.notify();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLOSE_PROGRESS:
                    if (context.pDialog != null && context.pDialog.isShowing()) {
                        context.pDialog.dismiss();
                    }
                    break;
                case ASYN_HORLISTDATA_SUCCESS:
                    hListViewAdapter.setData(timeList);
                    if (timeList != null && timeList.size() > 0) {
                        hListViewAdapter.setSelectIndex(curTimeSelectedPosition);
                    }
                    hListViewAdapter.notifyDataSetChanged();
                    break;
                case DRAW_MAP_INFO:
                    synchronized (RecorderMapFragment.this) {
                        resetMapData();
                        drawTrackLine();
                        drawTrackMarker();
                        zoomMap();
                    }
                    break;
                case DRAW_ZOOM_MAP_INFO:
                    synchronized (RecorderMapFragment.this) {
                        resetData();
                        parserTrackMarker(true);
                        resetMapData();
                        drawTrackLine();
                        drawTrackMarker();
                    }
                    break;
            }
        }
    };

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        cootView = inflater.inflate(R.layout.fragment_recorder_map, container, false);
        termDataManager = TermDataManager.getInstance();

        context = (RecorderByCarActivity) getActivity();

        initUI();
        initMap();
        initIntroduce();
        initDataThread();

        return cootView;
    }

    private void initDataThread(){
        isRunning = true;
        asynDataThread = new Thread(new LoadDataRunnable());
        asynDataThread.start();
    }

    private void initIntroduce() {
        mapIntroduceView = (RelativeLayout) cootView.findViewById(R.id.rl_recorder_map_introduce);
        if (APPSPManager.isShowMapIntroduce()) {
            mapIntroduceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "RecorderMap");
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        isRunning = false;
        Thread thread = asynDataThread;
        asynDataThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        // The map view is built with the fragment's view in getView, so it is released with it.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    private void initMap() {
        FrameLayout main_map = (FrameLayout) cootView.findViewById(R.id.main_map);
        BaiduMapOptions mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
        mMapView = new MapView(context, mapOptions);
        main_map.addView(mMapView);
        mBaiduMap = mMapView.getMap();

        zoomControlView = (ZoomControlView) cootView.findViewById(R.id.zoom_control_view);
        zoomControlView.setBaiduMap(mBaiduMap);
        zoomControlView.setZoomControlEventProcesser(new ZoomControlView.ZoomControlEvent() {

            @Override
            public void zoonOut() {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                float zoom = mBaiduMap.getMapStatus().zoom;
                zoomControlView.refreshZoomButtonStatus(zoom);
                if (zoom != curZoom) {
                    curZoom = (int) zoom;
                    sendMessage(DRAW_ZOOM_MAP_INFO);
                }

            }

            @Override
            public void zoomIn() {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                zoomControlView.refreshZoomButtonStatus(mBaiduMap.getMapStatus().zoom);

                float zoom = mBaiduMap.getMapStatus().zoom;
                zoomControlView.refreshZoomButtonStatus(zoom);
                if (zoom != curZoom) {
                    curZoom = (int) zoom;
                    sendMessage(DRAW_ZOOM_MAP_INFO);
                }
            }

        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                mBaiduMap.hideInfoWindow();
                int zoom = (int) (arg0.zoom);
                zoomControlView.refreshZoomButtonStatus(zoom);
                if (zoom != curZoom) {
                    curZoom = (int) zoom;
                    sendMessage(DRAW_ZOOM_MAP_INFO);
                }
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
            }

        });
    }

    @OnClick({ R.id.iv_introduce_map, R.id.ib_recorder_offline, R.id.iv_introduce_content, R.id.rl_recorder_map_introduce })
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_introduce_map:
            case R.id.iv_introduce_content:
            case R.id.rl_recorder_map_introduce:
                APPSPManager.setShowMapIntroduce(false);
                mapIntroduceView.setVisibility(View.GONE);
                break;
            case R.id.ib_recorder_offline:
                startActivity(new Intent(context, OfflineMapActivity.class));
                break;
        }
    }

    private void addNewTask(RecorderListType type, boolean isHorizontalList){
        LoadData data = new LoadData();
        data.setType(type);
        data.setFreshHorizontalList(isHorizontalList);
        addTask(data);
    }

    private void addTask(LoadData loadData){
        synchronized (loadDataLock) {
            this.loadData =loadData;
            curSelectData = loadData;
        }
    }

    private void resetData(){
        mergeMarkerList.clear();
    }

    private void resetMapData(){
        mBaiduMap.clear();
    }

    protected void doMarkerClick(Marker marker, int index) {
        showVideoAlertDialog(marker, index);
    }

    protected void doMarkerClick(Marker marker, TrackVideoInfo videoEntity) {
        VideoSelectCustomView videoSelectCustomView = new VideoSelectCustomView(context, videoEntity);
        LatLng ll = marker.getPosition();

        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(videoSelectCustomView), ll, 0, new PopInfoClickListener(videoEntity));

        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    private void showVideoAlertDialog(Marker marker, int index) {
        List<TrackMarkerInfo> list = mergeMarkerList.get(index);

        VideoSelectCustomView videoSelectCustomView = new VideoSelectCustomView(context, list);
        LatLng ll = marker.getPosition();
        InfoWindow mInfoWindow =  new InfoWindow(videoSelectCustomView, ll, 0);

        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    private void initUI() {
        hListView = (HorizontalListView) cootView.findViewById(R.id.horizon_listview);
        hListViewAdapter = new HorizontalListViewAdapter(getActivity(), timeList);
        hListView.setAdapter(hListViewAdapter);

        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (curTimeSelectedPosition != position) {
                    hListViewAdapter.setSelectIndex(position);
                    hListViewAdapter.notifyDataSetChanged();

                    curTimeSelectedPosition = position;
                    addNewTask(curSelectData.getType(), false);

                    FragmentTransEvent event =new FragmentTransEvent();
                    event.setSelectPosition(position);
                    parentTransListener.transferEvent(event);

                    event =new FragmentTransEvent();
                    event.setSelectPosition(position);
                    event.setTransEvent(FragmentTransEvent.TransEvent.POSITION);
                    parentTransListener.transferEvent(event);
                }
            }
        });

    }

    @Override
    public void init(View cootView) {

    }

    protected void getTrackListDataByDate(LoadData data) {
        if (data.isFreshHorizontalList()) {
            //以事件类型获取所有日期
            if (data.type == RecorderListType.TERM_RECORD) {
                timeList = termDataManager.getAllRecordDateList(true);
            } else if (data.type == RecorderListType.PHONE_RECORD) {
                timeList = termDataManager.getAllRecordDateList(false);
            } else if (data.type == RecorderListType.TERM_EVENT) {
                timeList = termDataManager.getEventDateList(true);
                if (timeList != null) {
                    timeList.clear();
                }
            } else if (data.type == RecorderListType.PHONE_EVENT) {
                timeList = termDataManager.getEventDateList(false);
                if (timeList != null) {
                    timeList.clear();
                }
            }

            timeList = CollectionUtils.sortListByData(timeList);

            myHandler.sendEmptyMessage(ASYN_HORLISTDATA_SUCCESS);
        }

        trackContentInfo = null;

        if (timeList == null || timeList.size() == 0) {
            return;
        } else {
            List<RecordData> dayDataList = null;
            if (curTimeSelectedPosition >= timeList.size()) {
                curTimeSelectedPosition = 0;
            }
            Date tempDate = timeList.get(curTimeSelectedPosition);

            if (data.type == RecorderListType.TERM_RECORD) {
                dayDataList = termDataManager.getAllRecordList(tempDate, true);
            } else if (data.type == RecorderListType.PHONE_RECORD) {
                dayDataList = termDataManager.getAllRecordList(tempDate, false);
            } else if (data.type == RecorderListType.TERM_EVENT) {
                dayDataList = termDataManager.getEventList(tempDate, true);
                if (dayDataList != null) {
                    dayDataList.clear();
                }
            } else if (data.type == RecorderListType.PHONE_EVENT) {
                dayDataList = termDataManager.getEventList(tempDate, false);
                if (dayDataList != null) {
                    dayDataList.clear();
                }
            }

            if (dayDataList == null || dayDataList.size() == 0) {
                return;
            } else {
                int size = dayDataList.size();
                String[] videoFilePath = new String[size];
                String[] localGPSPath = new String[size];
                String[] localThumbnailPath = new String[size];
                String[] timeDesc = new String[size];
                String[] playFilePath = new String[size];
                boolean[] trackType = new boolean[size];

                for (int i = 0; i < size; i++) {
                    RecordData recordData = dayDataList.get(i);

                    videoFilePath[i] = recordData.getPlayFilePath();
                    timeDesc[i] = recordData.getTimeDesc();
                    playFilePath[i] = recordData.getPlayFilePath();
                    trackType[i] = recordData.isEvent();
                }

                termDataManager.downloadGPSFile(dayDataList, localGPSPath);
                termDataManager.downloadThumbnail(dayDataList, localThumbnailPath);

                trackContentInfo = new TrackContenInfo();
                trackContentInfo.setGpsPath(localGPSPath);
                trackContentInfo.setThumbnailPath(localThumbnailPath);
                trackContentInfo.setTimeDesc(timeDesc);
                trackContentInfo.setPlayFilePath(playFilePath);
                trackContentInfo.setTrackType(trackType);
            }
        }
    }

    private void sendMessage(int what){
        Message msg =myHandler.obtainMessage();
        msg.what =what;
        msg.sendToTarget();
    }

    private synchronized void parserTrackMarker(boolean isReset){
        Activity parent = getActivity();
        if (parent == null) {
            return;
        }

        if (isReset) {
            if (markerGeoList == null) {
                return;
            }

            tmpMarerGeoList = new ArrayList<TrackMarkerInfo>(markerGeoList);
        }

        if (tmpMarerGeoList == null || tmpMarerGeoList.size() == 0) {
            return;
        }

        List<TrackMarkerInfo> containsList = new ArrayList<TrackMarkerInfo>();

        TrackMarkerInfo targetMarker = tmpMarerGeoList.get(0);
        LatLng targetLatlng = targetMarker.getLatLng();
        containsList.add(targetMarker);

        for (TrackMarkerInfo info : tmpMarerGeoList) {
            LatLng latLng = info.getLatLng();

            if (latLng != targetLatlng) {
                boolean isContains = SpatialRelationUtil.isCircleContainsPoint(targetLatlng, distanceScope[curZoom], latLng);
                if (isContains) {
                    containsList.add(info);
                }
            }
        }

        mergeMarkerList.add(containsList);

        for (TrackMarkerInfo info : containsList) {
            tmpMarerGeoList.remove(info);
        }

        if (tmpMarerGeoList.size() > 0) {
            parserTrackMarker(false);
        }
    }

    private void drawTrackMarker(){
        if (mergeMarkerList == null || mergeMarkerList.size() == 0) {
            return;
        }

        tmpMergeMarkerList =new ArrayList<List<TrackMarkerInfo>>(mergeMarkerList);

        List<LatLng> markerList = new ArrayList<LatLng>();

        mBaiduMap.hideInfoWindow();
        int size = tmpMergeMarkerList.size();

        OverlayOptions markerOptions = null;
        for (int i = 0; i < size; i++) {
            TrackMarkerInfo info = tmpMergeMarkerList.get(i).get(0);
            LatLng markerLatLng = info.getLatLng();

            boolean isEvent =info.getTrackVideoInfo().isEvent();

            markerOptions = new MarkerOptions().position(markerLatLng).icon(recordMarker).draggable(true).title(String.valueOf(i));
            markerList.add(markerLatLng);
            mBaiduMap.addOverlay(markerOptions);
        }


        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mBaiduMap.hideInfoWindow();
                int tag = Integer.parseInt(marker.getTitle());

                if (tag < tmpMergeMarkerList.size()) {

                    if (tmpMergeMarkerList.get(tag).size() > 1) {
                        doMarkerClick(marker, tag);
                    } else {
                        doMarkerClick(marker, tmpMergeMarkerList.get(tag).get(0).getTrackVideoInfo());
                    }
                }
                return true;
            }
        });

    }

    protected void drawAllTrackMarker() {
        if(markerGeoList ==null || markerGeoList.size()==0){
            return;
        }

        List<LatLng> markerList =new ArrayList<LatLng>();

        mBaiduMap.hideInfoWindow();
        int size = markerGeoList.size();

        OverlayOptions markerOptions=null;

        for(int i=0; i<size; i++){
            TrackMarkerInfo info=markerGeoList.get(i);
            LatLng markerLatLng =info.getLatLng();

            markerOptions =new MarkerOptions().position(markerLatLng).icon(recordMarker).draggable(true).title(String.valueOf(i));
            markerList.add(markerLatLng);
            mBaiduMap.addOverlay(markerOptions);
        }

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mBaiduMap.hideInfoWindow();
                doMarkerClick(marker, markerGeoList.get(Integer.parseInt(marker
                        .getTitle())).getTrackVideoInfo());
                return true;
            }
        });

        BMapUtil.fitPoints(markerList, mBaiduMap);
    }

    private void zoomMap() {
        if(markerGeoList ==null || markerGeoList.size()==0){
            return;
        }

        List<LatLng> list = new ArrayList<LatLng>();

        for (TrackMarkerInfo info : markerGeoList) {
            list.add(info.getLatLng());
        }

        BMapUtil.fitPoints(list, mBaiduMap);
    }

    private void drawTrackLine(){
        Activity parent =getActivity();

        if(parent==null){
            return;
        }

        if(allTrackGeoList.size()==0){
            return;
        }

        Set<List<LatLng>> set = new HashSet<List<LatLng>>(allTrackGeoList);

        Iterator<List<LatLng>> it = set.iterator();

        while(it.hasNext()){
            List<LatLng> list = it.next();

            if(list.size()>=2){
                OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAA00FF00).points(list);
                mBaiduMap.addOverlay(ooPolyline);
            }
        }
    }

    private void parserTrackGeoInfo(){

        Activity parent =getActivity();
        if(parent==null){
            return ;
        }

        if(trackContentInfo==null){
            allTrackGeoList.clear();
            markerGeoList = null;
            return ;
        }

        List<LatLng> gpsList = new ArrayList<LatLng>();
        allTrackGeoList.clear();

        markerGeoList =new ArrayList<TrackMarkerInfo>();

        int length = trackContentInfo.getGpsPath().length;

        for(int i=0; i<length; i++){
            String gpsPath = trackContentInfo.getGpsPath()[i];
            String thumbnailPath = trackContentInfo.getThumbnailPath()[i];
            String timeDesc = trackContentInfo.getTimeDesc()[i];
            String playFilePath = trackContentInfo.getPlayFilePath()[i];
            boolean trackType = trackContentInfo.getTrackType()[i];

            if (!FileUtils.isFileExist(gpsPath)) {
                continue;
            }

            List<TrackGeoEntity> trackList = XMLParser.parserTrackXMLFile(parent.getApplicationContext(), gpsPath);

            if (trackList == null) {
                continue;
            }

            int trackSize = trackList.size();
            gpsList = new ArrayList<LatLng>();

            for (int j = 0; j < trackSize; j++) {
                TrackGeoEntity entity = trackList.get(j);
                LatLng latLng = new LatLng(entity.getLatitude(), entity.getLongitude());
                latLng = BMapUtil.GPSToBaiduMapGPS(latLng);

                if (latLng != null) {
                    gpsList.add(latLng);

                    if (j == 0) {
                        TrackMarkerInfo info = new TrackMarkerInfo();
                        info.setLatLng(latLng);

                        TrackVideoInfo videoInfo = new TrackVideoInfo();
                        videoInfo.setThumbnailPath(thumbnailPath);
                        videoInfo.setPlayFilePath(playFilePath);
                        videoInfo.setTimeDesc(timeDesc);
                        videoInfo.setEvent(trackType);

                        info.setTrackVideoInfo(videoInfo);
                        markerGeoList.add(info);
                    }
                }
            }

            allTrackGeoList.add(gpsList);
        }

        tmpMarerGeoList =new ArrayList<TrackMarkerInfo>(markerGeoList);
    }

    class PopInfoClickListener implements InfoWindow.OnInfoWindowClickListener {

        private TrackVideoInfo videoEntity;

        public PopInfoClickListener(TrackVideoInfo videoEntity) {
            this.videoEntity = videoEntity;
        }

        @Override
        public void onInfoWindowClick() {

            if (!TextUtils.isEmpty(videoEntity.getPlayFilePath())) {
                CommonUtils.playVideo(context, videoEntity.getPlayFilePath(), true);
            } else {
                ToastUtils.showToast(getResources().getString(R.string.video_error));
            }

            mBaiduMap.hideInfoWindow();
        }
    }

    @Override
    public void transferEvent(FragmentTransEvent event) {
        if(event.getTransEvent() ==FragmentTransEvent.TransEvent.POSITION){
            int pos =event.getSelectPosition();
            if(pos >=timeList.size()){
                pos =0;
            }

            curTimeSelectedPosition =pos;
            addNewTask(event.getRecorderListType(), true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try{
            parentTransListener =(FragmentTransListener)activity;
        }catch(Exception e){
            throw new ClassCastException(activity.toString()+"must implement mbtnListener");
        }
        super.onAttach(activity);
    }

    class LoadDataRunnable implements Runnable{

        @Override
        public void run() {

            while (isRunning && Thread.currentThread() == asynDataThread) {
                LoadData curLoadData =null;

                synchronized(loadDataLock){
                    curLoadData = loadData;
                    loadData = null;
                }

                PresentAuthority authority =AuthorityManager.getInstance().canShowTermDrivingRecordButton();
                if(curLoadData ==null || authority ==null || !authority.isVisible()){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    continue;
                }

                getTrackListDataByDate(curLoadData);
                synchronized (RecorderMapFragment.this) {
                    resetData();
                    parserTrackGeoInfo();
                    parserTrackMarker(true);
                }
                sendMessage(DRAW_MAP_INFO);

                synchronized(curLoadData.lock){
                    Message msg =myHandler.obtainMessage();
                    msg.what =ASYN_LISTDATA_SUCCESS;
                    msg.obj =curLoadData;
                    msg.sendToTarget();

                    try {
                        curLoadData.lock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class LoadData{
        private RecorderListType type;
        private Object lock =new Object();
        public RecorderListType getType() {
            return type;
        }
        public void setType(RecorderListType type) {
            this.type = type;
        }
        private boolean isFreshHorizontalList =false;

        public boolean isFreshHorizontalList() {
            return isFreshHorizontalList;
        }

        public void setFreshHorizontalList(boolean freshHorizontalList) {
            isFreshHorizontalList = freshHorizontalList;
        }
    }
}
