/*
 * Inline view that shows either one video or a horizontal list of them, depending on which
 * constructor is used. The single-video form inflates item_video_select_view and fills in its
 * thumbnail and duration. The list form inflates custom_view_video_select_alertdialog and binds
 * the markers to VideoSelectHorizontalListAdapter. A tap plays the marker's file, or shows the
 * video_error toast when there is no play path. The context is kept in a field because both init
 * methods read it.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.adapter.VideoSelectHorizontalListAdapter;
import com.rendalin.lingtong.ui.entity.TrackMarkerInfo;
import com.rendalin.lingtong.ui.entity.TrackVideoInfo;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.List;

public class VideoSelectCustomView extends LinearLayout {
    private Context context;

    public VideoSelectCustomView(Context context, TrackVideoInfo videoEntity) {
        super(context);
        this.context = context;
        initViewOnlyOne(videoEntity);
    }

    public VideoSelectCustomView(Context context, List<TrackMarkerInfo> videoList) {
        super(context);
        this.context = context;
        initViewMajority(videoList);
    }

    /**
     * 只有一个视频的初始化控件
     * @param videoEntity
     */
    private void initViewOnlyOne(TrackVideoInfo videoEntity){
        LayoutInflater inflater=LayoutInflater.from(context);
        View mView=inflater.inflate(R.layout.item_video_select_view, this);
        ImageView videoImage = (ImageView) mView.findViewById(R.id.video_img);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the image view empty.
        videoImage.setImageBitmap(BitmapFactory.decodeFile(videoEntity.getThumbnailPath()));

        TextView videoDuration = (TextView)mView.findViewById(R.id.video_duration);
        // TextUtils.isEmpty treats null and "" alike, so a missing description shows as blank
        // text.
        videoDuration.setText(TextUtils.isEmpty(videoEntity.getTimeDesc()) ? "" : videoEntity.getTimeDesc());

        ImageView videoType = (ImageView)mView.findViewById(R.id.video_type);
    }

    private void initViewMajority(List<TrackMarkerInfo> videoList){
        final List<TrackMarkerInfo> mDataList = videoList;
        LayoutInflater inflater=LayoutInflater.from(context);
        View mView=inflater.inflate(R.layout.custom_view_video_select_alertdialog, this);

        HorizontalListView mListView = (HorizontalListView) mView.findViewById(R.id.select_horizontal_listview);
        VideoSelectHorizontalListAdapter mAdapter = new VideoSelectHorizontalListAdapter(context, mDataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                // The marker is found by row id, as in VideoSelectAlertDialog, so the adapter's
                // ids must be indexes into the list.
                TrackMarkerInfo trackMarkerInfo = mDataList.get((int)id);
                TrackVideoInfo trackVideoInfo = trackMarkerInfo.getTrackVideoInfo();
                // Both a null and an empty play path go to the toast, and nothing is dismissed
                // here.
                if (!TextUtils.isEmpty(trackVideoInfo.getPlayFilePath())) {
                    // 跳转到视频播放的页面
                    CommonUtils.playVideo(context, trackVideoInfo.getPlayFilePath(), true);
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.video_error));
                }
            }
        });
    }

}
