/*
 * Binds TermInfo entries to rows of a terminal list, showing each terminal's name, a work-state
 * icon and divider lines. It highlights the row whose index matches the term manager's selected
 * index. Row views are recycled through a ViewHolder kept in the view tag. Taps on a row's layout
 * are passed by position to the ItemClickListener set with setClickListener, and setListData swaps
 * the backing list.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * @Description:终端列表页面适配器
 */
@SuppressLint("InflateParams")
public class TermListAdapter extends BaseAdapter {


    private Context context;

    private List<TermInfo> mDataList;

    //终端工作状态
    private int[] workState = {R.drawable.state_offline, R.drawable.state_sleep,
            R.drawable.state_online, R.drawable.state_online, R.drawable.state_online,
            R.drawable.state_sleep, R.drawable.state_cruise};

    private ItemClickListener clickListener;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param dataList 终端信息数据
     */
    public TermListAdapter(Context context, List<TermInfo> dataList) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_term_list, null);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.main_listview_item_layout);
            viewHolder.termName = (TextView) convertView.findViewById(R.id.term_name);
            viewHolder.termWorkState = (ImageView) convertView.findViewById(R.id.term_status);
            viewHolder.line = (View) convertView.findViewById(R.id.line);
            viewHolder.line2 = (View) convertView.findViewById(R.id.line2);
            viewHolder.line3=(View)convertView.findViewById(R.id.line3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TermInfo bind = mDataList.get(position);
        // Read from the Service singleton on every bind, so a change of selection shows only once
        // the list redraws.
        int selectIndex = Service.getInstance().getTermManager().getSelectedTermIndex();

        // A fresh listener is attached on each bind so that a recycled row reports its current
        // position, not the one it was created for.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(position);
                }
            }
        });

        if (selectIndex == position) {
            viewHolder.termName.setTextColor(context.getResources().getColor(R.color.blue_normal));
        } else {
            viewHolder.termName.setTextColor(context.getResources().getColor(R.color.level_one_text_color));
        }
        viewHolder.termName.setText(bind.getTermName());


        // States at or above the table length fall back to index 0 (state_offline); with seven
        // entries, a work state of 9 is drawn as offline, while 6 gives state_cruise.
        int state = bind.getWorkState();
        if (state >= workState.length) {
            state = 0;
        }
        viewHolder.termWorkState.setBackgroundResource(workState[state]);


        // The top line shows only on the first row, line2 only on the last, and line3 on every row
        // but the first; for three rows, row 0 shows line, row 1 only line3, and row 2 line3 and
        // line2, while a single row shows line and line2.
        viewHolder.line.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        viewHolder.line2.setVisibility(position == mDataList.size() -1 ? View.VISIBLE : View.GONE);

        viewHolder.line3.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * 更新数据信息
     *
     * @param dataList 待更新的终端信息数据
     */
    public void setListData(List<TermInfo> dataList) {
        // Only replaces the reference; the caller must call notifyDataSetChanged for the list to
        // redraw.
        this.mDataList = dataList;
    }

    /**
     * 设置监听器,接收终端列表回调事件
     *
     * @param clickListener 监听器
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class ViewHolder {
        private LinearLayout layout;
        private TextView termName;
        private ImageView termWorkState;
        private View line;
        private View line2;
        private View line3;
    }
}
