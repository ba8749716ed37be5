/*
 * Binds TermInfo entries to rows of a device list where each terminal can be bound or unbound, and
 * where terminals bound by this user also show their work state and data flow details. getView
 * fills each recycled row from the TermInfo at that position. It reads the remaining flow and the
 * validity time for the terminal's user name from the Service singleton's FlowManager, and it
 * attaches click listeners. Those listeners wrap the TermInfo in an ItemClickEvent typed BIND,
 * UNBIND, RECHAREG or DETAIL and hand it to the ItemClickListener registered through
 * setClickListener; they do nothing if none is set.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.flow.FlowManager;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.StringUtil;

import java.util.List;

/**
 * desc:添加设备的适配器
 */
@SuppressLint("InflateParams")
public class TermListInfoAdapter extends BaseAdapter {

    private Context context;


    //数据信息
    private List<TermInfo> list;

    //终端工作状态
    private int[] workState = {R.string.state_offline, R.string.state_sleep,
            R.string.state_online, R.string.state_online, R.string.state_online,
            R.string.state_sleep, R.string.state_cruise};

    /**
     * Receives every button event; it may stay null, in which case clicks are ignored.
     */
    private ItemClickListener clickListener;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param list    数据信息
     */
    public TermListInfoAdapter(Context context, List<TermInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_term_list_info, null);
            viewHolder.termName = (TextView) convertView.findViewById(R.id.term_name);
            viewHolder.workStatus = (TextView) convertView.findViewById(R.id.term_status);
            viewHolder.bindStatus = (Button) convertView.findViewById(R.id.bind_status);
            viewHolder.flowDetail = (TextView) convertView.findViewById(R.id.detail);
            viewHolder.flowSurplus = (TextView) convertView.findViewById(R.id.flow_surplus);
            viewHolder.flowValidity = (TextView) convertView.findViewById(R.id.flow_validity);
            viewHolder.flowLayout = (LinearLayout) convertView.findViewById(R.id.flow_layout);
            viewHolder.flowRecharge = (TextView) convertView.findViewById(R.id.flow_recharge);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Captured as final so the click listeners below act on the terminal this row showed when
        // it was last bound.
        final TermInfo bind = list.get(position);
        viewHolder.termName.setText(bind.getTermName());
        // Only terminals bound by this user get a red unbind button, a work-state text and the
        // flow section. Every other bind state gets a blue bind button, the no_bind text and a
        // hidden flow section.
        if (bind.getBindState() == TermInfo.BindState.BIND_BY_YOU) {
            viewHolder.bindStatus.setBackgroundResource(R.drawable.selector_btn_half_angle_red);
            viewHolder.bindStatus.setText(context.getResources().getString(R.string.unbind));

            // States at or above seven fall back to index 0, the offline string, so a state of 8
            // reads as offline.
            int state = bind.getWorkState();
            if (state >= workState.length){
                state = 0;
            }
            viewHolder.workStatus.setText(checkWorkStatus(
                    context.getResources().getString(workState[state])));
            viewHolder.flowLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bindStatus.setBackgroundResource(R.drawable.selector_btn_half_angle_blue);
            viewHolder.bindStatus.setText(context.getResources().getString(R.string.bind));
            viewHolder.workStatus.setText(checkWorkStatus(
                    context.getResources().getString(R.string.no_bind)));
            viewHolder.flowLayout.setVisibility(View.GONE);
        }

        viewHolder.bindStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind state is checked again at click time, so the event type follows the
                // TermInfo's state at that moment rather than when the row was drawn.
                if (bind.getBindState() == TermInfo.BindState.BIND_BY_YOU) {
                    if (clickListener != null) {
                        ItemClickEvent event = new ItemClickEvent();
                        event.setTermInfo(bind);
                        event.setItemClickEventType(ItemClickEventType.UNBIND);
                        clickListener.clickEvent(event);
                    }
                } else {
                    if (clickListener != null) {
                        ItemClickEvent event = new ItemClickEvent();
                        event.setTermInfo(bind);
                        event.setItemClickEventType(ItemClickEventType.BIND);
                        clickListener.clickEvent(event);
                    }
                }
            }
        });

        /**
         * 流量充值
         */
        viewHolder.flowRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    ItemClickEvent event = new ItemClickEvent();
                    event.setItemClickEventType(ItemClickEventType.RECHAREG);
                    event.setTermInfo(bind);
                    clickListener.clickEvent(event);
                }
            }
        });

        /**
         * 流量详细
         */
        viewHolder.flowDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    ItemClickEvent event = new ItemClickEvent();
                    event.setItemClickEventType(ItemClickEventType.DETAIL);
                    event.setTermInfo(bind);
                    clickListener.clickEvent(event);
                }
            }
        });

        /*获取终端的剩余流量*/
        FlowManager flowManager = Service.getInstance().getFlowManager();
        // Flow figures are set for every row, including unbound ones whose flow section is hidden.
        // They are keyed by the terminal's user name, and the remaining amount is passed through
        // StringUtil.getMKBSizeFromKB before it is placed into the flow_surplus format.
        int remain = flowManager.getAssiginRemainFlow(bind.getUserName());
        viewHolder.flowSurplus.setText(String.format(
                context.getResources().getString(R.string.flow_surplus), StringUtil.getMKBSizeFromKB(remain)));

        /*获取终端流量的有效期*/
        String validityTiem = flowManager.getAssiginValidityTimeWithString(bind.getUserName());
        // The validity time already comes from FlowManager as a string and is inserted into the
        // validity_time format as is.
        viewHolder.flowValidity.setText(String.format(
                context.getResources().getString(R.string.validity_time), validityTiem));

        return convertView;
    }

    /**
     * 检查终端的状态
     *
     * @param tmpContent
     * @return
     */
    private Spanned checkWorkStatus(String tmpContent) {
        // Starts as an empty Spanned so that an empty or null status yields no text rather than
        // the label alone.
        Spanned spanned = Html.fromHtml("");
        if (!TextUtils.isEmpty(tmpContent)) {
            // Builds a two-part HTML string: the status label in level_two_text_color followed by
            // the given state text in level_one_text_color. The colors are inserted as the int
            // values that getColor returns.
            spanned = Html.fromHtml("<font color= " + context.getResources().getColor(R.color.level_two_text_color)
                    + " size = 16sp >" + context.getResources().getString(R.string.status) + "</font>"
                    + "<font color=" + context.getResources().getColor(R.color.level_one_text_color)
                    + " size = 16sp>" + tmpContent + "</font>");
        }
        return spanned;
    }


    /**
     * 更新数据信息
     *
     * @param dataList 待更新的数据信息
     */
    public void setListData(List<TermInfo> dataList) {
        // Only replaces the reference; the caller must call notifyDataSetChanged for the rows to
        // be rebound.
        this.list = dataList;
    }

    /**
     * 设置监听器，接收表格中的回调事件
     *
     * @param clickListener 监听器
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the row's child views, which are looked up once at inflation and reused through the
     * view tag when a row is recycled.
     */
    private class ViewHolder {
        private TextView termName;
        private TextView workStatus;
        private Button bindStatus;

        /*流量控件信息*/
        private TextView flowDetail;
        private TextView flowSurplus;
        private TextView flowValidity;
        private LinearLayout flowLayout;
        private TextView flowRecharge;
    }
}
