/*
 * Adapts either a plain list of strings or a list of TermNameStatus entries to spinner rows, each
 * inflated from item_spinner_content with a text view and a status image. Which list is used
 * depends on the constructor that ran: getCount and getItem use termNameStatusList whenever it is
 * non-null and otherwise fall back to list. getView recycles rows through the Holder stored in the
 * view tag, and only status entries set the status image and make it visible.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * desc:Spinner适配器
 */
public class SpinnerAdapter extends BaseAdapter {

    private List<String> list;
    private List<TermNameStatus> termNameStatusList;
    Context context;
    /**
     * Maps a TermNameStatus state, used as the index, to a drawable; with ten entries, states 0 to
     * 9 are drawn, so state 6 gives state_cruise and state 0 gives state_offline.
     */
    private int[] workState = {R.drawable.state_offline, R.drawable.state_sleep,
            R.drawable.state_online, R.drawable.state_online, R.drawable.state_online,
            R.drawable.state_sleep, R.drawable.state_cruise, R.drawable.state_online, R.drawable.state_offline, R.drawable.state_offline};


    public SpinnerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }


    /**
     * 设置数据信息的构造函数
     *
     * @param termNameStatuses
     * @param context
     */
    public SpinnerAdapter(List<TermNameStatus> termNameStatuses, Context context) {
        this.context = context;
        this.termNameStatusList = termNameStatuses;
    }

    public SpinnerAdapter() {
    }

    @Override
    public int getCount() {
        return termNameStatusList != null ? termNameStatusList.size() : list.size();
    }

    @Override
    public Object getItem(int i) {
        return termNameStatusList != null ? termNameStatusList.get(i) : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_content, null);
            holder.content = (TextView) convertView.findViewById(R.id.tv_spinner_content);
            holder.termWorkState = (ImageView) convertView.findViewById(R.id.term_status);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (list != null) {
            String content = list.get(i);
            holder.content.setText(content);
        }

        // A null entry is skipped entirely. A state outside 0 to 9, such as -1 or 10, leaves the
        // image's background as it was, which for a recycled row is the previous row's icon, while
        // the image is still made visible.
        if (termNameStatusList != null && termNameStatusList.get(i) != null) {
            String content = termNameStatusList.get(i).getName();
            holder.content.setText(content);
            if (termNameStatusList.get(i).getState() >= 0
                    && termNameStatusList.get(i).getState() < workState.length) {
                holder.termWorkState.setBackgroundResource(workState[termNameStatusList.get(i).getState()]);
            }
            holder.termWorkState.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class Holder {
        private TextView content;
        private ImageView termWorkState;
    }

    /**
     * 设置终端的名称和在线状态信息
     */
    public class TermNameStatus {
        private String name;
        private int state;

        public String getName() {
            // Returns an empty string in place of null, so setText in getView always receives
            // text.
            return null == name ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
