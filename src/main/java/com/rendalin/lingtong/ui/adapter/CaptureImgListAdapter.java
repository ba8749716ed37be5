/*
 * Lists snapshot groups, each row showing a date and a nested grid with its own
 * CaptureImgGridAdapter. Every bind creates a new grid adapter and stores it in gridMap under the
 * group's date, so setProgress reaches the grid most recently bound for that date. Edit mode is
 * passed to each grid when it is bound. Tapping a cell flattens all groups into one list and sends
 * message 1001 with the tapped snap's index in that list and the whole list. As the ListView's
 * scroll listener, the adapter remembers the first visible row so refreshes can jump back to it.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.ListSnapData;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureImgListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private List<ListSnapData> mDataList;
	/**
	 * Keyed by date string, so groups with equal dates share one entry and the last bound wins.
	 */
	private Map<String, CaptureImgGridAdapter> gridMap = new HashMap<String, CaptureImgGridAdapter>();
	private Context context;
	private Handler myHandler;
	private boolean isEidtMode;
	private ListView listView;
	/**
	 * Updated on every scroll callback and read by notifyDataSetChanged.
	 */
	private int mFirstVisibleItem;

	public CaptureImgListAdapter(Context context, ListView listView, Handler myHandler, List<ListSnapData> mDataList) {
		this.context = context;
		this.listView = listView;
		listView.setOnScrollListener(this);
		this.myHandler = myHandler;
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

	public void setEditMode(boolean isEidtMode) {
		this.isEidtMode = isEidtMode;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Jumping back to the remembered first row before rebinding keeps the list at that row
		// instead of wherever the refresh would leave it.
		listView.setSelection(mFirstVisibleItem);
		super.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_img_capture_list, null);
			holder.date = (TextView) convertView.findViewById(R.id.tv_data);
			holder.gird = (MyGridView) convertView.findViewById(R.id.grid_photo);
			holder.shade = (TextView) convertView.findViewById(R.id.operation_shadow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ListSnapData listSnapData = mDataList.get(position);
		holder.date.setText(listSnapData.getDate());
		// A new adapter is built on every bind, replacing the gridMap entry; its constructor also
		// takes over the grid's scroll listener.
		final CaptureImgGridAdapter adapter = new CaptureImgGridAdapter(context, myHandler, listSnapData.getSnapDatas(),
				holder.gird);
		adapter.isdelete(isEidtMode);
		gridMap.put(listSnapData.getDate(), adapter);
		holder.gird.setAdapter(adapter);
		holder.gird.setSelector(R.color.transparent);
		holder.gird.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stays 0 if the tapped snap is not found in the flattened list.
				int pos = 0;
				List<ExpandSnapData> snap_all = new ArrayList<ExpandSnapData>();
				for (int i = 0; i < mDataList.size(); i++) {
					snap_all.addAll(mDataList.get(i).getSnapDatas());
				}
				for (int i = 0; i < snap_all.size(); i++) {
					// Here position is the grid cell, not the list row. Example: groups of 3 and 2
					// snaps, tapping the second cell of the second group gives index 3+1 = 4. With
					// equal snaps, the first match wins.
					if (listSnapData.getSnapDatas().get(position).equals(snap_all.get(i))) {
						pos = i;
						break;
					}
				}
				Message msg = myHandler.obtainMessage();
				msg.what = 1001;
				Bundle bundle = new Bundle();
				bundle.putInt("postion", pos);
				// snap_all is an ArrayList, which implements Serializable, so the cast holds.
				bundle.putSerializable("imagelist", (Serializable) snap_all);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		});
		// The shadow view is shown only under the last row.
		holder.shade.setVisibility(position == mDataList.size() - 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public void setProgress(String gridTag, String progressTag, int percent) {
		try {
			// gridTag is a group date; dates with no bound grid are ignored.
			if (gridMap.containsKey(gridTag)) {
				gridMap.get(gridTag).setProgress(progressTag, percent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setData(List<ListSnapData> mDataList) {
		this.mDataList = mDataList;
		// Old grid adapters are dropped, so no progress is delivered until rows are bound again.
		gridMap.clear();
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView date;
		public MyGridView gird;
		private TextView shade;
	}
	
	 @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	       
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    	this.mFirstVisibleItem = firstVisibleItem;
	    }

}
