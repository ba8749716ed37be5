/*
 * Shows the selected terminal's last reported position on a Baidu map, with a car marker and a
 * popup of the reverse-geocoded address. On resume, terminals of the POPULAR variety get an
 * upgrade hint in place of the map, and other terminals trigger a position request. A successful
 * request draws the marker and starts a reverse geocode; a failed one clears the map and centres
 * it on a fixed point. The geocode listener then adds the address popup, so it always arrives
 * after the marker is drawn. init must run before the lifecycle callbacks, since they use mapView.
 */
package com.rendalin.lingtong.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.result.GetPositionResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.OfflineMapActivity;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.view.MapPopMarkerContentView;
import com.rendalin.lingtong.ui.view.ZoomControlView;

public class LocalDriveRecordFragment extends BaseFragment {

	@ViewInject(R.id.upgrade_term_hint)
	private TextView upgradeTermHint;

	@ViewInject(R.id.map_layout)
	private FrameLayout mapLayout;

	@ViewInject(R.id.baidu_map)
	private FrameLayout mapViewLayout;

	/**
	 * Map options and view are built in code, not taken from the layout, so zoom controls can be
	 * disabled before the view exists.
	 */
	private BaiduMapOptions mapOptions;
	private TextureMapView mapView;

	@ViewInject(R.id.zoom_orientation)
	private ZoomControlView zoomControlView;

	private BaiduMap mBaiduMap;
	/**
	 * Receives only reverse-geocode results here; its device-location callback does nothing.
	 */
	private MyLocationListenner locationListener = new MyLocationListenner();

	/**
	 * Null until the first position is drawn; each new draw destroys the previous coder and makes
	 * a fresh one, so only one request is live at a time.
	 */
	private GeoCoder mSearch = null;

	/**
	 * Car icon shared by every marker; it stays null until initBaiduMap runs.
	 */
	private BitmapDescriptor bitmapMark;

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_local_drive_record,
				container, false);
	}

	@Override
	public void init(View view) {
		initBaiduMap();
	}

	/**
	 * The reset button re-requests the terminal position; the offline button opens the offline map
	 * screen.
	 */
	@OnClick({ R.id.reset_orientation, R.id.ib_orientation_offline })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.reset_orientation:
			getLastPosition();
			break;
		case R.id.ib_orientation_offline:
			// 离线地图
			startActivity(new Intent(getActivity(), OfflineMapActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The map view is added into mapViewLayout, and the built-in zoom controls are replaced by
	 * zoomControlView.
	 */
	private void initBaiduMap() {
		mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
		mapView = new TextureMapView(getActivity(), mapOptions);
		mapViewLayout.addView(mapView);

		mBaiduMap = mapView.getMap();
		zoomControlView.setBaiduMap(mBaiduMap);
		zoomControlView
				.setZoomControlEventProcesser(new ZoomControlView.ZoomControlEvent() {

					// After each zoom step the current zoom level is passed back so the control
					// can update its button states.
					@Override
					public void zoonOut() {
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
						zoomControlView.refreshZoomButtonStatus(mBaiduMap
								.getMapStatus().zoom);
					}

					@Override
					public void zoomIn() {
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
						zoomControlView.refreshZoomButtonStatus(mBaiduMap
								.getMapStatus().zoom);
					}
				});

		// 定位图标
		bitmapMark = BitmapDescriptorFactory.fromResource(R.drawable.icon_car);

	}

	/**
	 * The map container is hidden before the map view is paused.
	 */
	@Override
	public void onPause() {
		mapViewLayout.setVisibility(View.INVISIBLE);
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapViewLayout.setVisibility(View.VISIBLE);
		mapView.onResume();
		// The terminal type is checked on every resume, so switching terminals elsewhere updates
		// this screen when it returns.
		checkSelectedTermType();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The GeoCoder is destroyed after the map view; it is null-checked because no position may
		// have been drawn yet.
		mapView.onDestroy();
		super.onDestroy();
		if (mSearch != null)
			mSearch.destroy();
	}

	private void checkSelectedTermType() {

		TermInfo termInfo = Service.getInstance().getTermManager()
				.getSelectedTerminal();
		// With no selected terminal, neither the map nor the hint changes visibility and no
		// position is requested.
		if (termInfo != null) {
			if (termInfo.getTermVariety() == TermInfo.TermVariety.POPULAR) {
				mapLayout.setVisibility(View.GONE);
				upgradeTermHint.setVisibility(View.VISIBLE);
			} else {
				mapLayout.setVisibility(View.VISIBLE);
				upgradeTermHint.setVisibility(View.GONE);
				getLastPosition();
			}
		}

	}

	/**
	 * The result arrives asynchronously through the processor and is cast straight to
	 * GetPositionResult.
	 */
	private void getLastPosition() {
		Service service = Service.getInstance();
		// 获取位置信息
		service.getPosition(new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				GetPositionResult result = (GetPositionResult) serviceResult;
				if (result.isLocateSucceed()) {
					Location location = result.getLocation();
					parserBaiduMap(location);
				} else {
					resetBaiduMap();
				}
			}
		});
	}

	private void resetBaiduMap() {
		mBaiduMap.clear();
		// Fallback when the terminal cannot be located: all overlays are removed and the map
		// centres on this fixed point at zoom 18.
		LatLng cenpt = new LatLng(39.916927, 116.403981);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	private void parserBaiduMap(Location loc) {
		// A result that arrives while the fragment is hidden is dropped silently.
		if (!isVisible()) {
			return;
		}

		if (loc == null || mBaiduMap == null) {
			showToast(getResources().getString(R.string.no_location));
			return;
		}

		final Location location = loc;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Converts the raw GPS fix into Baidu map coordinates before anything is placed on
				// the map.
				LatLng latLng = BMapUtil.GPSToBaiduMapGPS(location);

				MyLocationData locData = new MyLocationData.Builder()
						.latitude(latLng.latitude)
						.longitude(latLng.longitude)
						.build();

				// Clearing first removes the previous marker and info window, so only one car is
				// ever shown.
				mBaiduMap.clear();

				mBaiduMap.setMyLocationData(locData);

				// zIndex 9 keeps the car above lower-indexed overlays, and the marker cannot be
				// dragged.
				OverlayOptions options = new MarkerOptions().position(latLng)
						.icon(bitmapMark).zIndex(9).draggable(false);
				mBaiduMap.addOverlay(options);

				MapStatusUpdate status = MapStatusUpdateFactory
						.newLatLngZoom(latLng, 17.0f);// 设置地图中心点以及缩放级别

				if (mSearch != null)
					mSearch.destroy();
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(locationListener);
				// The popup only appears once the reverse geocode answers, through
				// MyLocationListenner.
				if (latLng != null) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(latLng));
				}

				// Animates to the marker at zoom 17, one level closer than the reset view's 18.
				mBaiduMap.animateMapStatus(status);// 动画的方式到中心点
			}
		});

	}

	/**
	 * One instance is kept in locationListener and registered on each new GeoCoder.
	 */
	private class MyLocationListenner implements BDLocationListener,
			 OnGetGeoCoderResultListener {

		@Override
		public void onReceiveLocation(BDLocation bdlocation) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseRes) {

			String geoAddress;

			// A null result or any error code shows a failure toast, but only while the fragment
			// is attached to an activity.
			if (reverseRes == null
					|| reverseRes.error != SearchResult.ERRORNO.NO_ERROR) {
				if (getActivity() != null)
					showToast(getResources().getString(R.string.search_failed));
				return;
			} else {
				geoAddress = reverseRes.getAddress();
			}
			
			// A result can arrive after the fragment has been detached, so the attachment is
			// checked again before views are built.
			if (getActivity() == null || getActivity().getApplication() == null) {
				return;
			}

			MapPopMarkerContentView mapPopMarkerContentView = new MapPopMarkerContentView(getActivity().getApplicationContext(), geoAddress);
			// 构造弹出层内容显示界面，可替换和修改样式
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_blue);

			// The y offset is the negative height of the blue marker icon, so the popup sits that
			// many pixels above the geocoded point rather than on top of it.
			InfoWindow mInfoWindow = new InfoWindow(mapPopMarkerContentView, reverseRes.getLocation(), -bitmap.getHeight());
			
			mBaiduMap.showInfoWindow(mInfoWindow);
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {

		}
	}

}
