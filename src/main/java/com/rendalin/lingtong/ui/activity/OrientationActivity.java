/*
 * Shows the device's position on a map. init sets up the title, adds a MapView to a FrameLayout,
 * connects custom zoom buttons and calls getPosition, which asks Service for the location on a
 * background thread. That thread stores the converted coordinate in curLatLng and posts 0 if a
 * position was found, or 1 if not. On the first fix the handler places a marker, zooms to level 17
 * and starts a reverse geocode; MyLocationListenner then shows the resulting address in an info
 * window above the marker. An introduction overlay is shown until the user dismisses it once,
 * which APPSPManager remembers. Pause, resume and destroy are passed on to the MapView.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torneto.service.service.Service;
import com.torneto.service.service.result.GetPositionResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.view.MapPopMarkerContentView;
import com.rendalin.lingtong.ui.view.ZoomControlView;

/**
 * 定位界面
 */
@ContentView(R.layout.activity_orientation)
public class OrientationActivity extends TitleViewActivity {

	@ViewInject(R.id.map_orientation)
	private FrameLayout main_map;

	@ViewInject(R.id.zoom_orientation_view)
	private ZoomControlView zoomControlView;

	@ViewInject(R.id.rl_orientation_map_introduce)
	private RelativeLayout rl_orientation_map_introduce;
	
	private Context context;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BaiduMapOptions mapOptions;

	private MyLocationListenner locationListener = new MyLocationListenner();
	private InfoWindow mInfoWindow;

	/**
	 * Ensures the marker, camera move and geocode happen only for the first position received.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	GeoCoder mSearch = null;

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread. Every
	 * message first dismisses the progress dialog pDialog if it is showing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pDialog!=null&&pDialog.isShowing()) {
				pDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// curLatLng is written by the background thread before it sends 0. mMapView is
				// null after onDestroy, so a message that arrives later shows the toast instead of
				// touching the map.
				if(curLatLng==null||mMapView==null){
					ToastUtils.showToast("无法获取设备GPS信息");
					return;
				}
				// 设置定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.latitude(curLatLng.latitude)
						.longitude(curLatLng.longitude).build();
				// The location data is updated on every message 0, even though the marker setup
				// below runs only once.
				mBaiduMap.setMyLocationData(locData);
				if (isFirstLoc) {
					if (pDialog!=null&&pDialog.isShowing()) {
						pDialog.dismiss();
					}
					isFirstLoc = false;
					OverlayOptions overlayOptions = new MarkerOptions()
							.position(curLatLng).icon(markerIcon).zIndex(9)
							.draggable(true);
					mBaiduMap.addOverlay(overlayOptions);
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newLatLngZoom(curLatLng, 17);
					// The GeoCoder exists only after the first fix, which is why onDestroy checks
					// it for null.
					mSearch = GeoCoder.newInstance();
					mSearch.setOnGetGeoCodeResultListener(locationListener);
					if (curLatLng != null) {
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
								.location(curLatLng));
					}
					mBaiduMap.animateMapStatus(mapStatusUpdate);
				}
				break;
			case 1:
				ToastUtils.showToast("无法获取设备GPS信息");
				break;

			default:
				break;
			}
		}
	};
	private LatLng curLatLng;

	@Override
	public void init() {
		this.context = getApplicationContext();
		initTitle();
		initBaiDuMap();
		initIntroduce();
	}

	/**
	 * 介绍页面显示
	 */
	private void initIntroduce() {
		if(APPSPManager.isShowMapIntroduce()){
			this.rl_orientation_map_introduce.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the reverse-geocode callback does anything; the location and forward-geocode callbacks
	 * are empty.
	 */
	public class MyLocationListenner implements BDLocationListener,
			OnGetGeoCoderResultListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			return;
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				ToastUtils.showToast("抱歉，未能找到结果");
			} else {
				MapPopMarkerContentView contentView = new MapPopMarkerContentView(
						context, result.getAddress());
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_marker_blue);
				// The negative offset lifts the window by the marker bitmap's height, so a
				// 60-pixel icon places it 60 pixels above the point. The bitmap is decoded from
				// the same drawable the marker uses.
				mInfoWindow = new InfoWindow(contentView, curLatLng,-bitmap.getHeight());
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
		}
	}

	/**
	 * Built in initBaiDuMap before getPosition starts, so it already exists when the handler adds
	 * the marker.
	 */
	BitmapDescriptor markerIcon;

	/**
	 * 初始化百度地图
	 */
	private void initBaiDuMap() {
		// The map's built-in zoom controls are turned off. ZoomControlView takes over and, after
		// each step, refreshes its buttons with the new zoom level.
		mapOptions = new BaiduMapOptions()
		.zoomControlsEnabled(false);
		mMapView = new MapView(this, mapOptions);
		main_map.addView(mMapView);
		mBaiduMap = mMapView.getMap();
		
		zoomControlView.setBaiduMap(mBaiduMap);
		zoomControlView.setZoomControlEventProcesser(new ZoomControlView.ZoomControlEvent() {
			
			@Override
			public void zoonOut() {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
				zoomControlView.refreshZoomButtonStatus(mBaiduMap.getMapStatus().zoom);
			}
			
			@Override
			public void zoomIn() {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
				zoomControlView.refreshZoomButtonStatus(mBaiduMap.getMapStatus().zoom);
			}
		});
		markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_marker_blue);
		getPosition();
	}

	/**
	 * 获取当前位置
	 */
	public void getPosition() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Service service = Service.getInstance();
				// A blocking call, which is why it runs on this thread rather than the UI thread.
				GetPositionResult getPositionResult = service.getPosition();
				if (getPositionResult.isLocateSucceed()) {
					Location location = getPositionResult.getLocation();
					// Converts the raw GPS coordinate into the map's coordinate system before
					// storing it for the handler.
					curLatLng = BMapUtil.GPSToBaiduMapGPS(location);
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void initTitle() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.orientation));
	}

	@OnClick({ R.id.ib_orientation_offline, R.id.rl_orientation_map_introduce, R.id.iv_introduce_map, R.id.iv_introduce_content })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_orientation_offline:// 跳到离线地图界面
			startActivity(new Intent(context, OfflineMapActivity.class));
			break;
		// Tapping the overlay or either of its two images dismisses the introduction.
		case R.id.rl_orientation_map_introduce://隐藏介绍界面			
		case R.id.iv_introduce_map://隐藏介绍界面	
		case R.id.iv_introduce_content://隐藏介绍界面	
			// Stored so that initIntroduce does not show the overlay again on later visits.
			APPSPManager.setShowMapIntroduce(false);
			this.rl_orientation_map_introduce.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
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
		// The geocoder is released and the location layer turned off before the MapView itself is
		// destroyed and cleared.
		if (mSearch != null)
			mSearch.destroy();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
