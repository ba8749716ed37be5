/*
 * Lists data plans with one row per FlowInfo, each showing a numbered label, name, remaining and
 * used amounts, end date and a wheel for the share already used. Each bind computes remaining as
 * total minus used. It also maps used over total onto a 0 to 360 wheel with a percent label.
 * ProgressRunnable can instead step a holder's wheel up one unit at a time.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneto.service.service.flow.FlowInfo;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.view.ProgressWheelView;

import java.util.List;

public class FlowListAdapter extends BaseAdapter {
    private Context context;
    private List<FlowInfo> mDataList;

    public FlowListAdapter(Context context, List<FlowInfo> mDataList) {
        this.context = context;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        // The list must not be null; setData replaces it and refreshes.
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flow_info, null);
            holder.flowNum = (TextView) convertView.findViewById(R.id.tv_flow_num);
            holder.flowName = (TextView) convertView.findViewById(R.id.tv_flow_name);
            holder.flowUsedProgress = (ProgressWheelView) convertView.findViewById(R.id.progress_bar_used);
            holder.flowSurplus = (TextView) convertView.findViewById(R.id.tv_flow_surplus);
            holder.flowUsed = (TextView) convertView.findViewById(R.id.tv_flow_used);
            holder.flowValidity = (TextView) convertView.findViewById(R.id.tv_flow_validity);
            holder.flow_divider = convertView.findViewById(R.id.flow_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FlowInfo info = mDataList.get(position);
        // Plans are numbered from 1 by position, so the first row reads 套餐1.
        holder.flowNum.setText("套餐" + (position + 1));
        holder.flowName.setText(info.getFlowName());
        // Remaining is computed as total minus used before formatting.
        holder.flowSurplus.setText(StringUtil.getMKBSizeFromKB((info.getTotalFlow() - info.getUsedFlow())));
        holder.flowUsed.setText(StringUtil.getMKBSizeFromKB(info.getUsedFlow()));
        holder.flowValidity.setText(StringUtil.getDate(info.getEndTime()));
        holder.flow_divider.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);

        int wheelPercent;
        String wheelHint;
        // Used at or above total fills the wheel; this also covers a total of 0 with non-negative
        // used, so the divisions below never divide by zero in that case.
        if (info.getUsedFlow() >= info.getTotalFlow()) {
            wheelPercent = 360;
            wheelHint = "已用\n100%";
        } else {
            // The wheel runs from 0 to 360 and integer division truncates. For example, used 300
            // of total 1000 gives 108 on the wheel and 30%. Both products are computed in long,
            // so large plans keep correct results.
            wheelPercent = (int) ((long) info.getUsedFlow() * 360 / info.getTotalFlow());
            wheelHint = "已用\n" + (long) info.getUsedFlow() * 100 / info.getTotalFlow() + "%";
        }

        holder.flowUsedProgress.setProgress(wheelPercent);
        holder.flowUsedProgress.setText(wheelHint);
        return convertView;
    }

    public void setData(List<FlowInfo> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private TextView flowNum;
        private TextView flowName;
        private TextView flowSurplus;
        private TextView flowUsed;
        private TextView flowValidity;
        private ProgressWheelView flowUsedProgress;
        private View flow_divider;
    }

    /**
     * Animates a holder's wheel by calling incrementProgress repeatedly instead of setting it in
     * one call.
     */
    class ProgressRunnable implements Runnable {
        private ViewHolder viewHolder;
        private int wheelPercent;
        private int wheelProgress;

        public ProgressRunnable(ViewHolder holder, int wheelProgress, int wheelPercent) {
            this.viewHolder = holder;
            this.wheelPercent = wheelPercent;
            this.wheelProgress = wheelProgress;
        }

        @Override
        public void run() {
            // The wheelProgress passed to the constructor is reset here, so only wheelPercent
            // decides where the loop stops.
            wheelProgress = 0;
            while (wheelProgress < 361) {
                viewHolder.flowUsedProgress.incrementProgress();
                wheelProgress++;
                // The check follows the increment, so the wheel steps wheelPercent + 1 times, e.g.
                // 109 steps for 108, and at most 361 steps for 360.
                if (wheelProgress > wheelPercent)
                    break;

                try {
                    // Sleeping 10 ms per step blocks the running thread, about 3.6 s for a full
                    // wheel; an interrupt is only logged and the loop goes on.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
