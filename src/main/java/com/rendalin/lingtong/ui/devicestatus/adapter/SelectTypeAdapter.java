/*
 * Lists machine types with the item_device_type2 layout, one row per GetMachineTypeData showing
 * its getType text, and draws the row whose type equals defItem as selected. setDefSelect changes
 * the highlighted type and redraws immediately, while setDataList only swaps the backing list.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneto.service.service.data.GetMachineTypeData;
import com.fenlezo.zhihuihezi.R;

import java.util.List;

public class SelectTypeAdapter extends BaseAdapter {

    private Activity activity;
    private List<GetMachineTypeData> listTemp;
    /**
     * Empty means no row is highlighted.
     */
    private String defItem = "";

    public SelectTypeAdapter(Activity act, List<GetMachineTypeData> list) {
        activity = act;
        listTemp = list;

    }

    public void setDataList(List<GetMachineTypeData> list) {
        // No refresh here; call notifyDataSetChanged or setDefSelect afterwards.
        listTemp = list;
    }

    public void setDefSelect(String item){
        defItem = item;
        notifyDataSetChanged();
    }

    public int getCount() {
        // No null check, so a null list throws; a list must be set before the view asks for the
        // count.
        return listTemp.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
            holder = new MessageHolder();

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_device_type2, null);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        // Exact string match; null or empty defItem highlights nothing, and the explicit false
        // keeps a recycled view from showing the previous row's highlight.
        if(!TextUtils.isEmpty(defItem) && defItem.equals(listTemp.get(position).getType())){
            holder.tv_content.setSelected(true);
        }else{
            holder.tv_content.setSelected(false);
        }

        holder.tv_content.setText(listTemp.get(position).getType());

        return convertView;
    }

    public Object getItem(int position) {
        return listTemp.get(position);
    }

    class MessageHolder {
        private TextView tv_content;
    }

}
