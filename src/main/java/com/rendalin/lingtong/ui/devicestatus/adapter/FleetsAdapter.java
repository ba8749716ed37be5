/*
 * Fills a list widget with one text row per GetMotorcadeData entry, showing its name and marking
 * as selected the row whose name equals a stored string. Rows are inflated once and then reused
 * through a holder kept in the view's tag. setDefSelect stores the string and redraws, while
 * setDataList only swaps the list reference without redrawing.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneto.service.service.data.GetMotorcadeData;
import com.fenlezo.zhihuihezi.R;

import java.util.List;

public class FleetsAdapter extends BaseAdapter {
    private Activity activity;

    private List<GetMotorcadeData> listTemp;

    /**
     * An empty string means no row is marked selected.
     */
    private String defItem = "";

    public FleetsAdapter(Activity activity, List<GetMotorcadeData> dataList) {
        this.activity = activity;
        listTemp = dataList;
    }

    public void setDataList(List<GetMotorcadeData> dataList) {
        this.listTemp = dataList;

    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so nothing is drawn before data arrives.
        return listTemp == null ? 0 : listTemp.size();
    }

    @Override
    public Object getItem(int i) {

        return listTemp.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setDefSelect(String item) {
        this.defItem = item;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MessageHolder messageHolder = null;
        // A recycled view already carries its holder in the tag, so it is reused and not inflated
        // again.
        if (null == view) {
            messageHolder = new MessageHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_fleet_type, null);
            messageHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(messageHolder);
        } else {
            messageHolder = (MessageHolder) view.getTag();
        }
        // Rows are compared by name, so if two entries share the selected name, both are drawn
        // selected.
        if (!TextUtils.isEmpty(defItem)) {
            if (defItem.equals(listTemp.get(i).getName())) {
                messageHolder.tv_content.setSelected(true);
            } else {
                messageHolder.tv_content.setSelected(false);
            }
        } else {
            // The state is reset on every bind because a recycled view may still be marked
            // selected from an earlier row.
            messageHolder.tv_content.setSelected(false);
        }
        messageHolder.tv_content.setText(listTemp.get(i).getName());
        return view;
    }


    class MessageHolder {
        private TextView tv_content;

    }
}
