/*
 * Shows a swipeable full-screen pager of snapshot images passed in the intent, with a
 * "current/total" counter and share and delete actions. Each page is a PhotoView loaded by Picasso
 * and tagged with a PagerData that records whether the page is alive. Deleting removes the
 * snapshot through TermDataManager and from the adapter's list, then refreshes the pager. Back,
 * the back key and deleting the last image all return RESULT_OK with the isDeleteImageOperate
 * flag. Share failures are posted to a handler that shows a toast.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.share.ShareManager;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ChineseUrlEncodingUtils;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.HackyViewPager;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import uk.co.senab.photoview.PhotoView;

@ContentView(R.layout.activity_photo_gallery)
public class PhotoGalleryActivity extends BaseActivity {

	/**
	 * The message what code used to route share failures through myHandler.
	 */
	private static final int ShareError = 10000;

	@ViewInject(R.id.viewpager_start)
    private HackyViewPager viewPager;
	private GuidePageAdapter viewPagerAdapter;
    
    @ViewInject(R.id.txt_photo_num)
    private TextView txtPhotoNum;

    @ViewInject(R.id.bt_img_photo_share)
    private ImageView photoShareImg;
    
    @ViewInject(R.id.img_operation)
    private LinearLayout operation;

    /**
     * Becomes true once any delete is confirmed and is put into the result on every exit path.
     */
    private boolean isDeleteImageOperate = false;
	
	/**
	 * The tag on each page's PhotoView: instantiateItem marks it alive, and destroyItem marks it
	 * dead while holding aliveLock.
	 */
	class PagerData {
		
		private boolean alive = false; 
		private SnapData snapData = null;
		
		/**
		 * lockAlive and unlockAlive must always be called as a pair around any access to alive.
		 */
		private ReentrantLock aliveLock = new ReentrantLock();
		
		public void setAlive(boolean alive) {
			this.alive = alive;
		}
		
		public boolean isAlive() {
			return this.alive;
		}
		
		public void setSnapData(SnapData snapData) {
			this.snapData = snapData;
		}
		
		public SnapData getSnapData() {
			return snapData;
		}
		
		public void lockAlive() {
			this.aliveLock.lock();
		}
		
		public void unlockAlive() {
			this.aliveLock.unlock();
		}
		
	};
	
	/**
	 * 页面滚动处理类
	 */
	class GuidePageChangeListener implements OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int pageIndex) {
			// The counter is 1-based, e.g. pageIndex 2 of 5 shows "3/5".
			txtPhotoNum.setText((pageIndex + 1) + "/" + viewPagerAdapter.getCount());
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	}

	class GuidePageAdapter extends PagerAdapter {
		private List<SnapData> snapDataList = null;

		public GuidePageAdapter(List<SnapData> imageList) {
			snapDataList = imageList;
		}

		public int getCount() {
			// The count comes from the same list that getSnapDataList exposes and removePager
			// shrinks, so it drops right after a delete.
			return snapDataList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild every page on
			// notifyDataSetChanged, so pages past a deleted one reload with their shifted data.
			return POSITION_NONE;
		}

		public void destroyItem(View container, int position, Object object) {
			Logger.log("destroy item[%d]", position);
			if (object instanceof PhotoView) {
				PhotoView imageView = (PhotoView) object;
				
				// Every page built by instantiateItem carries a PagerData tag, so the cast holds
				// for the pages this adapter created.
				PagerData pagerData = (PagerData) imageView.getTag();
				pagerData.lockAlive();
				pagerData.setAlive(false);
				pagerData.unlockAlive();
			}
			((ViewPager) container).removeView((View) object);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
		}

		public Object instantiateItem(View container, int index) {
			Logger.log("instantiate item[%d]", index);
			
			PhotoView imageView = new PhotoView(PhotoGalleryActivity.this);
			
			PagerData pagerData = new PagerData();
			pagerData.setAlive(true);
			pagerData.setSnapData(snapDataList.get(index));
			
			imageView.setTag(pagerData);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			String path = ChineseUrlEncodingUtils.toBrowserCode(snapDataList.get(index).getFilePath());
			if (path.startsWith("/")) {
				path = "file://" + path;
			}
			Log.d("photogallery", path);
			Picasso.with(PhotoGalleryActivity.this).load(path).into(imageView);

			((ViewPager) container).addView(imageView);

			return imageView;
		}

		/**
		 * Deletes the stored snapshot before dropping it from the list. The return value is
		 * clamped to the new last index: deleting index 4 of 5 returns 3, and deleting the only
		 * item returns -1.
		 */
		public int removePager(int index) {
			// 此处应删除图片
			TermDataManager.getInstance().deleteSnapData(this.snapDataList.get(index));
			
			snapDataList.remove(index);
			return index >= snapDataList.size() ? snapDataList.size() - 1: index;
		}
		
		public List<SnapData> getSnapDataList() {
			return snapDataList;
		}

	}

	@Override
	public void init() {
		// The start index is read from the "postion" extra, defaulting to 0. The "imagelist" extra
		// must be present because initViewPager iterates it.
		int postion = getIntent().getIntExtra("postion", 0);
        @SuppressWarnings("unchecked")
        List<ExpandSnapData> imageList=(List<ExpandSnapData>) getIntent().getSerializableExtra("imagelist");
        
        this.initViewPager(imageList, postion);

        this.initOperation();

        TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
        // The share button is hidden when the selected terminal reports WiFi.
        if (termInfo != null && termInfo.isWifi()) {
        	this.photoShareImg.setVisibility(View.GONE);
        }
	}

	private void initOperation() {
		// The action bar is shown unless the caller passes false.
		boolean isShowOperation = getIntent().getBooleanExtra("isShowOperation", true);
		this.operation.setVisibility(isShowOperation ? View.VISIBLE : View.GONE);
	}

	private void initViewPager(List<ExpandSnapData> imageList, int curPos) {
        
        List<SnapData> dataList = new ArrayList<SnapData>();

        for (ExpandSnapData data : imageList) {
            dataList.add(data.getSnapData());
        }
        
        viewPagerAdapter = new GuidePageAdapter(dataList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        viewPager.setCurrentItem(curPos);
        
        // The counter is set directly here, using the pager's current item after setCurrentItem
        // and the size of the incoming list.
        txtPhotoNum.setText((viewPager.getCurrentItem() + 1) + "/" + imageList.size());
	}

	@OnClick({ R.id.bt_img_photo_share, R.id.bt_img_photo_delete, R.id.iv_back})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();
			intent.putExtra("isDeleteImageOperate", this.isDeleteImageOperate);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.bt_img_photo_share://分享
			try {
                ShareManager manager=new ShareManager();
                // Shares the file path of the page that is showing right now.
                manager.shareImage(this, viewPagerAdapter.getSnapDataList().get(viewPager.getCurrentItem()).getFilePath(), null);
			} catch (Exception e) {
				e.printStackTrace();
				// The failure is posted through myHandler rather than shown here, so the toast is
				// raised from the handler's thread.
				Message msg = myHandler.obtainMessage();
				msg.what = ShareError;
				msg.obj = getResources().getString(R.string.share_error);
				msg.sendToTarget();
			}
			break;
			
		case R.id.bt_img_photo_delete://删除
			AlertTool.warn(getApplicationContext(),
					"提示", "是否确认删除", "确认", new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							PhotoGalleryActivity.this.isDeleteImageOperate = true;
							
							int curPos = viewPager.getCurrentItem();
							// Removes the item, then notifies and checks the count. When nothing
							// is left, the activity finishes with the flag; otherwise the counter
							// is rebuilt from the pager's refreshed position and the new count.
							viewPagerAdapter.removePager(curPos);
							viewPagerAdapter.notifyDataSetChanged();
							viewPager.invalidate();
							if (viewPagerAdapter.getCount() == 0) {
								Intent result = new Intent();
								result.putExtra("isDeleteImageOperate", PhotoGalleryActivity.this.isDeleteImageOperate);
								setResult(RESULT_OK, result);
								finish();
							} else {
								txtPhotoNum.setText((viewPager.getCurrentItem() + 1) + "/" + viewPagerAdapter.getCount());
							}
						}
					}, "取消", new OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
									AlertTool.dismiss();
						}
					});
			break;
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = true;
		// A back-key down is consumed (true is returned), and it finishes with the same result as
		// the back button. The isFinishing check stops a repeated key from finishing twice.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (!isFinishing()) {
				Intent intent = new Intent();
				intent.putExtra("isDeleteImageOperate", this.isDeleteImageOperate);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			bRet = super.dispatchKeyEvent(event);
		}
		
		return bRet;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so that share callbacks can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

	/**
	 * Created on the main thread, so handleMessage runs there; only ShareError is acted on, and
	 * only when it carries a message.
	 */
	@SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShareError:
				if (msg.obj != null) 
					ToastUtils.showToast(msg.obj.toString());
				break;
			}
		}
	};

}
