package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * Places found by the location search, one name per row.
 */
public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private List<PoiInfo> dataList;

    public SearchResultAdapter(Context context, List<PoiInfo> dataList) {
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
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        }
        name = (TextView) convertView.findViewById(R.id.search_result_name);
        name.setText(dataList.get(position).name);
        return convertView;
    }
}
