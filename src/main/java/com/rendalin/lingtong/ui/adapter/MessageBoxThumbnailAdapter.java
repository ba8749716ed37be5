package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * The pictures of one message, side by side in a HorizontalListView. Each entry is a URL or a local
 * path; Glide loads either. Item ids are positions, which the gallery opened on a tap starts from.
 */
public class MessageBoxThumbnailAdapter extends BaseAdapter {

    private Context context;
    private List<String> dataList;

    public MessageBoxThumbnailAdapter(Context context, List<String> dataList) {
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
        ImageView imageView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_thumbnail, parent, false);
        }
        imageView = (ImageView) convertView.findViewById(R.id.message_thumbnail_image);
        Glide.with(context.getApplicationContext()).load(dataList.get(position))
                .apply(new RequestOptions().centerCrop().error(R.drawable.icon_image_load_failed)).into(imageView);
        return convertView;
    }
}
