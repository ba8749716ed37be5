/*
 * Lists offline map cities with the name, a formatted data size and a status label. The label
 * comes from each record's download type. Tapping the status starts or pauses that city's download
 * on the shared MKOfflineMap, then sends message 1000 to the owner's Handler so it can refresh.
 * The same download type decides both the label and the action a tap takes.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.MyMKOLSearchRecord;
import com.rendalin.lingtong.ui.util.map.BMapUtil;

import java.util.List;

public class OfflineMapAdapter extends BaseAdapter {

	private Context context;
	private List<MyMKOLSearchRecord> mDataList;
	private MKOfflineMap mOffline;
	private Handler myHandler;
	
	public OfflineMapAdapter(Context context, Handler myHandler, MKOfflineMap mOffline, List<MyMKOLSearchRecord> mDataList) {
		this.context = context;
		this.mDataList = mDataList;
		this.mOffline = mOffline;
		this.myHandler = myHandler;
	}
	
	public void setDataList(List<MyMKOLSearchRecord> list) {
		this.mDataList = list;
	}
	
	/**
	 * Replaces the offline map used by later taps, so rows bound earlier act on the new one.
	 */
	public void setMKOfflineMap(MKOfflineMap offline) {
		this.mOffline = offline;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null here, since its size is read directly.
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
		if (mDataList != null) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_map_city, null);
                holder.cityName = (TextView) convertView
                        .findViewById(R.id.tv_map_city);
                holder.citySize = (TextView) convertView
                        .findViewById(R.id.tv_map_city_size);
                holder.cityStatus = (TextView) convertView
                        .findViewById(R.id.tv_map_city_status);
                holder.line = convertView.findViewById(R.id.view_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MyMKOLSearchRecord tmp = mDataList.get(position);
            final MKOLSearchRecord entity = tmp.getMkolSearchRecord();
            holder.cityName.setText(entity.cityName);
            // The record's size is boxed to a Long for formatting into readable text.
            holder.citySize.setText(BMapUtil.formatDataSize(Long.valueOf(entity.dataSize)));
            holder.cityStatus.setText(getCityStatus(tmp));
            holder.cityStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cityStatusOnClickEvent(tmp, entity);
                    // The message is sent after every tap, including WAITING and FINISHED rows,
                    // where no download call is made.
                    myHandler.sendEmptyMessage(1000);
                }
            });
            // Hides the divider under the last row only.
            holder.line.setVisibility(position == mDataList.size() - 1 ? View.GONE
                    : View.VISIBLE);
        }
		return convertView;
	}

    private class ViewHolder {
        private TextView cityName;
        private TextView citySize;
        private TextView cityStatus;
        private View line;
    }
	
	/**
	 * UNDEFINED and SUSPENDED start the city's download, DOWNLOADING pauses it, and every other
	 * type makes no call.
	 */
	protected void cityStatusOnClickEvent(MyMKOLSearchRecord tmp, MKOLSearchRecord entity) {
		switch (tmp.getMkDownloadType()) {
		case UNDEFINED:
			// 开始下载
			mOffline.start(entity.cityID);
			break;
		case DOWNLOADING:
			// 暂停下载
			mOffline.pause(entity.cityID);
			break;
		case SUSPENDED:
			// 开始下载
			mOffline.start(entity.cityID);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps each download type to its label; a type not listed falls back to the same label as
	 * UNDEFINED.
	 */
	private String getCityStatus(MyMKOLSearchRecord tmp) {
		String result = "";
		switch (tmp.getMkDownloadType()) {
		case UNDEFINED:
			result = context.getResources().getString(R.string.download);
			break;
		case WAITING:
			result = context.getResources().getString(R.string.wait_download);
			break;
		case FINISHED:
			result = context.getResources().getString(R.string.downloaded);
			break;
		case DOWNLOADING:
			result = context.getResources().getString(R.string.downloading);
			break;
		case SUSPENDED:
			result = context.getResources().getString(R.string.paused);
			break;
		default:
			result = context.getResources().getString(R.string.download);
			break;
		}
		return result;
	}
}
