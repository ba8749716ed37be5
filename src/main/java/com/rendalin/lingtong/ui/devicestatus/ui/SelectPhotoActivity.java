/*
 * Lets the user tick up to maxLeftCount local images from a three-column grid and return them to
 * the caller. A worker thread queries the MediaStore images table into params. It then posts a
 * success or failure message through ScanHandler, and only on success is the grid adapter built.
 * Ticks are tracked in selectingParams and drive the counter text. A round trip to PreviewActivity
 * can replace that selection. The "add" button sends the selection back as the "data" extra.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.GalleryAdapter;
import com.rendalin.lingtong.ui.devicestatus.adapter.MaintenanceAdapter;
import com.rendalin.lingtong.ui.devicestatus.entity.ChooseImage;
import com.rendalin.lingtong.ui.util.SizeUtils;
import com.rendalin.lingtong.ui.view.GridItemDecoration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

@ContentView(R.layout.activity_gallery)
public class SelectPhotoActivity extends TitleViewActivity implements
		View.OnClickListener, MaintenanceAdapter.OnItemClickListener,
		GalleryAdapter.OnItemCblickListener {

	@ViewInject(R.id.rv_gallery)
	private RecyclerView rv_gallery;
	private RelativeLayout rl_bottom;

	private static final String TAG = "photoActivity";
	private GalleryAdapter adapter;
	/**
	 * Current ticked images, in tick order; sent back by send and to PreviewActivity.
	 */
	private ArrayList<ChooseImage> selectingParams;
	private ScanHandler handler;
	private static final int MSG_FAILED = 0;
	private static final int MSG_SUCCESS = 1;

	private TextView tv_preview;

	/**
	 * Every image found by the scan. The worker thread fills it before the adapter exists, and the
	 * adapter is only created after the scan's message arrives.
	 */
	private ArrayList<ChooseImage> params;
	public static final int REQUEST_PHONE = 299;
	/**
	 * Upper limit on ticks, replaced by the "maxLeftCount" extra when the caller gives one.
	 */
	private int maxLeftCount = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		initTitleBar();
		initView();
		initData();
	}

	private void initTitleBar() {
		// 初始化导航栏
		initTitleView();
		// 初始化后退键
		initLeftBackView(null);
		// The "add" button stays hidden until at least one image is ticked; setText toggles it.
		setRightViewVisible(false);
		setCenterViewContent(getResources().getString(
				R.string.select_image));
		initRightView(getResources().getString(
				R.string.add));
		setRightViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void initView() {
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_preview = (TextView) findViewById(R.id.tv_preview);
		tv_preview.setOnClickListener(this);
		tv_preview.setText("预览");
		tv_preview.setEnabled(false);

		rv_gallery.setLayoutManager(new GridLayoutManager(this, 3));
	}

	private void initData() {
		params = new ArrayList<ChooseImage>();
		selectingParams = new ArrayList<ChooseImage>();// 保存选中状态
		WeakReference<SelectPhotoActivity> reference = new WeakReference<SelectPhotoActivity>(
				this);
		handler = new ScanHandler(reference);
		maxLeftCount = getIntent().getIntExtra("maxLeftCount", maxLeftCount);
		// The scan runs off the calling thread; the grid only appears once ScanHandler delivers
		// MSG_SUCCESS.
		new Thread(new ScanRunnable()).start();
	}
	private void initGallery() {
		rv_gallery.setLayoutManager(new GridLayoutManager(this, 3));
		rv_gallery.setItemAnimator(new DefaultItemAnimator());
		int px = SizeUtils.dp2px(this, 3);
		rv_gallery.addItemDecoration(new GridItemDecoration(px));

		adapter = new GalleryAdapter(this, params);
		adapter.setOnItemClickListener(this);
		adapter.setOnItemCblickListener(this);

		rv_gallery.setAdapter(adapter);

	}

	@Override
	public void onItemClick(int position, int viewType, ChooseImage param) {
	}

	@Override
	public void onItemCbClick(int position, ChooseImage param, CheckBox cb) {
		// Adds first and then checks the limit. For example, with a limit of 4, a fifth tick makes
		// the size 5. It is then removed by path, the box is unticked again, and the counter is
		// left unchanged.
		if (cb.isChecked()) {
			selectingParams.add(param);
			if (selectingParams.size() > maxLeftCount) {
				removeParam(param);
				cb.toggle();
				Toast.makeText(SelectPhotoActivity.this, "最多只允许上传4张图片",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			removeParam(param);
		}
		setText();
	}

	/**
	 * Compares by path, so every entry with the same file path is removed, not just the same
	 * object.
	 */
	private void removeParam(ChooseImage param) {
		Iterator<ChooseImage> iterator = selectingParams.iterator();
		while (iterator.hasNext()) {
			if (param.getPath().equals(iterator.next().getPath()))
				iterator.remove();
		}
	}

	private void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_FAILED:
			Toast.makeText(SelectPhotoActivity.this, "获取本地图片失败!",
					Toast.LENGTH_SHORT).show();
			break;
		case MSG_SUCCESS:
			initGallery();
			break;
		}
	}

	@OnClick(R.id.iv_back)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_preview:
			preview();
			break;
		default:
			finish();
		}
	}

	private void send() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("data", selectingParams);
		// An empty selection still returns the intent, but with RESULT_CANCELED.
		if (selectingParams.size() == 0)
			setResult(RESULT_CANCELED, intent);
		else
			setResult(RESULT_OK, intent);
		finish();
	}

	private void preview() {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putParcelableArrayListExtra("select", selectingParams);
		intent.putExtra("initPosition", 0);
		startActivityForResult(intent, REQUEST_PHONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_PHONE:
				// Only an OK result from the preview replaces the selection; the grid's checkboxes
				// are reset to match the returned list.
				ArrayList<ChooseImage> params = data
						.getParcelableArrayListExtra("data");
				adapter.setCbSelected(params);
				selectingParams.clear();
				selectingParams.addAll(params);
				setText();

				break;
			}
			break;
		}
	}

	private static class ScanHandler extends Handler {

		/**
		 * Weak, so a scan finishing after the screen is gone delivers nothing.
		 */
		private WeakReference<SelectPhotoActivity> reference = null;

		public ScanHandler(WeakReference<SelectPhotoActivity> reference) {
			this.reference = reference;
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				SelectPhotoActivity object = reference.get();
				if (object != null) {
					object.handleMessage(msg);
				}
			}
		}
	}

	class ScanRunnable implements Runnable {

		@Override
		public void run() {
			query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "date_modified",
					"_data");
			Message msg = handler.obtainMessage();
			// An empty result, from a null cursor or no usable files, counts as failure, and the
			// grid is never built.
			if (params.size() <= 0)
				msg.what = MSG_FAILED;
			else
				msg.what = MSG_SUCCESS;
			msg.sendToTarget();
		}

		private void query(Uri uri, String sortOrder, String columnName) {
			// Asks for all columns, sorted by modification date in SQL's default ascending order;
			// the path comes from the "_data" column.
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					sortOrder);

			if (cursor == null) {
				Log.e(TAG, uri.getPath() + "------cursor为null");
			} else {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(columnName));
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						// Skips empty paths and files that are missing or zero bytes long.
						if (file.exists() && file.length() != 0) {
							Log.d(TAG, path);
							ChooseImage param = new ChooseImage();
							// Type 1 marks a video entry and makes sure it has a thumbnail; every
							// other entry gets type 2.
							if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
								handleVideoThumbnail(path);
								param.setType(1);
							} else {
								param.setType(2);
							}
							param.setPath(path);
							params.add(param);

						}
					}
				}
				// The cursor is closed only when the whole loop finishes without throwing.
				cursor.close();
			}
		}
	}

	private boolean checkSDcardValid() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, " sd卡不可用！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private boolean createDir() {
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/demo/Camera/");
		Log.d(TAG, "文件夹路径：" + dir.getAbsolutePath());
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				Log.e(TAG, "创建文件夹失败！");
				return false;
			}
		}
		return true;
	}

	/**
	 * Does nothing if storage is not mounted, the folder cannot be made, or no thumbnail can be
	 * decoded. Otherwise it writes a full-quality JPEG beside the video, named by swapping ".mp4"
	 * for ".jpg".
	 */
	private void saveThumbnail(final String videoPath) {
		if (!checkSDcardValid() || !createDir())
			return;
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.MINI_KIND);
		if (null == thumbnail) {
			Log.e(TAG, "要保存的缩略图为空！");
			return;
		}
		String picPath = videoPath.replace(".mp4", ".jpg");
		File f = new File(picPath);
		try {
			FileOutputStream out = new FileOutputStream(f);
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			Log.d(TAG, "保存缩略图成功！");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void handleVideoThumbnail(String path) {
		// Takes everything from the first dot onward as the suffix. For example, "/x/clip.mp4"
		// yields ".mp4", giving "/x/clip.jpg".
		String suffix = path.substring(path.indexOf("."));
		String thumbnailPath = path.replace(suffix, ".jpg");
		File file = new File(thumbnailPath);
		if (!file.exists())
			saveThumbnail(path);
	}

	private void setText() {
		// For example, 2 ticked with a limit of 4 gives "添加(2/4)" and "预览(2)". At zero, both drop
		// the count, and the bottom bar, the add button and the preview are all hidden or
		// disabled.
		String text_send = "添加(" + selectingParams.size() + "/" + maxLeftCount
				+ ")";
		String text_preview = "预览(" + selectingParams.size() + ")";
		if (selectingParams.size() == 0) {
			rl_bottom.setVisibility(View.GONE);
			text_send = "添加";
			text_preview = "预览";
			setRightViewVisible(false);
			tv_preview.setEnabled(false);
		} else {
			rl_bottom.setVisibility(View.VISIBLE);
			setRightViewVisible(true);
			tv_preview.setEnabled(true);
		}
		initRightView(text_send);
		tv_preview.setText(text_preview);
	}

}
