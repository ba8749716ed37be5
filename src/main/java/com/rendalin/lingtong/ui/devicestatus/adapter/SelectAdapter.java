/*
 * Lists machine types, one row per GetMachineTypeData showing its getType text, and highlights the
 * row whose type equals defItem by setting the text view's selected state. setDefSelect changes
 * that item and redraws at once, while setDataList only swaps the backing list.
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

public class SelectAdapter extends BaseAdapter {

    private Activity activity;
    private List<GetMachineTypeData> listTemp;
    /**
     * Empty means no row is highlighted.
     */
    private String defItem = "";

    public SelectAdapter(Activity act, List<GetMachineTypeData> list) {
        activity = act;
        listTemp = list;

    }

    public void setDataList(List<GetMachineTypeData> list) {
        // Swaps the list without notifyDataSetChanged; call setDefSelect or refresh separately to
        // redraw.
        listTemp = list;
    }

    public int getCount() {
        return listTemp == null ? 0 : listTemp.size();
    }

    public Object getItem(int position) {
        return listTemp.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public void setDefSelect(String item){
        defItem = item;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
            holder = new MessageHolder();

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_device_type, null);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        // Exact string match; a null or empty defItem highlights nothing, and the else branch
        // clears a highlight left on a recycled view.
        if(!TextUtils.isEmpty(defItem) && defItem.equals(listTemp.get(position).getType())){
            holder.tv_content.setSelected(true);
        }else{
            holder.tv_content.setSelected(false);
        }
        holder.tv_content.setText(listTemp.get(position).getType());
        return convertView;
    }

    class MessageHolder {
        private TextView tv_content;
    }

}
