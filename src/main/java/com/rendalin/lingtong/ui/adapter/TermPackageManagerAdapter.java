package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneto.service.service.upgrade.GroupDetail;
import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * Terminal upgrade packages, one per terminal group: group name, firmware version and download
 * state. Item ids are positions, which TermPackageManagerActivity passes to downloadPackage.
 */
public class TermPackageManagerAdapter extends BaseAdapter {

    private Context context;
    private List<GroupDetail> dataList;

    public TermPackageManagerAdapter(Context context, List<GroupDetail> dataList) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_term_package, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.term_package_name);
            viewHolder.version = (TextView) convertView.findViewById(R.id.term_package_version);
            viewHolder.state = (TextView) convertView.findViewById(R.id.term_package_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GroupDetail groupDetail = dataList.get(position);
        viewHolder.name.setText(groupDetail.getGroup());
        viewHolder.version.setText(groupDetail.getMainfw_ver());
        viewHolder.state.setText(groupDetail.getDownloadStatusContent());
        return convertView;
    }

    class ViewHolder {
        private TextView name;
        private TextView version;
        private TextView state;
    }
}
