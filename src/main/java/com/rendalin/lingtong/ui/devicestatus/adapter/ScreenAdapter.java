/*
 * Outer list of the search filter: each row shows a type label and a grid of that type's option
 * strings, backed by a fresh ScreenGridviewAdapter on every bind. The constructor registers this
 * adapter with the hosting MainViewActivity as its search-select listener, so the activity reads
 * the chosen options through getKey and resets them through clear. Grid taps reach select, which
 * toggles the tapped string in this adapter's own checked list, loaded once from
 * APPSPManager.getUserSearch.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.devicestatus.entity.Data;
import com.rendalin.lingtong.ui.start.MainViewActivity;

import java.util.List;

/**
 * 搜索
 */
public class ScreenAdapter extends BaseAdapter implements MainViewActivity.SearchSelectClickListener,
        ScreenGridviewAdapter.SelectClickListener {

    private Activity activity;
    private List<Data> dataList;
    /**
     * Holds only the grid adapter built for the most recently bound row, so clear resets that one
     * grid's list.
     */
    private ScreenGridviewAdapter adapter;
    private List<String> checked;

    public ScreenAdapter(Activity act, List<Data> list) {
        activity = act;
        dataList = list;
        // The cast that follows requires act to be a MainViewActivity; any other Activity throws
        // ClassCastException during construction.
        checked = APPSPManager.getUserSearch();
        ((MainViewActivity) activity).setSearchSelectClickListener(this);
    }

    /**
     * Does not call notifyDataSetChanged, so the list keeps showing old rows until the caller
     * refreshes it.
     */
    public void setDataList(List<Data> list) {
        dataList = list;
    }

    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
            holder = new MessageHolder();

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.listview_gridview_item, null);
            holder.tv_type = (TextView) convertView
                    .findViewById(R.id.tv_type);
            holder.gridview = (GridView) convertView
                    .findViewById(R.id.gridview);

            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        holder.tv_type.setText(dataList.get(position).getType());

        if (dataList != null && dataList.size() > 0) {
            // A new grid adapter is made on every bind, recycled rows included, and each one loads
            // its own checked list in its constructor.
            adapter = new ScreenGridviewAdapter(activity,
                    dataList.get(position).getListdata());
            adapter.setSelectClickListener(this);
            holder.gridview.setAdapter(adapter);
        }

        return convertView;
    }

    class MessageHolder {
        private TextView tv_type;
        private GridView gridview;

    }

    @Override
    public void clear() {
        //清除状态
        if (null != checked) {
            checked.clear();
        }

        // When no row has been bound yet there is no grid to reset or refresh, so only checked is
        // emptied.
        if (null != adapter) {
            adapter.setClearChecked();
            notifyDataSetChanged();
            Logger.verbose("搜索类型 clear");
        }
    }

    @Override
    public List<String> getKey() {
        // Both branches return the same list and only the log line differs, so an empty list comes
        // back rather than null.
        if (checked.size() > 0) {
            Logger.verbose("搜索类型" + checked.toString());
            return checked;
        } else {
            Logger.verbose(" 搜索类型 null");
            return checked;
        }
    }


    @Override
    public void select(String select) {
        // Toggle on membership: with checked [A], select(A) leaves [], then select(B) gives [B].
        if (!checked.contains(select)) {
            checked.add(select);
            Logger.verbose(" 搜索类型add" + checked.toString());
        } else {
            checked.remove(select);
            Logger.verbose(" 搜索类型remove" + checked.toString());
        }
    }

}
