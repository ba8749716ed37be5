/*
 * Pages through chosen images and videos full screen, one zoomable PhotoView per item. Photos
 * (type 2) load their path directly. Videos (type 1) load the .jpg with the same base name and
 * show a play tag that reports the original video path to the video listener. A tap on any photo
 * reaches a single photo listener with no arguments, since the adapter itself is the photo click
 * handler.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.devicestatus.entity.ChooseImage;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Builds every page view up front in the constructor. getCount reads params while pages come from
 * views, so pages are removed through removeItem, which shortens both.
 */
public class GalleryPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context context;
    private List<View> views;
    /**
     * This is the caller's own list, also returned by getParams, so removeItem changes it for the
     * caller too.
     */
    private ArrayList<ChooseImage> params;
    private OnPhotoItemClickListener onPhotoItemClickListener;
    private OnVideoItemClickListener onVideoItemClickListener;

    public GalleryPagerAdapter(Context context, ArrayList<ChooseImage> params) {
        this.context = context;
        this.params = params;
        initData();
    }

    public ArrayList<ChooseImage> getParams() {
        return params;
    }

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener onPhotoItemClickListener) {
        this.onPhotoItemClickListener = onPhotoItemClickListener;
    }

    public void setOnVideoItemClickListener(OnVideoItemClickListener onVideoItemClickListener) {
        this.onVideoItemClickListener = onVideoItemClickListener;
    }

    /**
     * Builds one page per item in params order, so views.get(i) always belongs to params.get(i).
     */
    private void initData() {
        views = new ArrayList<>();
        ChooseImage param;
        for (int i = 0; i < params.size(); i++) {
            param = params.get(i);
            View child = View.inflate(context, R.layout.item_vp_gallery, null);
            ImageView iv_playTag = (ImageView) child.findViewById(R.id.iv_playTag);
            PhotoView photoView = (PhotoView) child.findViewById(R.id.pv);
            ProgressBar pb_loading = (ProgressBar) child.findViewById(R.id.pb_loading);

            photoView.setOnClickListener(this);
            // Types other than 1 and 2 get an inflated page with nothing loaded into it.
            switch (param.getType()) {
                case 2:
                    iv_playTag.setVisibility(View.GONE);
                    // A failure to start a load is swallowed, so one bad item does not stop the
                    // remaining pages from being built.
                    try {
                        Glide.with(context).load(param.getPath()).into(photoView);
                    } catch (Exception e) {

                    }
                    break;
                case 1:
                    iv_playTag.setVisibility(View.VISIBLE);
                    String videoPath = param.getPath();
                    // The listener captures the path before it is rewritten to the thumbnail, so
                    // the play tag reports the video file itself.
                    iv_playTag.setOnClickListener(new MyclickListener(videoPath));

                    // show the video's ".jpg" thumbnail
                    final String mPath = videoPath.substring(videoPath.lastIndexOf("."));
                    // For example, "/sd/v.mp4" gives mPath ".mp4" and loads "/sd/v.jpg".
                    videoPath = videoPath.replace(mPath, ".jpg");
                    Log.d("preview", mPath + ":" + videoPath);
                    try {
                        Glide.with(context).load(videoPath).into(photoView);
                    } catch (Exception e) {

                    }

                    break;
            }
            views.add(child);
        }
    }

    @Override
    public int getCount() {
        return params.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its view, which instantiateItem returns as the page object.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view was built in initData; here it is only attached to the pager.
        View child = views.get(position);
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in views, so instantiateItem can add the same instance again later. The
        // object itself is removed, since after removeItem views.get(position) may be another page.
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt after notifyDataSetChanged, so a removed page does not stay on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Removes the same index from both lists to keep them aligned; ViewPager expects
     * notifyDataSetChanged afterwards because getCount has changed.
     */
    public void removeItem(int position) {
        params.remove(position);
        views.remove(position);
    }

    @Override
    public void onClick(View v) {
        if (onPhotoItemClickListener != null) {
            onPhotoItemClickListener.onPhotoItemClick();
        }
    }

    public interface OnPhotoItemClickListener {
        void onPhotoItemClick();
    }

    public interface OnVideoItemClickListener {
        void onVideoItemClick(String path);
    }

    /**
     * Holds one video path per page and passes it on when that page's play tag is tapped.
     */
    class MyclickListener implements View.OnClickListener {
        private String path;

        public MyclickListener(String path) {
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            if (onVideoItemClickListener != null) {
                onVideoItemClickListener.onVideoItemClick(path);
            }
        }
    }

    /**
     * Puts a loaded bitmap into the image view and hides the progress bar; a failed load also
     * hides the bar.
     */
    class LoadingViewTarget extends ViewTarget<ImageView, Bitmap> {
        
        
        private ImageView view;
        private ProgressBar pb_loading;

        public LoadingViewTarget(ImageView view,ProgressBar pb_loading) {
            super(view);
            this.view = view;
            this.pb_loading = pb_loading;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            pb_loading.setVisibility(View.GONE);
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            view.setImageBitmap(resource);
            pb_loading.setVisibility(View.GONE);
        }
    }
}
