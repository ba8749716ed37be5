/*
 * Binds a grid of snapshot cells, each showing a thumbnail, a selection checkbox, a waiting icon
 * and a download progress bar. getView first resets each cell to black and then loads a thumbnail
 * through NativeImageLoader, but only for snaps stored locally. A late result reaches the grid
 * through the view tagged with the file path. Download progress arrives through setProgress, which
 * uses progressList, a map from file path to the ProgressView last bound to that path;
 * chearProgressList and notifyData remove entries from it. Checkbox changes go to the supplied
 * Handler as message 10001.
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
import android.widget.GridView;
import android.widget.ImageView;

import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.ScreenUtils;
import com.rendalin.lingtong.ui.view.NativeImageLoader;
import com.rendalin.lingtong.ui.view.ProgressView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureImgGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * The requested size for every thumbnail load.
	 */
	private static final Point THUMBNAIL_SIZE = new Point(200, 200);
    private List<ExpandSnapData> list ;
    private boolean isvisible;
    /**
     * Filled by getView and read by setProgress; each key is a snap file path.
     */
    private Map<String, ProgressView> progressList = new HashMap<String, ProgressView>();
    private Context context;
    private Handler myHandler;
    private GridView mGridView;
  
    /**
     * setOnScrollListener keeps a single listener, so this replaces any scroll listener the grid
     * already had. The list is kept by reference, not copied.
     */
    public CaptureImgGridAdapter(Context context, Handler myHandler, List<ExpandSnapData> snapDatas , GridView mGridView) {
    	this.mGridView = mGridView;
    	list = snapDatas;
    	this.context = context;
    	this.myHandler = myHandler;
    	this.mGridView.setOnScrollListener(this);
    }
    
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the snap, so callers that need data must index the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The flag controls checkbox visibility in every cell, and the rebind applies it at once.
     */
    public void isdelete(boolean isvisible){
    	this.isvisible = isvisible;
    	notifyDataSetChanged();
    }
    
    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img_capture_grid,null);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            // Cell height is integer math on the screen width; for a width of 1080 it is
            // (1080-20)/3-5 = 353-5 = 348 px.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,(screenWidth-20)/3-5));
            holder.img = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.img_select_checkBox = (CheckBox) convertView.findViewById(R.id.img_select_checkBox);
            holder.iv_waiting = (ImageView) convertView.findViewById(R.id.iv_waiting);
            holder.progress_download = (ProgressView) convertView.findViewById(R.id.progress_download);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final ExpandSnapData snap = list.get(position);
        
        final SnapData data = snap.getSnapData();
        if(isvisible){
        	holder.img_select_checkBox.setVisibility(View.VISIBLE);
        }else{
        	holder.img_select_checkBox.setVisibility(View.GONE);
        }
        // The listener is set before setChecked below. Rebinding a recycled cell whose checkbox
        // state differs from this snap therefore fires the new listener and posts 10001 for this
        // snap.
        holder.img_select_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				Message msg = myHandler.obtainMessage();
				msg.what = 10001;
				// arg1 is the snap's own stored position, not this grid's adapter position.
				msg.arg1 = snap.getPosition();
				msg.obj = isChecked;
				msg.sendToTarget();
			}
		});
        
        holder.img_select_checkBox.setChecked(snap.isChecked());
        // The path tag lets the loader callback find this ImageView. If the view is recycled for
        // another path, its tag changes and a stale result finds nothing.
        holder.img.setTag(data.getFilePath());
        // Clears the previous snap's image from a recycled cell before any load.
        holder.img.setImageResource(R.color.black);
        if(data.getSnapState() == SnapData.SnapState.EXIST_ON_LOCAL){
	        // A non-null return is shown at once below. Otherwise the callback shows the bitmap
	        // later, and only if a view with that path tag is still in the grid.
	        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(data.getFilePath(), THUMBNAIL_SIZE, new NativeImageLoader.NativeImageCallBack() {
	            @Override
	            public void onImageLoader(Bitmap bitmap, String path) {
	            	ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
	                if (bitmap != null && mImageView != null) {
	                	mImageView.setImageBitmap(bitmap);
	                }
	            }
	        });
	        if (bitmap != null) {
	            holder.img.setImageBitmap(bitmap);
	        }
        }
        holder.progress_download.setVisibility(data.getSnapState() == SnapData.SnapState.DOWNLOADING ? View.VISIBLE : View.GONE);
        holder.progress_download.setfMax(100);
        holder.iv_waiting.setVisibility(data.getSnapState() == SnapData.SnapState.WAIT_FOR_DOWNLOAD ? View.VISIBLE : View.GONE);
        // Only snaps not yet stored locally are tracked. The view last bound to a path is kept
        // until chearProgressList or notifyData removes it, or the view is bound to another snap.
        progressList.values().remove(holder.progress_download);
        if(data.getSnapState() != SnapData.SnapState.EXIST_ON_LOCAL){
        	progressList.put(data.getFilePath(), holder.progress_download);
        }
        return convertView;
    }

    /**
     * Paths with no bound view are ignored, and any exception is printed rather than rethrown.
     */
    public void setProgress(String progressTag, int percent){
    	try{
    		if(progressList.containsKey(progressTag)){
    			progressList.get(progressTag).setProgress(percent);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
    public void chearProgressList(String filePath) {
		// A null or empty path is ignored.
		if (!TextUtils.isEmpty(filePath) && progressList.containsKey(filePath)) {
			progressList.remove(filePath);
		}
	}
    
    public void notifyData(){
		// Clears without rebinding, so setProgress updates nothing until getView runs again.
		if (progressList.size() != 0 ) {
			progressList.clear();
		}
	}
    
    
    public class ViewHolder {
        private ImageView img;
        private ImageView iv_waiting;
        private ProgressView progress_download;
        private CheckBox img_select_checkBox;
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only logs the visible range; no loading depends on the scroll state.
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			Logger.log("%s in idle, visible: [%d, %d]", mGridView, mGridView.getFirstVisiblePosition(), mGridView.getLastVisiblePosition());
			break;
		// 滚动或滑翔时
		default:
			Logger.log("%s in scroll, visible: [%d, %d]", mGridView, mGridView.getFirstVisiblePosition(), mGridView.getLastVisiblePosition());
			break;
		}
		
	}
}
