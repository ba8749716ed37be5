/*
 * Shows offline map packages being downloaded, with one row per MKOLUpdateElement that holds the
 * city name, package size, a progress view and status icons. Taps are turned into messages on the
 * Handler passed in. Each message's what holds a code and its arg1 the element's cityID, so the
 * owner of the Handler decides what each tap does. Which icon is visible and which listeners are
 * set depends on the element's status field.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.view.ProgressViewBlue;

import java.util.List;

public class DownloadingMapAdapter extends BaseAdapter {

    private Context context;
    private List<MKOLUpdateElement> mDataList;
    private Handler myHandler;

    public DownloadingMapAdapter(Context context, Handler myHandler, List<MKOLUpdateElement> dataList) {
        this.context = context;
        this.mDataList = dataList;
        this.myHandler = myHandler;
    }

    /**
     * Swaps the list without refreshing; the caller must call notifyDataSetChanged for rows to
     * change.
     */
    public void setDataList(List<MKOLUpdateElement> dataList) {
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        // Unlike getView, this does not handle a null list, so the list must be non-null whenever
        // the ListView asks for a count.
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
        // With a null list, the passed convertView is returned unchanged, which is null when a row
        // is first created.
        if (mDataList != null) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_map_downloading_city, null);
                vh.cityName = (TextView) convertView.findViewById(R.id.tv_map_city);
                vh.packageSize = (TextView) convertView.findViewById(R.id.tv_map_city_size);
                vh.progressViewBlue = (ProgressViewBlue) convertView.findViewById(R.id.pv_map_downloading_num);
                vh.pause = (ImageView) convertView.findViewById(R.id.iv_map_downloading_pause);
                vh.waiting = (ImageView) convertView.findViewById(R.id.iv_map_downloading_waiting);
                vh.line = convertView.findViewById(R.id.view_line);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final MKOLUpdateElement entity = mDataList.get(position);
            vh.cityName.setText(entity.cityName);
            vh.packageSize.setText(BMapUtil.formatDataSize(entity.serversize));
            // The divider is hidden under the last row only.
            vh.line.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);
            vh.progressViewBlue.setVisibility(View.VISIBLE);
            // A maximum of 100 makes ratio read as a percent, e.g. ratio 45 fills 45 of 100.
            vh.progressViewBlue.setfMax(100.0F);
            vh.progressViewBlue.setProgress(entity.ratio);
            // Message 1000 is sent each time a row at ratio 100 is bound, so redraws and scrolling
            // can send it more than once for the same city.
            if (entity.ratio == 100) {
                myHandler.sendEmptyMessage(1000);
            }
            // status values of the offline map element
            switch (entity.status) {
                // Status 1 keeps the progress view visible and makes tapping it send 1002 with the
                // cityID.
                case 1:
                    // Only the progress listener is replaced here; the waiting and pause views may
                    // keep listeners from a recycled row's earlier binding, but they are hidden.
                    vh.pause.setVisibility(View.GONE);
                    vh.waiting.setVisibility(View.GONE);
                    vh.progressViewBlue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 1002;
                            msg.arg1 = entity.cityID;
                            // obtainMessage targets myHandler, so sendToTarget delivers the
                            // message on that Handler's thread.
                            msg.sendToTarget();
                        }
                    });
                    break;
                // Status 2 shows only the waiting icon, and tapping it sends 1001.
                case 2:
                    vh.waiting.setVisibility(View.VISIBLE);
                    vh.progressViewBlue.setVisibility(View.GONE);
                    vh.pause.setVisibility(View.GONE);
                    vh.waiting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 1001;
                            msg.arg1 = entity.cityID;
                            msg.sendToTarget();
                        }
                    });
                    break;
                // Status 3 shows only the pause icon, which sends 1004; the progress view also
                // gets a 1001 listener, but it stays hidden while this status holds.
                case 3:
                    vh.progressViewBlue.setVisibility(View.GONE);
                    vh.waiting.setVisibility(View.GONE);
                    vh.pause.setVisibility(View.VISIBLE);
                    vh.pause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 1004;
                            msg.arg1 = entity.cityID;
                            msg.sendToTarget();
                        }
                    });
                    vh.progressViewBlue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 1001;
                            msg.arg1 = entity.cityID;
                            msg.sendToTarget();
                        }
                    });
                    break;
                // Any other status hides the pause and waiting icons and drops the progress bar's
                // listener left from the recycled row's last binding.
                default:
                    vh.pause.setVisibility(View.GONE);
                    vh.waiting.setVisibility(View.GONE);
                    vh.progressViewBlue.setOnClickListener(null);
                    break;
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView cityName;
        private TextView packageSize;
        private ImageView pause;
        private ImageView waiting;
        private ProgressViewBlue progressViewBlue;
        private View line;
    }
}
