package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlezo.zhihuihezi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendalin.lingtong.ui.entity.PhotoInfo;

import java.util.List;

/**
 * The images of one album in the avatar picker, as square cells: the screen width is split over
 * NUM_COLUMNS columns, which the picker's grid must use too.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private static final int NUM_COLUMNS = 3;

    private Context context;
    private List<PhotoInfo> dataList;
    private int cellWidth;

    public PhotoGridAdapter(Context context, List<PhotoInfo> dataList, int screenWidth) {
        this.context = context;
        this.dataList = dataList;
        this.cellWidth = screenWidth / NUM_COLUMNS;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_grid, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellWidth));
        }
        imageView = (ImageView) convertView.findViewById(R.id.photo_grid_image);
        ImageLoader.getInstance().displayImage(dataList.get(position).getPath_file(), imageView);
        return convertView;
    }
}
