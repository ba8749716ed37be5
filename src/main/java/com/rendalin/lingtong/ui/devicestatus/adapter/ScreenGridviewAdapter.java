/*
 * Grid of option strings for one filter type, where a cell looks selected when its string appears
 * in checked, a list loaded from APPSPManager.getUserSearch when the adapter is built. Tapping a
 * cell toggles its string in checked and flips the selected state of its layout and text directly,
 * without a full refresh. It then passes the string to the registered SelectClickListener so the
 * outer adapter can track the same choice.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.APPSPManager;

import java.util.List;

/**
 * 搜索类型 gridview
 */
public class ScreenGridviewAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> data;
    /**
     * Set through setSelectClickListener; while it is null, taps change only this grid's own list.
     */
    SelectClickListener listener;
    private List<String> checked;

    public ScreenGridviewAdapter(Activity act, List<String> list) {
        activity = act;
        data = list;
        checked = APPSPManager.getUserSearch();
    }

    /**
     * Only empties the list; cells keep their selected look until the caller has the grid redrawn.
     */
    public void setClearChecked() {
        checked.clear();
    }

    public void setDataList(List<String> list) {
        data = list;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TypeHolder holder;
        if (convertView == null) {
            holder = new TypeHolder();

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_grid_adapter, null);
            holder.grid_tv = (TextView) convertView
                    .findViewById(R.id.grid_tv);
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (TypeHolder) convertView.getTag();
        }

        holder.grid_tv.setText(data.get(position));

        // Both states are reset to false first because a recycled cell may still show another
        // string's selection; any equal string in checked then sets them. Example: cell X with
        // checked [Y, X] ends selected.
        if (checked.size() > 0) {
            holder.layout.setSelected(false);
            holder.grid_tv.setSelected(false);
            for (String termInfo : checked) {
                if(data.get(position).equals(termInfo)) {
                    holder.layout.setSelected(true);
                    holder.grid_tv.setSelected(true);
                }
            }
        } else {
            holder.layout.setSelected(false);
            holder.grid_tv.setSelected(false);
        }

        // A new click listener is attached on each bind and captures this position and holder, so
        // it acts on the string the cell shows now.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checked.contains(data.get(position))) {
                    holder.layout.setSelected(true);
                    holder.grid_tv.setSelected(true);
                    checked.add(data.get(position));
                }else{
                    holder.layout.setSelected(false);
                    holder.grid_tv.setSelected(false);
                    checked.remove(data.get(position));
                }

                if (null != listener) {
                    // Runs after the local toggle, so the listener is told about the string
                    // whether it was just added or removed.
                    listener.select(data.get(position));
                }
            }
        });

        return convertView;
    }

    class TypeHolder {
        private TextView grid_tv;
        private LinearLayout layout;
    }

    /**
     * Package-private; ScreenAdapter implements it to mirror each toggle in its own list.
     */
    interface SelectClickListener {
        void select(String select);
    }

    public void setSelectClickListener(SelectClickListener listener) {
        this.listener = listener;
    }

}
