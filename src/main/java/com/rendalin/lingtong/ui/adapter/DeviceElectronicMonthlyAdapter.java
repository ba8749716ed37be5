/*
 * Lists rows of ignition, work, idle, shutdown and fuel-use figures, one row per entry in the
 * given list. Every row gets the same literal values, either appended to a label or passed as
 * format arguments to string resources. Only the list's size affects what is shown.
 */
package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

import java.util.List;

public class DeviceElectronicMonthlyAdapter extends BaseAdapter {
    private final String TAG = "DeviceElectronicMonthlyAdapter";
    /**
     * Only read for its size; DeviceElectronicMonthlyData has no members to bind.
     */
    private List<DeviceElectronicMonthlyData> dataList;
    private Context context;

    public DeviceElectronicMonthlyAdapter(Context context, List<DeviceElectronicMonthlyData> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of an exception.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, so callers cannot tell
        // rows apart through these.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_electronic_monthly, null);
            vh = new ViewHolder();
            vh.ignite_time = (TextView) convertView.findViewById(R.id.textview_rail_ignite_time);
            vh.work_time = (TextView) convertView.findViewById(R.id.textview_rail_work_time);
            vh.idling_time = (TextView) convertView.findViewById(R.id.textview_rail_idling_time);
            vh.work_time_this_time = (TextView) convertView.findViewById(R.id.textview_rail_work_time_this_time);
            vh.flameout_time = (TextView) convertView.findViewById(R.id.textview_rail_flameout_time);
            vh.work_oil_consumption = (TextView) convertView.findViewById(R.id.textview_rail_work_oil_consumption);
            vh.idling_oil_consumption = (TextView) convertView.findViewById(R.id.textview_rail_idling_oil_consumption);
            vh.oil_consumption_today = (TextView) convertView.findViewById(R.id.textview_rail_oil_consumption_today);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The ignite and flameout lines append literal text to a plain label, while the others
        // pass their values as format arguments: two for the work and idle times and one for each
        // of the rest.
        vh.ignite_time.setText(context.getResources().getString(R.string.rail_ignite_time) + "2018-5-7 09:32:22");
        vh.work_time.setText(context.getResources().getString(R.string.rail_work_time, "2", "32"));
        vh.idling_time.setText(context.getResources().getString(R.string.rail_idling_time, "1", "28"));
        vh.work_time_this_time.setText(context.getResources().getString(R.string.rail_work_time_this_time, "4"));
        vh.flameout_time.setText(context.getResources().getString(R.string.rail_flameout_time) + "2018-5-7 13:31:16");
        vh.work_oil_consumption.setText(context.getResources().getString(R.string.rail_work_oil_consumption, "0.65"));
        vh.idling_oil_consumption.setText(context.getResources().getString(R.string.rail_idling_oil_consumption, "0.12"));
        vh.oil_consumption_today.setText(context.getResources().getString(R.string.rail_oil_consumption_today, "0.77"));
        return convertView;
    }

    class ViewHolder {
        private TextView ignite_time;
        private TextView work_time;
        private TextView idling_time;
        private TextView work_time_this_time;
        private TextView flameout_time;
        private TextView work_oil_consumption;
        private TextView idling_oil_consumption;
        private TextView oil_consumption_today;
    }

    /**
     * Empty nested type that only serves as the list element type.
     */
    public class DeviceElectronicMonthlyData {

    }
}
