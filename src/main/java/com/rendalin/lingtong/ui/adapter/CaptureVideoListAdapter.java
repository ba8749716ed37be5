/*
 * Binds a flat list of video snaps, one row each with a thumbnail, timestamp, location, checkbox
 * and action icons whose visibility depends on download state. Most row actions go to the Handler,
 * each with the row position in arg1: delete posts 1032, the checkbox posts 1033, share posts 1042
 * and cancel posts 1035. Tapping the thumbnail plays the file directly. progressList maps file
 * paths to the ProgressView of the row showing each one, so setProgress can update a download in
 * place. notifiy and setData clear that map and rerun arrangeFirstTag, which sets each item's day
 * tag. Edit mode controls whether checkboxes are visible.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.SnapData;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.view.NativeImageLoader;
import com.rendalin.lingtong.ui.view.ProgressView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CaptureVideoListAdapter extends BaseAdapter {

	private static final Point THUMBNAIL_SIZE = new Point(200, 200);
	private List<ExpandSnapData> mDataList;
	/**
	 * Path-to-ProgressView map, filled in getView and read by setProgress.
	 */
	private Map<String, ProgressView> progressList = new HashMap<String, ProgressView>();
	private Context context;
	private Handler myHandler;
	private boolean isEditMode = false;

	public CaptureVideoListAdapter(Context context, Handler myHandler, List<ExpandSnapData> mDataList) {
		this.mDataList = mDataList;
		this.context = context;
		this.myHandler = myHandler;
		// Tags are set at construction. The list is held by reference, so changes made to it later
		// need notifiy to retag.
		arrangeFirstTag();
	}

	/**
	 * Marks the first item of each run with the same day. lastDay starts at 0, and DAY_OF_YEAR is
	 * never 0, so a non-empty list always tags its first item. An empty list does nothing. The
	 * year is compared too, so the same calendar day in two different years starts a new day.
	 */
	private void arrangeFirstTag() {
		int lastDay = 0;
		for (ExpandSnapData snapData : mDataList) {
			// Each date is read in the device's default time zone, so day boundaries follow that
			// zone.
			Calendar curCalendar = Calendar.getInstance();
			curCalendar.setTime(snapData.getSnapData().getDate());
			// DAY_OF_YEAR is at most 366, below 1000, so the key stays distinct across years; day
			// 45 of year Y gives Y*1000+45.
			int curDay = curCalendar.get(Calendar.YEAR) * 1000 + curCalendar.get(Calendar.DAY_OF_YEAR);
			if (curDay != lastDay) {
				snapData.setShowTag(true);
				lastDay = curDay;
			} else {
				snapData.setShowTag(false);
			}
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_capture_grid, null);
			viewHolder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.main_checkbox);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.location = (TextView) convertView.findViewById(R.id.location);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
			viewHolder.progressView = (ProgressView) convertView.findViewById(R.id.main_progressview);
			viewHolder.play = (ImageView) convertView.findViewById(R.id.play_video);
			viewHolder.share = (ImageView) convertView.findViewById(R.id.share);
			viewHolder.cancel = (ImageView) convertView.findViewById(R.id.cancel);
			viewHolder.download = (ImageView) convertView.findViewById(R.id.download);
			viewHolder.shade = (TextView)convertView.findViewById(R.id.operation_shadow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Captured so the loader callback searches only this row. After recycling, the tag may
		// name another path and the stale bitmap is skipped.
		final View view1 = convertView;
		final int curPosition = position;
		final ExpandSnapData epSnapData = mDataList.get(curPosition);
		final SnapData snapData = epSnapData.getSnapData();
		// Formatted with the device's default locale, for example "2019/03/05 14:07".
		String time = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(snapData.getDate());
		viewHolder.date.setText(time);
		// The tag must be set before loading so the callback can find this view.
		viewHolder.headerImg.setTag(snapData.getThumbnailFilePath());
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(snapData.getThumbnailFilePath(), THUMBNAIL_SIZE,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) view1.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			viewHolder.headerImg.setImageBitmap(bitmap);
		} else {
			// A black image is set only when nothing is returned at once, so a recycled row never
			// keeps the previous thumbnail.
			viewHolder.headerImg.setImageResource(R.color.black);
		}
		// Uses the item's own edit flag, not this adapter's isEditMode field.
		viewHolder.headerImg.setEnabled(!epSnapData.isEditMode());
		viewHolder.headerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Plays the full file path, not the thumbnail path.
				CommonUtils.playVideo(context, snapData.getFilePath(), false);
			}
		});
		// INVISIBLE keeps the checkbox's space, so rows keep the same layout when edit mode
		// changes.
		viewHolder.checkBox.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
		// Set before setChecked below, so binding a recycled row whose check state differs posts
		// 1033 for this position.
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				Message msg = myHandler.obtainMessage();
				msg.what = 1033;
				msg.obj = isChecked;
				msg.arg1 = curPosition;
				msg.sendToTarget();
			}
		});
		viewHolder.checkBox.setChecked(epSnapData.isChecked());
		viewHolder.location.setText(snapData.getLocation());
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message msg = myHandler.obtainMessage();
				msg.what = 1032;
				msg.arg1 = curPosition;
				msg.sendToTarget();
			}
		});

		// Download state decides the icons: DOWNLOAD_FAIL shows download; DOWNLOADING shows
		// progress and cancel and hides play; WAIT_FOR_DOWNLOAD shows the wait icon and cancel;
		// EXIST_ON_LOCAL shows share.
		viewHolder.download.setVisibility(snapData.getSnapState() == SnapData.SnapState.DOWNLOAD_FAIL ? View.VISIBLE : View.GONE);
		viewHolder.progressView.setVisibility(snapData.getSnapState() == SnapData.SnapState.DOWNLOADING ? View.VISIBLE : View.GONE);
		viewHolder.progressView.setfMax(100);
		// Waiting items show the wait-for-download icon instead of the play icon.
		viewHolder.play.setImageResource(snapData.getSnapState() == SnapData.SnapState.WAIT_FOR_DOWNLOAD ? R.drawable.icon_wait_download
				: R.drawable.icon_play_video);
		viewHolder.play.setVisibility(snapData.getSnapState() == SnapData.SnapState.DOWNLOADING ? View.GONE : View.VISIBLE);
		viewHolder.share.setVisibility(snapData.getSnapState() == SnapData.SnapState.EXIST_ON_LOCAL ? View.VISIBLE : View.GONE);
		TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
		// A selected terminal that reports Wi-Fi hides share whatever the download state is.
		if (termInfo != null && termInfo.isWifi()) {
			viewHolder.share.setVisibility(View.GONE);
		}
		viewHolder.cancel.setVisibility(snapData.getSnapState() == SnapData.SnapState.WAIT_FOR_DOWNLOAD
				|| snapData.getSnapState() == SnapData.SnapState.DOWNLOADING ? View.VISIBLE : View.GONE);
		viewHolder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = myHandler.obtainMessage();
				msg.what = 1042;
				msg.arg1 = curPosition;
				// Sends the SnapData itself along with the position.
				msg.obj = snapData;
				msg.sendToTarget();
			}
		});
		viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = myHandler.obtainMessage();
				msg.what = 1035;
				msg.arg1 = curPosition;
				msg.sendToTarget();
			}
		});
		// Only non-local items are tracked. A path keeps the view most recently bound to it, and
		// a recycled view is dropped from the path it showed before.
		progressList.values().remove(viewHolder.progressView);
		if (snapData.getSnapState() != SnapData.SnapState.EXIST_ON_LOCAL) {
			progressList.put(snapData.getFilePath(), viewHolder.progressView);
		}
		// The shadow view is shown only on the last row.
		viewHolder.shade.setVisibility(position == mDataList.size() - 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Call this after changing the list in place: it retags days, drops every path mapping, and
	 * rebinds to rebuild them.
	 */
	public void notifiy() {
		arrangeFirstTag();
		progressList.clear();
		notifyDataSetChanged();
	}

	public void setData(List<ExpandSnapData> mDataList) {
		// setData uses the same steps as notifiy on a new list.
		this.mDataList = mDataList;
		progressList.clear();
		arrangeFirstTag();
		notifyDataSetChanged();
	}

	public void setProgress(String progressTag, int percent) {
		try {
			// Unknown paths are ignored, and exceptions are printed rather than rethrown.
			if (progressList.containsKey(progressTag)) {
				progressList.get(progressTag).setProgress(percent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void chearProgressList(String filePath) {
		// A null or empty path is ignored.
		if (!TextUtils.isEmpty(filePath) && progressList.containsKey(filePath)) {
			progressList.remove(filePath);
		}
	}

	public class ViewHolder {
		private ImageView headerImg;
		private CheckBox checkBox;
		private TextView date, location;
		private ImageView delete;
		private ProgressView progressView;
		private ImageView play, share, cancel, download;
		private TextView shade;
	}

	/**
	 * Rebinds so every checkbox's visibility changes at once.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return isEditMode;
	}
}
