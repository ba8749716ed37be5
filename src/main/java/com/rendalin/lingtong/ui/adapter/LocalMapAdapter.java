/*
 * Lists MKOLUpdateElement entries, each row showing a city name, its formatted size and a blue
 * delete label. Tapping the label sends message 1003 with the city's ID in arg1 to the handler, so
 * the deletion itself happens wherever that handler is run. Rows use the item_map_city layout
 * shared with LocalExpandableMapAdapter, but only four of its views are bound here.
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
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.map.BMapUtil;

import java.util.List;

public class LocalMapAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount and getItem read this without a null check, so it must be set before the list asks
	 * for rows.
	 */
	private List<MKOLUpdateElement> mDataList;
	private Handler myHandler;

	public LocalMapAdapter(Context context,Handler myHandler, List<MKOLUpdateElement> mDataList) {
		super();
		this.context = context;
		this.mDataList = mDataList;
		this.myHandler = myHandler;
	}

	/**
	 * Replaces only the reference; the caller must notify the list to redraw.
	 */
	public void setDataList(List<MKOLUpdateElement> mDataList) {
		this.mDataList = mDataList;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null list, no row is bound and convertView is returned unchanged.
		if(mDataList != null){
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_map_city, null);
				holder.tv_map_city = (TextView) convertView.findViewById(R.id.tv_map_city);
				holder.tv_map_city_size = (TextView)convertView.findViewById(R.id.tv_map_city_size);
				holder.tv_map_city_status = (TextView)convertView.findViewById(R.id.tv_map_city_status);
				holder.view_line = (View) convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			}else{//存放数据  那里时候调用 取决于 listview UI优化原理  listview 只画出屏幕能显示的 并不需要整体画出来 优化的 Android系统去做
				holder = (ViewHolder) convertView.getTag();
			}
			final MKOLUpdateElement entity;
			entity = mDataList.get(position);
			holder.tv_map_city.setText(entity.cityName);
			holder.tv_map_city_size.setText(BMapUtil.formatDataSize(entity.size));
			// Color, text and listener are set on every bind, so a recycled row always carries the
			// delete action for the element it now shows.
			holder.tv_map_city_status.setTextColor(context.getResources().getColor(R.color.blue));
			holder.tv_map_city_status.setText(context.getResources().getString(R.string.delete));
			holder.tv_map_city_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 通知删除该城市的离线地图
					Message msg = myHandler.obtainMessage();
					// Message 1003 marks a delete request, separate from the 1000 refresh message
					// used by the expandable adapter; arg1 carries the cityID, and obtainMessage
					// ties the message to myHandler so sendToTarget delivers it there.
					msg.what = 1003;
					msg.arg1 = entity.cityID;
					msg.sendToTarget();
				}
			});
			// The divider is hidden only on the last row; for 4 cities, rows 0 to 2 show it and
			// row 3 does not. view_line_bottom is never bound here, so the layout's default
			// visibility applies to it.
			holder.view_line.setVisibility(position == mDataList.size()-1 ? View.GONE : View.VISIBLE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		private TextView tv_map_city;//城市名称
		private TextView tv_map_city_size;//城市地图大小
		private TextView tv_map_city_status;//城市地图下载状态
		private View view_line;//条目分割线
	}
}
