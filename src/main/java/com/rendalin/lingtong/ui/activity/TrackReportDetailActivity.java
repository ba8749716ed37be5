/*
 * Shows one recorded trip: the title carries its date, text fields show duration, distance and
 * start and end addresses, and a Baidu map draws the route. init picks the trip by the intent's
 * "position" index into the track report manager's list, builds the views and the map, then starts
 * a background thread. That thread parses the coordinate strings, draws the line and markers, and
 * reverse-geocodes the first and last points one at a time. The thread and the geocoder listener
 * share mSearch as a lock and isStartPoint as a flag, so each request must be answered, or the
 * activity destroyed, before the next one is sent.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torneto.service.service.Service;
import com.torneto.service.service.trackreport.TrackReport;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.view.ZoomControlView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_track_report_detail)
public class TrackReportDetailActivity extends TitleViewActivity {
	private BaiduMapOptions mapOptions;
	private TextureMapView mapView;
	private BaiduMap mBaiduMap;
	@ViewInject(R.id.track_report_consume)
	private TextView consumeTime;
	@ViewInject(R.id.track_report_mileage)
	private TextView mileage;
	@ViewInject(R.id.track_report_start)
	private TextView startPoint;
	@ViewInject(R.id.track_report_end)
	private TextView endPoint;
	/**
	 * Trip shown on this screen, taken from the shared list in init and read later by the parsing
	 * thread.
	 */
	private TrackReport trackReport;

	/**
	 * Marker icons created once in initBaiduMap and used by the parsing thread for the first and
	 * last route points.
	 */
	private BitmapDescriptor startPointMark;
	private BitmapDescriptor endPointMark;

	private static final int REFRESH_UI = 1000;

	protected MyHandler myHandler = new MyHandler(this);

	@ViewInject(R.id.zoom_orientation)
	private ZoomControlView zoomControlView;

	@ViewInject(R.id.baidu_map)
	private FrameLayout mapViewLayout;

	/**
	 * Reverse geocoder, and also the monitor the parsing thread waits on and the result listener
	 * notifies; it stays null until initBaiduMap runs, which onDestroy checks.
	 */
	private GeoCoder mSearch = null;

	/**
	 * Tells the geocoder listener whether the pending answer belongs to the first or the last
	 * point; only the parsing thread writes it, just before each request.
	 */
	private boolean isStartPoint = true;
	/**
	 * Index into the track report manager's list, from the intent's "position" extra (-1 when
	 * absent); the listener uses it to write resolved addresses back to that entry.
	 */
	private int currentGPSposition = -1;

	/**
	 * Holds the activity weakly so queued messages don't keep a finished screen alive; once the
	 * activity is collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<TrackReportDetailActivity> mainActivityReference;

		public MyHandler(TrackReportDetailActivity activity) {
			this.mainActivityReference = new WeakReference<TrackReportDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TrackReportDetailActivity curActivity = mainActivityReference.get();
			if (curActivity != null) {
				switch (msg.what) {

				case REFRESH_UI:
					curActivity.refreshUI();
					break;
				// Messages with this code carry their text in obj, which must be non-null here.
				case 10000:
					// 系统错误通用说明
					String toastContent = msg.obj.toString();
					curActivity.showToast(toastContent);
					break;
				}
			}
		}

	}

	public void refreshUI() {

	}

	@Override
	public void init() {
		currentGPSposition = getIntent().getIntExtra("position", -1);
		trackReport = Service.getInstance().getTrackReportManager().getTrackReportList().get(currentGPSposition);
		// A null entry in the list ends the screen with a toast before any view or map setup.
		if (trackReport == null) {
			showToast(getResources().getString(R.string.unknow));
			this.finish();
		} else {
			// Order matters: initBaiduMap must create mBaiduMap, the marker icons and mSearch
			// before parserAddress starts the thread that uses them.
			initTileBar();
			initView();
			initBaiduMap();
			parserAddress();
		}

	}

	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		String date = StringUtil.getTime(trackReport.getDate());
		setCenterViewContent(date);
	}

	private void initView() {
		String consumTime = StringUtil.getConsumeTime(trackReport.getConsumeTime());
		consumeTime.setText(consumTime);
		mileage.setText(StringUtil.getKMFromM(trackReport.getMileage()));
		// The stored start and end texts show first; the geocoder listener later overwrites them
		// with resolved addresses.
		startPoint.setText(trackReport.getStartPoint());
		endPoint.setText(trackReport.getEndPoint());
	}

	private void initBaiduMap() {
		// The map's own zoom buttons are turned off; zoomControlView supplies its own buttons and
		// is told the new zoom level after each step so it can update them.
		mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
		mapView = new TextureMapView(this, mapOptions);

		mapViewLayout.addView(mapView);

		mBaiduMap = mapView.getMap();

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

		startPointMark = BitmapDescriptorFactory.fromResource(R.drawable.icon_start_point);
		endPointMark = BitmapDescriptorFactory.fromResource(R.drawable.icon_end_point);

		mSearch = GeoCoder.newInstance();

		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Notify is called first, yet the waiting thread stays blocked until this block
				// ends, so isStartPoint cannot flip before the address is applied.
				synchronized (mSearch) {
					mSearch.notify();
					if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
						Logger.log("SearchResult error");
					} else {
						try {
							ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
							// Joins the parts with no separator, so province, city, district,
							// street and number run together as one string.
							String address = add.province + add.city + add.district + add.street + add.streetNumber;
							if (isStartPoint) {
								startPoint.setText(address);

								// Writes the address back into the shared list entry, so the
								// resolved text stays with the trip in memory.
								Service.getInstance().getTrackReportManager().getTrackReportList()
										.get(currentGPSposition).setStartPoint(address);

							} else {
								endPoint.setText(address);

								Service.getInstance().getTrackReportManager().getTrackReportList()
										.get(currentGPSposition).setEndPoint(address);
							}

						}  catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		// Hides the map container and passes pause and resume on to the map view, which Baidu map
		// views expect from their host.
		mapViewLayout.setVisibility(View.INVISIBLE);
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapViewLayout.setVisibility(View.VISIBLE);
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (mSearch != null) {
			// destroy drops an answer still pending, so the address thread is woken here and then
			// stops (see parserAddress).
			synchronized (mSearch) {
				mSearch.destroy();
				mSearch.notifyAll();
			}
		}
		super.onDestroy();
	}

	private void parserAddress() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Nothing is drawn when the trip has no coordinate list or the list is empty.
				if (trackReport.getCoordinates() != null && trackReport.getCoordinates().getCoordinates() != null
						&& trackReport.getCoordinates().getCoordinates().size() != 0) {

					List<LatLng> addressList = new ArrayList<LatLng>();
					int size = trackReport.getCoordinates().getCoordinates().size();

					// Each entry holds longitude, a hyphen, then latitude, each with an optional
					// minus sign and decimals; for "116.40-39.91", group 1 is "116.40" and group 4
					// is "39.91", giving LatLng(39.91, 116.40), which is then converted to the
					// map's coordinate system. Entries with no match are skipped.
					String regEx = "((-)?(\\d*\\.)?\\d+)-((-)?(\\d*\\.)?\\d+)";
					Pattern pattern = Pattern.compile(regEx);
					for (int i = 0; i < size; i++) {
						String address = trackReport.getCoordinates().getCoordinates().get(i);
						Matcher matcher = pattern.matcher(address);

						if (matcher.find()) {
							String lon = matcher.group(1);
							String lat = matcher.group(4);
							LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
							latLng = BMapUtil.GPSToBaiduMapGPS(latLng);
							addressList.add(latLng);
						}
					}

					if (addressList.isEmpty()) {
						return;
					}

					// A line needs two points; with one point only the start marker is drawn and
					// no end lookup happens.
					if (addressList.size() > 1) {
						OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAA00FF00).points(addressList);
						mBaiduMap.addOverlay(ooPolyline);
					}

					LatLng startPoint = addressList.get(0);
					OverlayOptions start = new MarkerOptions().position(startPoint).icon(startPointMark)
							.anchor(0.5f, 0.5f);
					mBaiduMap.addOverlay(start);

					isStartPoint = true;

					// The request is sent inside the lock, so an answer cannot reach notify before
					// wait is entered; the thread then blocks until the listener or onDestroy
					// wakes it.
					try {
						synchronized (mSearch) {
							// After onDestroy the geocoder is gone and no answer would come.
							if (isDestroyed())
								return;
							if (startPoint != null)
								mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(startPoint));
							mSearch.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// From here on, any answer the listener gets is treated as the end point's.
					isStartPoint = false;

					if (addressList.size() > 1) {
						LatLng endPoint = addressList.get(addressList.size() - 1);
						OverlayOptions end = new MarkerOptions().position(endPoint).icon(endPointMark)
								.anchor(0.6f, 0.5f);
						mBaiduMap.addOverlay(end);
						try {
							synchronized (mSearch) {
								if (isDestroyed())
									return;
								if (endPoint != null)
									mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(endPoint));

								mSearch.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						// Pauses one second, then zooms and pans the map so that every parsed
						// point fits on screen.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 适配手机中的多个大头针
					BMapUtil.fitPoints(addressList, mBaiduMap);
				}
			}
		}).start();
	}
}
