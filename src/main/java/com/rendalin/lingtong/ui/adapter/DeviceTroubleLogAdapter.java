package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * Fault log of a device: one row per fault code entry, shown as the server sent it.
 */
public class DeviceTroubleLogAdapter extends BaseAdapter {

    private Context context;
    private List<String> dataList;

    public DeviceTroubleLogAdapter(Context context, List<String> dataList) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_trouble_log, parent, false);
            viewHolder.content = (TextView) convertView.findViewById(R.id.trouble_log_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.content.setText(dataList.get(position));
        return convertView;
    }

    class ViewHolder {
        private TextView content;
    }
}
