/*
 * Supplies an expandable list of offline map cities: each group is a MyOfflineMapEntitiy, and its
 * city list supplies the child rows, each showing a city name, a formatted size and a
 * download-status label. Tapping a status label turns the record's download type into a start or
 * pause call on the shared MKOfflineMap, then sends message 1000 to the handler so its owner can
 * refresh the list. The data list and the offline-map instance can be swapped through setters,
 * which do not call notifyDataSetChanged, so redrawing after a swap is left to the caller.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.MyMKOLSearchRecord;
import com.rendalin.lingtong.ui.entity.MyOfflineMapEntitiy;
import com.rendalin.lingtong.ui.util.map.BMapUtil;

import java.util.List;

public class LocalExpandableMapAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Groups in display order; getGroupCount and getChildrenCount read it without a null check, so
	 * it must be set before the list asks for counts.
	 */
	private List<MyOfflineMapEntitiy> mDataList ;
	private MKOfflineMap mOffline;
	/**
	 * Receives message 1000 after every status tap, whatever the tap did.
	 */
	private Handler myHandler;
	
	public LocalExpandableMapAdapter(Context context,Handler myHandler, MKOfflineMap mOffline,List<MyOfflineMapEntitiy> mDataList) {
		super();
		this.context = context;
		this.mDataList = mDataList;
		this.mOffline = mOffline;
		this.myHandler = myHandler;
	}
	
	/**
	 * Replaces only the reference; the shown rows change once the caller notifies the list.
	 */
	public void setDataList(List<MyOfflineMapEntitiy> mDataList) {
		this.mDataList = mDataList;
	}
	
	public void setMKOfflineMap(MKOfflineMap mOffline) {
		this.mOffline = mOffline;
	}
	
	@Override
	public int getGroupCount() {
		return mDataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDataList.get(groupPosition).getCityList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDataList.get(groupPosition).getCityList().get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so the list does not track rows by
	 * id across data changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// On first inflation the two views are looked up once and stored in the tag; recycled
		// views reuse that holder instead of searching again.
		GroupHolder holder = null;
		if(convertView == null){
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_map_expandable_group, null);
			holder.group_name = (TextView) convertView.findViewById(R.id.tv_map_group_title);
			holder.group_arrows = (ImageView) convertView.findViewById(R.id.iv_map_group_arrows);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		// The arrow image is set in both branches below, because a recycled group view keeps the
		// arrow from the group it showed before.
		holder.group_name.setText(mDataList.get(groupPosition).getCityName());
		if(isExpanded){//是否组展开，默认是false
			holder.group_arrows.setImageResource(R.drawable.icon_arrow_up);
		}else{
			holder.group_arrows.setImageResource(R.drawable.icon_arrow_down);
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// When the list is null, no row is bound and convertView is returned as it came in.
		if(mDataList != null){
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_map_city, null);
				holder.tv_map_city = (TextView) convertView.findViewById(R.id.tv_map_city);
				holder.tv_map_city_size = (TextView)convertView.findViewById(R.id.tv_map_city_size);
				holder.tv_map_city_status = (TextView)convertView.findViewById(R.id.tv_map_city_status);
				holder.view_line = (View) convertView.findViewById(R.id.view_line);
				holder.view_line_bottom = (View) convertView.findViewById(R.id.view_line_bottom);
				convertView.setTag(holder);
			}else{//存放数据  那里时候调用 取决于 listview UI优化原理  listview 只画出屏幕能显示的 并不需要整体画出来 优化的 Android系统去做
				holder = (ViewHolder) convertView.getTag();
			}
			final MyMKOLSearchRecord result;
			// Children must be MyMKOLSearchRecord instances; any other element type fails this
			// cast.
			result = (MyMKOLSearchRecord) mDataList.get(groupPosition).getCityList().get(childPosition);
			MKOLSearchRecord tmp = result.getMkolSearchRecord();
			holder.tv_map_city.setText(tmp.cityName);
			holder.tv_map_city_size.setText(BMapUtil.formatDataSize(tmp.size));
			holder.tv_map_city_status.setText(getCityStatus(result));
			// The listener is set again on every bind, so a recycled row acts on the record it now
			// shows, held in the final local result.
			holder.tv_map_city_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The refresh message is sent after this call even for FINISHED and WAITING,
					// where no offline-map call is made.
					cityStatusOnClickEvent(result);
					// 通知刷新列表
					myHandler.sendEmptyMessage(1000);
				}
			});
			// Only the last child hides the inner divider and shows the bottom line; with 3
			// cities, children 0 and 1 show view_line and child 2 shows view_line_bottom. Both
			// visibilities are set on every bind because a recycled row keeps its earlier state.
			holder.view_line.setVisibility(childPosition == mDataList.get(groupPosition).getCityList().size()-1 ? View.GONE : View.VISIBLE);
			holder.view_line_bottom.setVisibility(childPosition == mDataList.get(groupPosition).getCityList().size()-1 ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no selection; the status label's own listener is their only click
		// target.
		return false;
	}

	private class GroupHolder{
		private TextView group_name;
		private ImageView group_arrows;
	}
	
	private class ViewHolder {
		private TextView tv_map_city;
		private TextView tv_map_city_size;
		private TextView tv_map_city_status;
		private View view_line;
		private View view_line_bottom;
	}
	
	/**
	 * UNDEFINED and SUSPENDED start the download by cityID, DOWNLOADING pauses it, and FINISHED,
	 * WAITING or any other type leave the offline map untouched.
	 */
	protected void cityStatusOnClickEvent(MyMKOLSearchRecord tmp) {
		switch(tmp.getMkDownloadType()){
		case FINISHED:
			break;
		case UNDEFINED:
			mOffline.start(tmp.getMkolSearchRecord().cityID);
			break;
		case SUSPENDED:
			mOffline.start(tmp.getMkolSearchRecord().cityID);
			break;
		case DOWNLOADING:
			mOffline.pause(tmp.getMkolSearchRecord().cityID);
			break;
		case WAITING:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps each download type to the label text used in the child row; an unlisted type falls back
	 * to the same download label as UNDEFINED.
	 */
	private String getCityStatus(MyMKOLSearchRecord tmp) {
		String result = "";
		switch(tmp.getMkDownloadType()){
			case FINISHED:
				result = context.getResources().getString(R.string.downloaded);
				break;
			case UNDEFINED:
				result = context.getResources().getString(R.string.download);
				break;
			case SUSPENDED:
				result = context.getResources().getString(R.string.paused);
				break;
			case DOWNLOADING:
				result = context.getResources().getString(R.string.downloading);
				break;
			case WAITING:
				result = context.getResources().getString(R.string.wait_download);
				break;
			default:
				result = context.getResources().getString(R.string.download);
				break;
		}
		return result;
	}
}
