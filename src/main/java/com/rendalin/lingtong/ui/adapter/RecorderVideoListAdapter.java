/*
 * Binds a list of recordings to ListView rows that show time, thumbnail, resolved address and
 * download state, and forwards row taps to the parent Handler as messages carrying the row
 * position. The adapter also listens to the list's scrolling: when scrolling stops, or on the
 * first scroll callback after setData, it asks TermDataManager for the thumbnail and GPS files of
 * the visible rows. Those results end up as LOAD_NATIVE_IMAGE messages on myHandler, which fills
 * in the address from the database or by reverse geocoding, and then loads the thumbnail. Rows are
 * found later through view tags built from the recording's file name plus "image" or "text", so a
 * late result only reaches a row still showing that recording. localThumbnaiList and localGPSList
 * cache results by name and are cleared in setData.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torneto.service.database.AddressEntitiy;
import com.torneto.service.service.Service;
import com.torneto.service.service.termdata.DownloadVideoDescListener;
import com.torneto.service.service.termdata.DownloadVideoDescResult;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.TermDataManager;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.TrackGeoEntity;
import com.rendalin.lingtong.ui.fragmentmanager.RecorderListType;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.util.map.XMLParser;
import com.rendalin.lingtong.ui.view.NativeImageLoader;
import com.rendalin.lingtong.ui.view.ProgressView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor makes this adapter the ListView's scroll listener, replacing any listener set on
 * it before.
 */
public class RecorderVideoListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {
	private List<RecordData> mDataList;
	/**
	 * Decides whether the download button may appear: only TERM_RECORD and TERM_EVENT lists can
	 * show it.
	 */
	private RecorderListType listType;
	private Context context;
	private ListView mListView;
	private Point mPoint = new Point(200, 200);// 用来封装ImageView的宽和高的对象
	private boolean isEditMode = false;
	/**
	 * Set by setData and cleared by the first onScroll that sees visible rows and a non-empty
	 * list, so the initial fetch runs without waiting for the user to scroll.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Kept from onScroll because onScrollStateChanged gets no positions; notifyDataSetChanged also
	 * uses it to restore the scroll position.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Maps a getFileName result to a local thumbnail path; puts are guarded by containsKey, so the
	 * first path reported for a name is kept.
	 */
	private Map<String, String> localThumbnaiList = new HashMap<String, String>();
	/**
	 * Keyed by getFileName result plus "text", which is the same string as the location TextView's
	 * tag, and holds the resolved address.
	 */
	private Map<String, String> localGPSList = new HashMap<String, String>();
	/**
	 * When true, event rows get a hidden, disabled checkbox while other rows follow edit mode.
	 */
	private boolean isMixedData = false;
	/**
	 * Receives row actions as messages with the row position in arg1.
	 */
	private Handler parentHandler;

	public RecorderVideoListAdapter(Context context, Handler handler,
			List<RecordData> list, ListView listView, RecorderListType type) {
		this.mListView = listView;
		this.mDataList = list;
		this.context = context;
		this.parentHandler = handler;
		this.listType = type;
		this.mListView.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an object, not the RecordData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Reselects the first row seen by onScroll before rebinding, so refreshes such as
		// setEditMode keep the list where it was.
		mListView.setSelection(mFirstVisibleItem);
		super.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_video_record_list, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.img_photo);
			viewHolder.dateTime = (TextView) convertView
					.findViewById(R.id.tv_datetime);
			viewHolder.location = (TextView) convertView
					.findViewById(R.id.tv_location);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.img_select_checkBox);
			viewHolder.delete = (ImageView) convertView
					.findViewById(R.id.img_delete_capture);
			viewHolder.eventMark = (ImageView) convertView.findViewById(R.id.iv_event);
			viewHolder.download = (ImageView) convertView
					.findViewById(R.id.img_delete_download);
			viewHolder.progressView=(ProgressView)convertView.findViewById(R.id.progress_download);
			viewHolder.waiting = (ImageView) convertView
					.findViewById(R.id.iv_waiting);
			viewHolder.complete=(ImageView)convertView.findViewById(R.id.img_delete_complete);
			viewHolder.line3 = convertView.findViewById(R.id.line3);
			viewHolder.shadow = (TextView) convertView.findViewById(R.id.operation_shadow);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final RecordData recordData = mDataList.get(position);
		if (isMixedData) {
			viewHolder.checkBox.setVisibility(isEditMode && !recordData.isEvent() ? View.VISIBLE
					: View.GONE);
		} else {
			viewHolder.checkBox
					.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		}
		
		if (isMixedData) {
			viewHolder.checkBox.setEnabled(!recordData.isEvent());
		}
		
		// The listener is attached before setChecked below, so if binding flips the state of a
		// reused checkbox, a message is also posted for this position.
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						Message msg = parentHandler.obtainMessage();
						msg.what = 1033;
						msg.obj = isChecked;
						msg.arg1 = position;
						msg.sendToTarget();
					}
				});
		
		if (isMixedData) {
			if(!recordData.isEvent()) {
				viewHolder.checkBox.setChecked(recordData.isChecked());
			}
		} else {
			viewHolder.checkBox.setChecked(recordData.isChecked());
		}
		
		viewHolder.delete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = parentHandler.obtainMessage();
				msg.what = 1032;
				msg.arg1 = position;
				msg.sendToTarget();
			}
		});
		
		// The button shows only for a remote record that is not waiting, downloading or already
		// stored locally. For example, remote with isExistOnLocal true gives GONE. Phone lists
		// always hide it.
		if (listType == RecorderListType.TERM_RECORD
				|| listType == RecorderListType.TERM_EVENT) {
			viewHolder.download
					.setVisibility(recordData.isRemote() ? ((recordData
							.isWaitForDownload() || recordData.isDownloading() || recordData
							.isExistOnLocal()) ? View.GONE : View.VISIBLE)
							: View.GONE);
		} else if (listType == RecorderListType.PHONE_RECORD
				|| listType == RecorderListType.PHONE_EVENT) {
			viewHolder.download.setVisibility(View.GONE);
		}
		
		// Once the file exists locally, the click listener is removed instead of posting message
		// 1034.
		viewHolder.download
				.setOnClickListener(recordData.isExistOnLocal() ? null
						: new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Message msg = parentHandler.obtainMessage();
								msg.what = 1034;
								msg.arg1 = position;
								msg.sendToTarget();
							}
						});
		
		// Only hours and minutes are shown, formatted in the default locale.
		String time = new SimpleDateFormat("HH:mm", Locale.getDefault())
				.format(recordData.getDate());
		viewHolder.dateTime.setText(time);
		String positionRecordName = getFileName(recordData.getPlayFilePath());
		// A reused row view gets the tag of its new recording, so loadImage cannot put a late
		// bitmap for the old recording into it.
		viewHolder.img.setTag(positionRecordName+"image");
		// Only a cached thumbnail is shown here, from the memory cache. Otherwise the image is
		// cleared so a reused row does not keep the previous picture until the scroll fetch
		// delivers one.
		if (localThumbnaiList.containsKey(positionRecordName)) {
			String localThumbnailPath = localThumbnaiList.get(positionRecordName);
			Bitmap bitmap = NativeImageLoader.getInstance().loadMemoryImage(
					localThumbnailPath, mPoint);
			viewHolder.img.setImageBitmap(bitmap);
		} else {
			viewHolder.img.setImageBitmap(null);
		}
		// Disabling the image blocks playback taps while the file is downloading or queued.
		viewHolder.img.setEnabled(!recordData.isDownloading() && !recordData.isWaitForDownload());
		viewHolder.location.setTag(positionRecordName + "text");
		// Without a cached address, the parse-error string stays as a placeholder until myHandler
		// or the geocoder fills it in.
		if (localGPSList.containsKey(positionRecordName + "text")) {
			String localGPSName = localGPSList.get(positionRecordName + "text");
			viewHolder.location.setText(localGPSName);
		} else {
			viewHolder.location.setText(context.getResources().getString(R.string.parse_address_error));
		}
		
		viewHolder.img
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.playVideo(context,
								recordData.getPlayFilePath(),
								recordData.isRemote());
					}
				});
		
		viewHolder.waiting.setImageResource(recordData.isWaitForDownload() ? R.drawable.icon_wait_download: R.drawable.icon_play_video);
		viewHolder.waiting.setVisibility(recordData.isDownloading() ? View.GONE : View.VISIBLE);
		// Local records always show the completion mark; remote ones show it only once they exist
		// locally.
		viewHolder.complete.setVisibility(recordData.isRemote() ? (recordData.isExistOnLocal() ? View.VISIBLE:View.GONE)  : View.VISIBLE);
		viewHolder.progressView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message msg = parentHandler.obtainMessage();
				msg.what = 1035;
				msg.arg1 = position;
				msg.sendToTarget();
			}
		});
		// Progress is reset to 0 of 100 on every bind, so a rebound row shows zero until the next
		// setProgress call. The download-path tag is how setProgress finds this view.
		viewHolder.progressView.setVisibility(recordData.isDownloading() || recordData.isWaitForDownload() ? View.VISIBLE : View.GONE);
		viewHolder.progressView.setfMax(100);
		viewHolder.progressView.setProgress(0);
		viewHolder.progressView.setTag(recordData.getDownloadFilePath());
		
		// The shadow appears only under the last row, and the divider is hidden only on the first.
		viewHolder.shadow.setVisibility(position == mDataList.size() - 1 ? View.VISIBLE : View.GONE);
		viewHolder.line3.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		
		return convertView;
	}

	/**
	 * Updates only a ProgressView currently attached to the list; a row scrolled off screen is
	 * skipped. Any exception during lookup or update is ignored.
	 */
	public void setProgress(String progressTag, int percent) {
		try {
			ProgressView view = (ProgressView) mListView.findViewWithTag(progressTag);
			if (view != null) {
				view.setProgress(percent);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Does not refresh the list, so the caller must call notifyDataSetChanged. The caches are
	 * cleared because their keys came from the old list, and isFirstEnter makes the next onScroll
	 * with visible rows start a fetch.
	 */
	public void setData(List<RecordData> list, RecorderListType type, boolean isMixedData) {
		isFirstEnter = true;
		this.mDataList = list;
		this.listType = type;
		localThumbnaiList.clear();
		localGPSList.clear();
		this.isMixedData = isMixedData;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetching happens only once scrolling comes to rest; touch scrolling or flinging cancels
		// pending description downloads, so rows passed over quickly do not queue work.
		if (scrollState == SCROLL_STATE_IDLE) {
			downloadEventThumAndPath(view, mFirstVisibleItem, mVisibleItemCount);
		} else {
			TermDataManager.getInstance().cancelDownloadVideoDesc(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 仅在第一次适配器数据加载完成时进行更新,
		if (isFirstEnter && visibleItemCount > 0) {
			if (mDataList != null && mDataList.size() > 0) {
				downloadEventThumAndPath(view, firstVisibleItem,
						visibleItemCount);
				isFirstEnter = false;
			}
		}
	}
	
	/**
	 * A non-null result from downloadVideoDesc is handled at once. Every record visited also
	 * passes a downloadVideoListener, whose notifyResult posts the same message with the paths it
	 * is given.
	 */
	private void downloadEventThumAndPath(AbsListView view,int firstVisibleItem,int visibleItemCount) {
		// Walks visible rows using a 1-based index and reads item i - 1. With firstVisibleItem 3
		// and visibleItemCount 4, i runs 4 to 7 and fetches items 3, 4, 5 and 6. The bound i < size +
		// 1 keeps i - 1 inside the list.
		for (int i = firstVisibleItem + 1; i < firstVisibleItem
				+ visibleItemCount + 1 && i < mDataList.size() + 1; i++) {
			RecordData data = mDataList.get(i - 1);
			String playFilePath = data.getPlayFilePath();
			DownloadVideoDescResult result = TermDataManager
					.getInstance()
					.downloadVideoDesc(
							playFilePath,
							data.isEvent(),
							new downloadVideoListener(playFilePath));
			// 缩略图与地址都已经本地存在，则发送消息给Adapter显示
			if (result != null) {
				String positionRecordName = getFileName(playFilePath);
				if (result.getLocalThumbnailPath() != null) {
					if (!localThumbnaiList.containsKey(positionRecordName)) {
						localThumbnaiList.put(positionRecordName,
								result.getLocalThumbnailPath());
					}
					Bitmap retBitmap = NativeImageLoader.getInstance()
							.loadNativeImage(
									result.getLocalThumbnailPath(), mPoint, new LoadImage());
					// A bitmap returned right away is applied here; one delivered later reaches
					// the row through LoadImage.
					if(retBitmap != null) {
						loadImage(retBitmap, result.getLocalThumbnailPath());
					}
				}
				
				// Posted even when the thumbnail path is null, so the address is still resolved;
				// the handler asks for the thumbnail again.
				Message msg = myHandler.obtainMessage();
				EventInfo info = new EventInfo();
				info.setLocalThumbPath(result.getLocalThumbnailPath());
				info.setPosRecordName(positionRecordName);
				info.setPlayFilePath(playFilePath);
				info.setLocalGPSPath(result.getLocalGPSPath());
				msg.what = LOAD_NATIVE_IMAGE;
				msg.obj = info;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Keeps the play path because notifyResult receives only the local paths. It posts to
	 * myHandler, which is tied to the Looper of the thread that created the adapter, so view
	 * updates happen there.
	 */
	class downloadVideoListener implements DownloadVideoDescListener {
		private String playFilePath;

		public downloadVideoListener(String playFilePath) {
			this.playFilePath = playFilePath;
		}

		@Override
		public void notifyResult(String localThumbnailPath, String localGPSPath) {
			Message msg = myHandler.obtainMessage();
			String positionRecordName = getFileName(playFilePath);
			if (!localThumbnaiList.containsKey(positionRecordName)) {
				localThumbnaiList.put(positionRecordName, localThumbnailPath);
			}
			EventInfo info = new EventInfo();
			info.setLocalThumbPath(localThumbnailPath);
			info.setPosRecordName(positionRecordName);
			info.setPlayFilePath(playFilePath);
			info.setLocalGPSPath(localGPSPath);
			msg.what = LOAD_NATIVE_IMAGE;
			msg.obj = info;
			msg.sendToTarget();
		}
	}

	/**
	 * Passes the loaded bitmap to loadImage, which finds the row by the bitmap path's file name.
	 */
	class LoadImage implements NativeImageLoader.NativeImageCallBack {

		@Override
		public void onImageLoader(Bitmap bitmap, String path) {
			loadImage(bitmap, path);
		}

	}
	
	private final int LOAD_NATIVE_IMAGE = 1000;
	@SuppressLint("HandlerLeak") 
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_NATIVE_IMAGE:
				EventInfo info = (EventInfo) msg.obj;
				TextView location = (TextView) mListView.findViewWithTag(info.getPosRecordName() + "text");
				AddressEntitiy addressEntitiy = Service.getInstance().queryRecordAddressByPath(info.getPlayFilePath());
				if (location != null) {
					if (addressEntitiy == null || addressEntitiy.getAddressContent() == null) {
						parserGPS(info.getLocalGPSPath(), location, info.getPlayFilePath());
					} else if(!TextUtils.isEmpty((addressEntitiy.getAddressContent())))  {
						location.setText(addressEntitiy.getAddressContent());
						if(!localGPSList.containsKey(info.getPosRecordName() + "text")) {
							localGPSList.put(info.getPosRecordName() + "text", addressEntitiy.getAddressContent());
						}
					}
				}
				
				NativeImageLoader.getInstance().loadNativeImage(info.getLocalThumbPath(), mPoint, new LoadImage());
				break;
			}
		};
	};
	
	/**
	 * One listener and one GeoCoder are made per request. The TextView's tag is saved when the
	 * request is made, so the text is written only if the view still shows the same recording when
	 * the result arrives. The GeoCoder is destroyed in finally on every path, including errors.
	 */
	class GeoCodeResultListener implements OnGetGeoCoderResultListener {
		private TextView location;
		private String path;
		private	GeoCoder mSearch;
		private String key;
		public GeoCodeResultListener(TextView location,String path,	GeoCoder mSearch) {
			this.location = location;
			this.path = path;
			this.mSearch = mSearch;
			this.key = location.getTag().toString();
		}
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			try {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}
				ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
				// The parts are joined with no separators. An empty result shows the error string
				// but is still cached and stored, so myHandler will not geocode that path again.
				String address = add.province + add.city + add.district + add.street + add.streetNumber;
				if (location != null) {
					if (key.equals(location.getTag())) {
						location.setText(TextUtils.isEmpty(address)?context.getResources()
								.getString(R.string.parse_address_error):address);
					}
					// The TextView tag taken when the request was made is the cache key. The
					// address is written to the database only the first time a key is seen.
					if(!localGPSList.containsKey(key)) {
						localGPSList.put(key, address);
						// 地址入库
						AddressEntitiy addressEntity = new AddressEntitiy();
						addressEntity.setAddressPath(path);
						addressEntity.setAddressContent(address);
						Service.getInstance().insertRecorderAddress(addressEntity);
					}
				}
			} finally {
				mSearch.destroy();
			}
		}
	}
	
	/**
	 * Uses only the first point of the track file. If the GPS path is empty, the file has no
	 * points, or the coordinate conversion returns null, no request is made and the placeholder
	 * stays.
	 */
	private void parserGPS(String localGPSPath,TextView location,String playFilePath) {
		TrackGeoEntity trackGeoEntity = null;
		if (!TextUtils.isEmpty(localGPSPath)) {
			List<TrackGeoEntity> dataList = XMLParser.parserTrackXMLFile(
					context, localGPSPath);
			if (dataList != null && dataList.size() > 0) {
				trackGeoEntity = dataList.get(0);
			}
		}
		if (trackGeoEntity != null) {
			LatLng latLng = new LatLng(trackGeoEntity.getLatitude(),
					trackGeoEntity.getLongitude());
			// Track coordinates are converted to the map SDK's coordinate system before the
			// reverse geocode.
			latLng = BMapUtil.GPSToBaiduMapGPS(latLng);
			if (latLng != null) { 
				GeoCoder mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(new GeoCodeResultListener(location,playFilePath,mSearch));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latLng));
			}
		}
	}
	
	/**
	 * Tags are built from play file names, so this finds a row only when the thumbnail file has
	 * the same base name as its play file.
	 */
	private void loadImage(Bitmap bitmap, String path) {
		String positionRecordName = getFileName(path);
		ImageView mImageView = (ImageView) mListView.findViewWithTag(positionRecordName + "image");
		if(mImageView != null && bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Removes the directory and extension: "/a/b/clip01.mp4" gives "clip01". A path without a
	 * slash or without a dot is returned whole.
	 */
	private String getFileName(String filePath) {
		int begIndex = filePath.lastIndexOf('/');
		int endIndex = filePath.lastIndexOf('.');
		return (begIndex!=-1&&endIndex!=-1)?filePath.substring(begIndex+1, endIndex):filePath;
	}

	/**
	 * Refreshing rebinds rows so checkbox visibility follows the new mode.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Carries a fetch result from downloadEventThumAndPath or notifyResult to myHandler as the
	 * message object.
	 */
	private class EventInfo {
		private String posRecordName;
		private String playFilePath;
		private String localGPSPath;
		private String localThumbPath;
		
		public String getLocalThumbPath() {
			return localThumbPath;
		}

		public void setLocalThumbPath(String localThumbPath) {
			this.localThumbPath = localThumbPath;
		}

		public String getPosRecordName() {
			return posRecordName;
		}

		public void setPosRecordName(String posRecordName) {
			this.posRecordName = posRecordName;
		}

		public String getPlayFilePath() {
			return playFilePath;
		}

		public void setPlayFilePath(String playFilePath) {
			this.playFilePath = playFilePath;
		}

		public String getLocalGPSPath() {
			return localGPSPath;
		}

		public void setLocalGPSPath(String localGPSPath) {
			this.localGPSPath = localGPSPath;
		}
	}

	/**
	 * Made once per inflated row and kept as the row's tag, so reused rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public ImageView img;
		public TextView dateTime;
		public TextView location;
		public CheckBox checkBox;
		private ImageView eventMark;
		private ImageView delete;
		private ImageView download;
		private ProgressView progressView;
		private ImageView waiting;
		private ImageView complete;
		private View line3;
		private TextView shadow;
	}
}
