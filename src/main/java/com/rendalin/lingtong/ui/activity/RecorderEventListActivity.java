/*
 * Shows recorded event videos from the phone or from the device, as a pull-to-refresh list or as
 * map markers, with per-item download, cancel and delete and a multi-select delete mode. A
 * background LoadDataRunnable takes the newest LoadData request from a single slot guarded by
 * loadDataLock, rebuilds recordDataList, recordMap and the marker lists, then sends
 * ASYN_LISTDATA_SUCCESS to MyHandler and waits on that request's lock until the UI thread has
 * applied the result. The list adapter reports item actions as handler messages carrying the row
 * index in arg1. Download callbacks from TermDataManager find rows through recordMap and post
 * refresh messages.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.torneto.service.service.termdata.DownloadProgressListener;
import com.torneto.service.service.termdata.ListRecorderData;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.CollectionUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.adapter.RecorderVideoListAdapter;
import com.rendalin.lingtong.ui.adapter.SpinnerAdapter;
import com.rendalin.lingtong.ui.fragmentmanager.RecorderListType;
import com.rendalin.lingtong.ui.pullrefreshview.PullToRefreshBase;
import com.rendalin.lingtong.ui.pullrefreshview.PullToRefreshListView;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.ScreenUtils;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.view.ZoomControlView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The layout is set through the xUtils ContentView annotation, and the ViewInject fields below are
 * bound to views from that layout.
 */
@ContentView(R.layout.activity_record_event)
@Deprecated
public class RecorderEventListActivity extends BaseActivity implements
	DownloadProgressListener {
	@ViewInject(R.id.list_capture_photo)
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Inner ListView taken from mPullToRefreshListView in initView; the adapter is attached to it.
	 */
	private ListView mListView;
	private RecorderVideoListAdapter recodVideoListAdapter;
	/**
	 * Message codes for this activity's own handler traffic; the adapter's item actions use the
	 * separate codes 1032 to 1035 in MyHandler.
	 */
	private static final int REFRESH_LISTVIEW = 100;
	private static final int REFRESH_LISTVIEW_PROGRESS = 101;
	private static final int ASYN_LISTDATA_SUCCESS = 102;
	private static final int SHOW_PROGRESS = 103;
	private static final int DISMISS_PROGRESS = 104;

	/**
	 * Process-wide manager used by both the loader thread and the UI thread for lists, downloads
	 * and deletes.
	 */
	private TermDataManager userDataManager = TermDataManager.getInstance();
	/**
	 * The loader thread replaces this reference with a new sorted list; positions in adapter
	 * messages, selectedList and recordMap are indexes into whichever list is current.
	 */
	private List<RecordData> recordDataList = new ArrayList<RecordData>();

	@ViewInject(R.id.edit)
	private TextView edit;
	@ViewInject(R.id.closed)
	private ImageView back;
	@ViewInject(R.id.no_file)
	private TextView noFile;
	@ViewInject(R.id.path)
	private TextView recorderPath;
	@ViewInject(R.id.operation_layout)
	private LinearLayout operationLayout;
	@ViewInject(R.id.map_model)
	private FrameLayout mapModelLayout;
	@ViewInject(R.id.model)
	private ImageView mapModelView;
	@ViewInject(R.id.main_map)
	private FrameLayout mapLayout;
	// 百度map
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	@ViewInject(R.id.zoom_control_view)
	private ZoomControlView zoomControlView;
	/**
	 * Filled together by parserLocation, one marker and one point per record whose path held
	 * coordinates; drawn and fitted in asynListDataSuccess.
	 */
	private List<OverlayOptions> overlayOptionsList = new ArrayList<OverlayOptions>();
	private List<LatLng> locationList = new ArrayList<LatLng>();

	private PopupWindow recorderPathPop;
	/**
	 * Entries from R.array.RecorderPath; index 0 selects PHONE_EVENT and any other index selects
	 * TERM_EVENT in setRecorderPath.
	 */
	private List<String> recorderList;

	private String[] thumbnailList = null;
	/**
	 * Kept index-aligned with recordDataList by the delete paths, which remove the same position
	 * from both lists.
	 */
	private List<String> thumbnailLists = new ArrayList<String>();
	private BitmapDescriptor recordMarker = BitmapDescriptorFactory
		.fromResource(R.drawable.icon_marker_yellow);

	// 是否为编辑模式
	private boolean isCheckBoxMode = false;
	// 是否为地图模式
	private boolean isMapModel = false;
	/**
	 * Holds row positions, not record objects, so any removal from recordDataList must also shift
	 * the stored positions.
	 */
	private List<Integer> selectedList = new ArrayList<Integer>();
	List<ListRecorderData> listsnaps = new ArrayList<ListRecorderData>();
	// 以回放地址为key，在当前图片中的下标
	private Map<String, Integer> recordMap = null;
	/**
	 * Created during field initialisation, so it delivers on the thread that constructs the
	 * activity; every list mutation from worker threads is routed through it.
	 */
	private MyHandler myHandler = new MyHandler(this);

	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<RecorderEventListActivity> mainActivityReference;

		public MyHandler(RecorderEventListActivity activity) {
			mainActivityReference = new WeakReference<RecorderEventListActivity>(
				activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RecorderEventListActivity curActivity = mainActivityReference
				.get();
			// Once the activity has been collected, pending messages are silently dropped.
			if (curActivity != null) {
				switch (msg.what) {
					// item actions sent by the list adapter
					case 1034:
						curActivity.downloadItem(msg);
						break;
					case 1035:
						curActivity.cancelDownload(msg);
						break;
					case 1033:
						curActivity.checkItem(msg);
						break;
					case 1032:
						curActivity.deleteItem(msg);
						break;
					case REFRESH_LISTVIEW:
						curActivity.refreshList();
						break;
					case REFRESH_LISTVIEW_PROGRESS:
						curActivity.refreshListViewProgress(msg);
						break;
					case ASYN_LISTDATA_SUCCESS:
						curActivity.asynListDataSuccess(msg);
						break;
					case SHOW_PROGRESS:
						curActivity.showProgress(msg);
						break;
					case DISMISS_PROGRESS:
						curActivity.dimissProgress();
						break;
				}
			}
		}
	}

	/**
	 * Only refresh type 0 is handled; it queues a reload of the current source with isUpdateData
	 * set.
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(int type) {
			// reload the current list and fetch fresh data from the device
			if (type == 0) {
				addNewTask(curSelectData.type, true);
			}
		}

	};
	private Thread asynDataThread = null;

	/**
	 * Read by the loader loop on each pass; cleared in onDestroy so the thread stops after its
	 * current sleep or wait.
	 */
	private volatile boolean isRunning = true;

	@Override
	public void init() {
		initView();
		initMap();
		initRecorderPath();
		initDataThread();
	}

	/**
	 * The thread must be running before a task is queued, although the slot would also hold a task
	 * that is queued first; the first load is the phone list without a device update.
	 */
	private void initDataThread() {
		asynDataThread = new Thread(new LoadDataRunnable());
		asynDataThread.start();
		addNewTask(RecorderListType.PHONE_EVENT, false);
	}

	private void initRecorderPath() {
		String[] mItems = getResources().getStringArray(R.array.RecorderPath);
		this.recorderList = new ArrayList<String>();
		for (String content : mItems) {
			recorderList.add(content);
		}
		// Requires R.array.RecorderPath to be non-empty; entry 0 matches the PHONE_EVENT task
		// queued at startup.
		recorderPath.setText(recorderList.get(0));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Download callbacks are received only while resumed; onPause unregisters by passing null.
		TermDataManager.getInstance().registerDownloadProgressListener(this);
		MobclickAgent.onEvent(this, "RecorderEvent");
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		TermDataManager.getInstance().registerDownloadProgressListener(null);
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the loader loop before the map view is torn down.
		isRunning = false;
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back first closes the multi-select bar and consumes the key; a second back goes to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
			&& event.getAction() == KeyEvent.ACTION_DOWN
			&& operationLayout.getVisibility() == View.VISIBLE) {
			hideOperation();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void initView() {
		this.mListView = mPullToRefreshListView.getRefreshableView();
		// The adapter shares recordDataList and posts item actions to myHandler; curSelectData is
		// still the default LoadData here, so its type has not been set by any task yet.
		recodVideoListAdapter = new RecorderVideoListAdapter(
			getApplicationContext(), myHandler, recordDataList, mListView,
			curSelectData.type);
		mListView.setAdapter(recodVideoListAdapter);
		mPullToRefreshListView.setOnRefreshListener(mOnrefreshListener);
	}

	private void initMap() {
		// The built-in zoom buttons are off because zoomControlView drives zooming and tracks the
		// zoom level.
		BaiduMapOptions mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
		mMapView = new MapView(this, mapOptions);
		mapLayout.addView(mMapView);
		this.mBaiduMap = mMapView.getMap();
		zoomControlView.setBaiduMap(mBaiduMap);
		// Each zoom step is applied first and the new zoom level is then read back so the custom
		// buttons can enable or disable themselves.
		zoomControlView
			.setZoomControlEventProcesser(new ZoomControlView.ZoomControlEvent() {
				@Override
				public void zoonOut() {
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
					float zoom = mBaiduMap.getMapStatus().zoom;
					zoomControlView.refreshZoomButtonStatus(zoom);
				}

				@Override
				public void zoomIn() {
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
					zoomControlView.refreshZoomButtonStatus(mBaiduMap
						.getMapStatus().zoom);
					float zoom = mBaiduMap.getMapStatus().zoom;
					zoomControlView.refreshZoomButtonStatus(zoom);
				}
			});
		mBaiduMap
			.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
				@Override
				public void onMapStatusChangeStart(MapStatus mapStatus) {
				}

				@Override
				public void onMapStatusChangeFinish(MapStatus mapStatus) {
					mBaiduMap.hideInfoWindow();
					// The zoom is truncated to an int before refreshing the buttons, for example
					// 15.7 becomes 15.
					int zoom = (int) mapStatus.zoom;
					zoomControlView.refreshZoomButtonStatus(zoom);
				}

				@Override
				public void onMapStatusChange(MapStatus mapStatus) {

				}

				@Override
				public void onMapStatusChangeStart(MapStatus mapStatus,
					int reason) {
				}
			});
		// The marker title holds the full play file path set in parserLocation, so tapping a
		// marker plays that recording.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				String playFilePath = marker.getTitle();
				CommonUtils.playVideo(getApplicationContext(), playFilePath,
					true);
				return true;
			}
		});
	}

	/**
	 * obj is the remote path and arg1 the percent, both sent by transferred.
	 */
	public void refreshListViewProgress(Message msg) {
		if (recodVideoListAdapter != null) {
			recodVideoListAdapter.setProgress((String) msg.obj, msg.arg1);
		}
	}

	public void refreshList() {
		if (recodVideoListAdapter != null) {
			recodVideoListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * arg1 is the row index; the row is marked waiting before the download request so the adapter
	 * can show it at once.
	 */
	public void downloadItem(Message msg) {
		recordDataList.get(msg.arg1).setWaitForDownload(true);
		recodVideoListAdapter.notifyDataSetChanged();
		userDataManager.downloadEvent(recordDataList.get(msg.arg1)
			.getDownloadFilePath());
	}

	/**
	 * After confirmation, a worker thread deletes the file, then posts the list changes to the UI
	 * thread, followed by DISMISS_PROGRESS and REFRESH_LISTVIEW, which run in that queue order.
	 */
	public void deleteItem(Message msg) {
		final int position = msg.arg1;
		AlertTool.warn(getApplicationContext(), "提示", "是否确认删除", "确认",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread(new Runnable() {
						public void run() {
							// Goes through the handler because this runs off the UI thread.
							sendMessage(
								getResources().getString(R.string.deleting),
								SHOW_PROGRESS);
							doDeleteItemEvent(
								curSelectData.type,
								recordDataList.get(position)
									.getPlayFilePath());
							// The removal runs on the UI thread so the adapter never sees the list
							// change during a layout pass.
							myHandler.post(new Runnable() {
								public void run() {
									recordDataList.remove(position);
									thumbnailLists.remove(position);
									if (selectedList.contains(position)) {
										selectedList.remove(Integer
											.valueOf(position));
									}
									// Selected positions above the removed row move down by one,
									// for example selected [2, 5, 7] with row 5 deleted gives [2,
									// 7] and then [2, 6].
									for (int i = 0; i < selectedList.size(); i++) {
										if (selectedList.get(i) > position) {
											selectedList.set(i, selectedList.get(i) - 1);
										}
									}
								}
							});
							myHandler.sendEmptyMessage(DISMISS_PROGRESS);
							myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
						}
					}).start();
				}
			}, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertTool.dismiss();
				}
			});
	}

	/**
	 * arg1 is the row index; after confirmation the manager cancels by download path and both
	 * progress flags are cleared.
	 */
	public void cancelDownload(Message msg) {
		final int pos = msg.arg1;
		AlertTool.warn(getResources().getString(R.string.warning_hint),
			getResources().getString(R.string.cancel_download),
			getResources().getString(R.string.ensure_hint),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					userDataManager.cancelDownload(recordDataList.get(pos)
						.getDownloadFilePath());
					recordDataList.get(pos).setDownloading(false);
					recordDataList.get(pos).setWaitForDownload(false);
					recodVideoListAdapter.notifyDataSetChanged();
				}
			}, getResources().getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertTool.dismiss();
				}
			});
	}

	/**
	 * obj is the Boolean checked state; a position is added at most once.
	 */
	public void checkItem(Message msg) {
		recordDataList.get(msg.arg1).setChecked((Boolean) msg.obj);
		if (((Boolean) msg.obj)) {
			if (!selectedList.contains(Integer.valueOf(msg.arg1))) {
				selectedList.add(Integer.valueOf(msg.arg1));
			}
		} else {
			// Integer.valueOf makes this remove the value, not the element at index arg1.
			selectedList.remove(Integer.valueOf(msg.arg1));
		}
	}

	/**
	 * Runs on the UI thread with the LoadData the loader is waiting on; it rebinds the adapter,
	 * redraws every marker, fits the camera to the points and finally releases the loader.
	 */
	public void asynListDataSuccess(Message msg) {
		mPullToRefreshListView.onRefreshComplete();
		LoadData data = (LoadData) msg.obj;
		recodVideoListAdapter.setData(recordDataList, curSelectData.type,
			false);
		noFile.setVisibility(recordDataList.size() == 0 ? View.VISIBLE
			: View.GONE);
		recodVideoListAdapter.notifyDataSetChanged();
		// Clearing first keeps markers from earlier loads from piling up on the map.
		mBaiduMap.clear();
		for (OverlayOptions options : overlayOptionsList) {
			mBaiduMap.addOverlay(options);
		}
		BMapUtil.fitPoints(locationList, mBaiduMap);
		// The loader holds this lock from before sending the message until wait releases it, so
		// this block can only enter once the loader is waiting and the notify cannot be lost.
		synchronized (data.lock) {
			data.lock.notify();
		}
	}

	/**
	 * An empty text shows no dialog.
	 */
	public void showProgress(Message msg) {
		String content = msg.obj.toString();
		if (!TextUtils.isEmpty(content)) {
			initProgressDialog(content, RecorderEventListActivity.this);
		}
	}

	/**
	 * One load request: the list source, whether to ask the device for fresh data first, and a
	 * private lock for the handshake with the UI thread.
	 */
	public class LoadData {
		public RecorderListType getType() {
			return type;
		}

		public void setType(RecorderListType type) {
			this.type = type;
		}

		public boolean isUpdateData() {
			return isUpdateData;
		}

		public void setUpdateData(boolean isUpdateData) {
			this.isUpdateData = isUpdateData;
		}

		private RecorderListType type;
		private Object lock = new Object();
		private boolean isUpdateData = false;
	}

	/**
	 * Single-slot queue: a new request overwrites one not yet taken, so only the latest source is
	 * loaded; curSelectData keeps the last requested type for the adapter and the delete paths.
	 */
	private LoadData loadData = null;
	private LoadData curSelectData = new LoadData();
	private Object loadDataLock = new Object();

	private void addTask(LoadData LoadData) {
		synchronized (loadDataLock) {
			loadData = LoadData;
			curSelectData = LoadData;
		}
	}

	private void addNewTask(RecorderListType eventType, boolean isUpdateData) {
		LoadData LoadData = new LoadData();
		LoadData.setType(eventType);
		LoadData.setUpdateData(isUpdateData);
		addTask(LoadData);
	}

	class LoadDataRunnable implements Runnable {
		@Override
		public void run() {
			while (isRunning) {
				LoadData curLoadData = null;
				// Takes and empties the slot under the same lock used by addTask, so each request
				// is loaded once.
				synchronized (loadDataLock) {
					curLoadData = loadData;
					loadData = null;
				}

				if (curLoadData != null) {
					// Set only by pull-to-refresh; startup and source switches read the manager's
					// current lists.
					if (curLoadData.isUpdateData) {
						// 异步请求数据
						TermDataManager.getInstance().updateVideoList(true);
					}

					updateVideoList(curLoadData);
					parserLocation(curLoadData);

					// The message is sent while holding the lock so the UI thread's notify comes
					// after this wait starts.
					synchronized (curLoadData.lock) {
						Message msg = myHandler.obtainMessage();
						msg.what = ASYN_LISTDATA_SUCCESS;
						msg.obj = curLoadData;
						msg.sendToTarget();
						try {
							// Waits at most 5000 ms, so a stalled UI thread delays the next load
							// by no more than that.
							curLoadData.lock.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						// Polls the slot every 100 ms while idle.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * TERM_EVENT reads the device list and PHONE_EVENT the phone list; any other type keeps the
	 * current list, which is still re-sorted and re-indexed.
	 */
	private void updateVideoList(LoadData curLoadData) {
		if (curLoadData.getType() == RecorderListType.TERM_EVENT) {
			this.recordDataList = userDataManager.getEventList(true);
		} else if (curLoadData.getType() == RecorderListType.PHONE_EVENT) {
			this.recordDataList = userDataManager.getEventList(false);
		}
		this.recordDataList = CollectionUtils
			.sortListByRecordData(recordDataList);
		// thumbnailList gets one null slot per record, and those slots are appended to
		// thumbnailLists.
		thumbnailList = new String[recordDataList.size()];
		String[] remoteFileList = new String[recordDataList.size()];
		for (int i = 0; i < recordDataList.size(); i++) {
			RecordData recordData = recordDataList.get(i);
			remoteFileList[i] = recordData.getPlayFilePath();
		}
		if (thumbnailList.length > 0) {
			thumbnailLists.addAll(Arrays.asList(thumbnailList));
		}
		int size = recordDataList.size();
		// Rebuilt on every load so download callbacks resolve against the current list; with
		// duplicate play paths the later index wins, and records without paths share the null key.
		recordMap = new HashMap<String, Integer>();
		for (int i = 0; i < size; i++) {
			String path = null;
			RecordData recordData = recordDataList.get(i);
			if (recordData.getPlayFilePath() != null
				|| recordData.getDownloadFilePath() != null) {
				path = recordData.getPlayFilePath();
				if (path == null) {
					path = recordData.getPlayFilePath();
				}
			}
			recordMap.put(path, i);
		}
	}

	/**
	 * Only a TERM_EVENT load rebuilds the marker and point lists; a phone load leaves them as they
	 * were.
	 */
	private void parserLocation(LoadData curLoadData) {
		if (curLoadData.getType() == RecorderListType.TERM_EVENT) {
			overlayOptionsList.clear();
			locationList.clear();
			MarkerOptions markerOptions = null;
			for (RecordData recordData : recordDataList) {
				String location = recordData.getPlayFilePath();
				if (!TextUtils.isEmpty(location)) {
					try {
						// Matches two decimals joined by a hyphen, each with an optional minus
						// sign and a required dot, for example "113.95-22.54" gives group 1
						// "113.95" as longitude and group 4 "22.54" as latitude.
						String regEx = "((-)?(\\d*\\.)\\d+)-((-)?(\\d*\\.)\\d+)";
						Pattern pattern = Pattern.compile(regEx);
						Matcher matcher = pattern.matcher(location);
						if (matcher.find()) {
							String longitude = matcher.group(1);
							String latitude = matcher.group(4);
							LatLng latLng = new LatLng(
								Double.parseDouble(latitude),
								Double.parseDouble(longitude));
							// Converted through BMapUtil from GPS coordinates before placement.
							latLng = BMapUtil.GPSToBaiduMapGPS(latLng);
							markerOptions = new MarkerOptions()
								.position(latLng)
								.icon(recordMarker)
								.draggable(true)
								.title(location);
							overlayOptionsList.add(markerOptions);
							locationList.add(latLng);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Entering multi-select clears earlier selections and puts every row into edit mode; it does
	 * nothing if the bar is already shown.
	 */
	private void showOperation() {
		if (operationLayout.getVisibility() != View.VISIBLE) {
			operationLayout.setVisibility(View.VISIBLE);
			operationLayout.setAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.slide_in_from_bottom));
			selectedList.clear();
			int size = recordDataList.size();
			for (int i = 0; i < size; i++) {
				recordDataList.get(i).setEditMode(true);
			}
			recodVideoListAdapter.notifyDataSetChanged();
			isCheckBoxMode = true;
		}
	}

	/**
	 * Leaving multi-select clears selections and restores the edit button label; it does nothing
	 * if the bar is already hidden.
	 */
	private void hideOperation() {
		if (operationLayout.getVisibility() != View.GONE) {
			operationLayout.setVisibility(View.GONE);
			operationLayout.setAnimation(AnimationUtils
				.loadAnimation(
					getApplicationContext(),
					R.anim.slide_out_to_bottom));
			selectedList.clear();
			setEidtMode(false);
			isCheckBoxMode = false;
			edit.setText(getResources().getString(R.string.edit));
		}
	}

	/**
	 * Bound by xUtils to these view ids; both map toggle views share one handler.
	 */
	@OnClick({ R.id.closed, R.id.edit, R.id.select_all, R.id.delete,
		R.id.path_layout, R.id.model, R.id.map_model })
	private void OnClick(View v) {
		switch (v.getId()) {
			case R.id.closed:
				finish();
				break;
			case R.id.edit:
				setEdit();
				break;
			case R.id.select_all:
				setAllSelected(true);
				break;
			case R.id.delete:
				deleteRecorder();
				break;
			case R.id.path_layout:
				setRecorderPath();
				break;
			case R.id.model:
			case R.id.map_model:
				setModel();
				break;
		}
	}

	private void setModel() {
		if (isMapModel) {
			isMapModel = false;
			showMapModel(false);
		} else {
			isMapModel = true;
			showMapModel(true);
		}
	}

	/**
	 * Switching views always leaves multi-select first; in map mode the list and the edit button
	 * are hidden.
	 */
	private void showMapModel(boolean isShown) {
		hideOperation();
		mapModelView
			.setImageResource(isShown ? R.drawable.icon_list_model
				: R.drawable.icon_map_model);
		mPullToRefreshListView.setVisibility(isShown ? View.GONE
			: View.VISIBLE);
		mapModelLayout.setVisibility(isShown ? View.VISIBLE
			: View.INVISIBLE);
		edit.setVisibility(!isShown ? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * With nothing selected a toast is shown and no dialog opens.
	 */
	private void deleteRecorder() {
		if (selectedList.size() == 0) {
			showToast(getResources().getString(R.string.select_record_empty));
		} else {
			AlertTool.warn(getApplicationContext(),
				getResources().getString(R.string.warning_hint),
				getResources().getString(R.string.ensure_delete),
				getResources().getString(R.string.ensure_hint),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAllSelectedRecorder();
					}
				}, getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						AlertTool.dismiss();
					}
				});
		}
	}

	/**
	 * On a worker thread the selected positions are sorted with CollectionUtils.sortList, each
	 * file is deleted in that order, and each list removal is posted to the UI thread, followed by
	 * a refresh.
	 */
	private void deleteAllSelectedRecorder() {
		new Thread(new Runnable() {
			public void run() {
				sendMessage(getResources().getString(R.string.deleting),
					SHOW_PROGRESS);
				selectedList = CollectionUtils.sortList(selectedList);
				for (final int position : selectedList) {
					doDeleteItemEvent(curSelectData.type,
						recordDataList.get(position).getPlayFilePath());
					myHandler.post(new Runnable() {
						public void run() {
							recordDataList.remove(position);
							thumbnailLists.remove(position);
						}
					});
					myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
				}
				selectedList.clear();
				myHandler.sendEmptyMessage(DISMISS_PROGRESS);
			}
		}).start();
	}

	/**
	 * Marks every row checked and records every index from 0 to size - 1; notifyDataSetInvalidated
	 * makes the list rebuild its rows.
	 */
	private void setAllSelected(boolean isAllSelected) {
		selectedList.clear();
		int listSnapDatas = recordDataList.size();
		for (int i = 0; i < listSnapDatas; i++) {
			recordDataList.get(i).setChecked(isAllSelected);
			selectedList.add(i);
		}
		if (recodVideoListAdapter != null) {
			recodVideoListAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Shows a drop-down of sources under the path label; picking one updates the label, shows the
	 * map toggle only for the device source and queues a load without a device update.
	 */
	private void setRecorderPath() {
		ListView listview = new ListView(this);
		SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext(),
			recorderList);
		listview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		listview.setBackgroundResource(R.color.main_background);
		listview.setSelector(R.drawable.selector_custom_view);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				recorderPath.setText(recorderList.get(position));
				mapModelView.setVisibility(position == 0 ? View.GONE
					: View.VISIBLE);
				recorderPathPop.dismiss();
				hideOperation();
				addNewTask(position == 0 ? RecorderListType.PHONE_EVENT : RecorderListType.TERM_EVENT, false);
			}
		});
		recorderPathPop = makePopupWindow(getApplicationContext(), listview);
		recorderPathPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
		recorderPathPop.showAsDropDown(recorderPath);
	}

	/**
	 * Toggles multi-select and switches the button text between edit and cancel.
	 */
	private void setEdit() {
		if (isCheckBoxMode) {
			edit.setText(getResources().getString(R.string.edit));
			hideOperation();
			setEidtMode(false);
		} else {
			edit.setText(getResources().getString(R.string.cancel));
			showOperation();
			setEidtMode(true);
		}
	}

	private void setEidtMode(boolean isEditMode) {
		if (recodVideoListAdapter != null) {
			recodVideoListAdapter.setEditMode(isEditMode);
		}
	}

	/**
	 * Usable from worker threads because the message is handled on the handler's thread.
	 */
	private void sendMessage(String content, int what) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = content;
		msg.sendToTarget();
	}

	private void doDeleteItemEvent(RecorderListType type,
		final String pathName) {
		// Keeps the text after the last slash, for example "/a/b/c.mp4" gives "c.mp4"; a path
		// without a slash is used whole.
		String videoName = pathName.substring(pathName.lastIndexOf("/") + 1,
			pathName.length());
		// Other list types delete nothing.
		if (type == RecorderListType.TERM_EVENT) {
			userDataManager.deleteVideo(videoName, true, true);
		} else if (type == RecorderListType.PHONE_EVENT) {
			userDataManager.deleteVideo(videoName, false, true);
		}
	}
	@Override
	public void started(String remoteFilePath) {
		if (recordDataList == null || recordMap == null
			|| isFinishing()) {
			return;
		}
		Integer location = recordMap.get(remoteFilePath);
		if (location == null) {
			return;
		}
		recordDataList.get(recordMap.get(remoteFilePath)).setDownloading(true);
		myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
	}

	@Override
	public void transferred(String remoteFilePath, int percent, int speed) {
		if (recordDataList == null || isFinishing() || recordMap == null
			|| !recordMap.containsKey(remoteFilePath)) {
			return;
		}
		Message msg = myHandler.obtainMessage();
		msg.what = REFRESH_LISTVIEW_PROGRESS;
		msg.obj = remoteFilePath;
		msg.arg1 = percent;
		msg.sendToTarget();
	}

	@Override
	public void completed(String remoteFilePath, boolean succeed,
		String localFilePath) {
		if (recordDataList == null || recordMap == null
			|| isFinishing() || !recordMap.containsKey(remoteFilePath)) {
			return;
		}
		recordDataList.get(recordMap.get(remoteFilePath)).setDownloading(false);
		recordDataList.get(recordMap.get(remoteFilePath)).setWaitForDownload(
			false);
		if (succeed) {
			recordDataList.get(recordMap.get(remoteFilePath)).setExistOnLocal(
				true);
		} else {
			recordDataList.get(recordMap.get(remoteFilePath)).setExistOnLocal(
				false);
		}
		Message msg = myHandler.obtainMessage();
		msg.what = REFRESH_LISTVIEW;
		msg.obj = succeed;
		msg.sendToTarget();
	}

	private PopupWindow makePopupWindow(Context context, ListView listView) {
		PopupWindow window = new PopupWindow(context);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.addView(listView);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		window.setContentView(linearLayout);
		// The popup is half the screen width, for example 1080 px gives 540 px.
		window.setWidth((ScreenUtils.getScreenWidth(getApplicationContext())) >> 1);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		return window;
	}

}
