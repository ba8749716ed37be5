package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The row of recording days above the recorder list and map. The day at the select index is
 * highlighted; the others are drawn in the plain text colour.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private Context context;
    private List<Date> dataList;
    private int selectIndex = -1;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    public HorizontalListViewAdapter(Context context, List<Date> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setData(List<Date> dataList) {
        this.dataList = dataList;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_date, parent, false);
            viewHolder.date = (TextView) convertView.findViewById(R.id.horizontal_date_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.date.setText(dateFormat.format(dataList.get(position)));
        viewHolder.date.setTextColor(context.getResources().getColor(position == selectIndex ? R.color.blue : R.color.level_two_text_color));
        return convertView;
    }

    class ViewHolder {
        private TextView date;
    }
}
