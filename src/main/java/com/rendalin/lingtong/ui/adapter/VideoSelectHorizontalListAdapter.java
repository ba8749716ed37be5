package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.TrackMarkerInfo;
import com.rendalin.lingtong.ui.entity.TrackVideoInfo;

import java.util.List;

/**
 * The videos recorded at one map marker, side by side: each as its thumbnail and time, like the
 * single-video view of VideoSelectCustomView. Item ids are positions, which the callers use as
 * indexes into their list.
 */
public class VideoSelectHorizontalListAdapter extends BaseAdapter {

    private Context context;
    private List<TrackMarkerInfo> dataList;

    public VideoSelectHorizontalListAdapter(Context context, List<TrackMarkerInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_select_view, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.video_img);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TrackVideoInfo videoInfo = dataList.get(position).getTrackVideoInfo();
        if (videoInfo != null) {
            // decodeFile gives null for a missing thumbnail, which leaves the image empty.
            viewHolder.image.setImageBitmap(BitmapFactory.decodeFile(videoInfo.getThumbnailPath()));
            viewHolder.duration.setText(TextUtils.isEmpty(videoInfo.getTimeDesc()) ? "" : videoInfo.getTimeDesc());
        } else {
            viewHolder.image.setImageBitmap(null);
            viewHolder.duration.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView image;
        private TextView duration;
    }
}
