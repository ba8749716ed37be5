package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.service.data.DeviceShareData;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.ChineseUrlEncodingUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Accounts a device was shared with before, as rows like SharedListViewAdapter's but without the
 * cancel button: DeviceShareHistoryActivity hands the tapped row's account back to its caller.
 */
public class HistorySharedListViewAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceShareData.Data> dataList;

    public HistorySharedListViewAdapter(Context context, List<DeviceShareData.Data> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
    }

    public void setDataList(List<DeviceShareData.Data> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public DeviceShareData.Data getItem(int position) {
        return dataList == null ? null : dataList.get(position);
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
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_history_shared, null);
            viewHolder.headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
            viewHolder.account = (TextView) convertView.findViewById(R.id.account);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DeviceShareData.Data data = dataList.get(position);
        viewHolder.account.setText(data.getUserAccount());
        viewHolder.nickname.setText(data.getUserName());
        // As in SharedListViewAdapter: only a non-empty URL is loaded, and a failed load shows the
        // launcher icon.
        if (data.getHeadimg() != null && !data.getHeadimg().isEmpty()) {
            Picasso.with(context).load(ChineseUrlEncodingUtils.toBrowserCode(data.getHeadimg()))
                    .error(R.drawable.ic_launcher).into(viewHolder.headPortrait);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.headPortrait);
            viewHolder.headPortrait.setImageResource(R.drawable.icon_default_head);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView headPortrait;
        private TextView account;
        private TextView nickname;
    }
}
