package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torneto.service.service.livetelecast.LiveTelecastEntitiy;
import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * Live-telecast history: one row per phone number, with a button that removes the row. The removal
 * is reported to the host's handler as UPDATE_UI (100, the code the invite and join screens use to
 * refresh the list). Item ids are positions, which the hosts use as indexes into their list.
 */
public class LiveTelecastAdapter extends BaseAdapter {

    private static final int UPDATE_UI = 100;

    private Context context;
    private Handler handler;
    private List<LiveTelecastEntitiy> dataList;

    public LiveTelecastAdapter(Context context, Handler handler, List<LiveTelecastEntitiy> dataList) {
        this.context = context;
        this.handler = handler;
        this.dataList = dataList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_telecast, parent, false);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.live_telecast_user_name);
            viewHolder.delete = convertView.findViewById(R.id.live_telecast_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.userName.setText(dataList.get(position).getUserName());
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataList.remove(position);
                handler.sendEmptyMessage(UPDATE_UI);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView userName;
        private View delete;
    }
}
