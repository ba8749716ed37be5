/*
 * Shows rails (GetRailData) by name, each row with delete and edit labels that pass the row
 * position to optional listener callbacks. In checkbox mode, chosen at construction, each row also
 * shows an image marking whether it is the single checked index. setCheckedIndex only stores the
 * index, so the caller must notify the list for the images to change. getItem and getItemId return
 * fixed values, so callers look up the rail in their own list using the reported position.
 */
package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.service.data.GetRailData;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.List;

public class LocationRailListAdapter extends BaseAdapter {
	private final String TAG = "LocationRailListAdapter";
	private Context context;
	private List<GetRailData> dataList;
	/**
	 * Both listeners stay null until set, and clicks are then ignored; they are read at click
	 * time, so a listener set later also applies to rows already shown.
	 */
	DeleteClickListener deleteClickListener;
	EditClickListener editClickListener;
    private boolean showCheckBox = false;
    /**
     * -1 marks no row as checked, since no position is below 0.
     */
    private int checkedIndex = -1;
    
	public LocationRailListAdapter(Context context,
			List<GetRailData> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
	}	
	
	
	public LocationRailListAdapter(Context context, List<GetRailData> dataList, boolean showCheckBox) {
		super();
		this.context = context;
		this.dataList = dataList;
		this.showCheckBox = showCheckBox;
	}


	public void setDeleteListener(DeleteClickListener deleteClickListener){
		this.deleteClickListener = deleteClickListener;
	}
	public void setEditListener(EditClickListener editClickListener){
		this.editClickListener = editClickListener;
	}

	@Override
	public int getCount() {		
		// A null list gives zero rows, so getView is not asked to read it.
		return dataList == null?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, like the id of 0 below; the rail data is reached only through the position
		// passed to the callbacks.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rail_location_list, null);
			viewHolder = new ViewHolder();
			viewHolder.textview_name = (TextView)convertView.findViewById(R.id.textview_name);
			viewHolder.textview_delete = (TextView)convertView.findViewById(R.id.textview_delete);
			viewHolder.textview_edit= (TextView)convertView.findViewById(R.id.textview_edit);
			viewHolder.img_checkbox = (ImageView) convertView.findViewById(R.id.img_checkbox);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Visibility and image are set on every bind, because a recycled row keeps the checkbox
		// state of the row it showed before.
		if(showCheckBox == true){
			viewHolder.img_checkbox.setVisibility(View.VISIBLE);
			if(position == checkedIndex){
				viewHolder.img_checkbox.setImageDrawable(context.getResources().getDrawable(R.drawable.rail_checked));
			}else{
				viewHolder.img_checkbox.setImageDrawable(context.getResources().getDrawable(R.drawable.rail_unchecked));
			}
		}else{
			viewHolder.img_checkbox.setVisibility(View.GONE);
		}
		
		viewHolder.textview_name.setText(dataList.get(position).getRail_name());
		// Each listener captures the final position and is set again on every bind, so a recycled
		// row reports the position it now shows.
		viewHolder.textview_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deleteClickListener !=null){
					deleteClickListener.onclick(position);
				}
			}
		});
		viewHolder.textview_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editClickListener!=null){
					editClickListener.onclick(position);
				}
			}
		});
		return convertView;
	}
	
	public interface DeleteClickListener{
		public void onclick(int paositon);
	}
	public interface EditClickListener{
		public void onclick(int paositon);
	}
	
	/**
	 * Stores the index only; the caller must call notifyDataSetChanged to move the check mark.
	 */
	public void setCheckedIndex(int index) {
		this.checkedIndex = index;
	}
	
	public int getCheckedIndex() {
		return checkedIndex;
	}
	
	class ViewHolder{
		private TextView textview_name;
		private TextView textview_delete;
		private TextView textview_edit;
		private ImageView img_checkbox;
	}
	
	/**
	 * Shows a toast naming the delete or edit label by its view id; any other id does nothing.
	 */
	class ButtonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {			
			switch (v.getId()) {
			case R.id.textview_delete:
				ToastUtils.showToast("textview_delete");
				break;
			case R.id.textview_edit:
				ToastUtils.showToast("textview_edit");
				break;
			default:
				break;
			}
		}
	}
}
