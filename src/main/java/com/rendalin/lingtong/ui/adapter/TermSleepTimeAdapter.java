/*
 * Binds the SleepTimeInfo entries of ModifySleepTimeActivity to rows showing a sleep time and a
 * check mark. Rows are recycled through a ViewHolder in the view tag. Each bind reads only the
 * entry at its position, so the displayed check state changes only when the entries change and the
 * list redraws.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.activity.ModifySleepTimeActivity;

import java.util.List;

/**
 * desc:修改休眠时间的适配器
 */
public class TermSleepTimeAdapter extends BaseAdapter {

    private Context context;


    //休眠时间信息数据
    private List<ModifySleepTimeActivity.SleepTimeInfo> mDataList;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param dataList 休眠时间信息
     */
    public TermSleepTimeAdapter(Context context, List<ModifySleepTimeActivity.SleepTimeInfo> dataList) {
        this.context = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_term_sleep_time, null);
            viewHolder.sleepTime = (TextView) convertView.findViewById(R.id.tv_term_sleep_time);
            // The check mark is a TextView, not a checkbox widget, and its visibility alone shows
            // selection.
            viewHolder.checkbox = (TextView) convertView.findViewById(R.id.checkbox_sleep_time);
            viewHolder.line = (View) convertView.findViewById(R.id.line3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ModifySleepTimeActivity.SleepTimeInfo data = mDataList.get(position);

        // The line3 divider is hidden on the first row only, so dividers appear between rows and
        // never above the top one.
        viewHolder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        viewHolder.sleepTime.setText(data.getSleepTime());
        // Set in both directions on every bind so that a recycled row never keeps the previous
        // entry's check mark.
        viewHolder.checkbox.setVisibility(data.isChecked() ? View.VISIBLE : View.GONE);
        return convertView;
    }


    class ViewHolder {
        private TextView sleepTime;
        private TextView checkbox;
        private View line;
    }
}
