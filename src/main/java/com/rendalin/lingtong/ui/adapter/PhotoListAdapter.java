package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendalin.lingtong.ui.entity.AlbumInfo;

import java.util.List;

/**
 * The album list of the avatar picker: cover image, album name and how many images it holds.
 */
public class PhotoListAdapter extends BaseAdapter {

    private Context context;
    private List<AlbumInfo> dataList;

    public PhotoListAdapter(Context context, List<AlbumInfo> dataList) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_album, parent, false);
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.photo_album_cover);
            viewHolder.name = (TextView) convertView.findViewById(R.id.photo_album_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.photo_album_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AlbumInfo albumInfo = dataList.get(position);
        viewHolder.name.setText(albumInfo.getName_album());
        viewHolder.count.setText(String.format(context.getResources().getString(R.string.photo_album_count),
                albumInfo.getList() == null ? 0 : albumInfo.getList().size()));
        ImageLoader.getInstance().displayImage(albumInfo.getPath_file(), viewHolder.cover);
        return convertView;
    }

    class ViewHolder {
        private ImageView cover;
        private TextView name;
        private TextView count;
    }
}
