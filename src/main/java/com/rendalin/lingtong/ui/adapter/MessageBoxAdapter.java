/*
 * Shows a list of Message items, each with a type label, description, time and, for
 * vibration-image event messages, a strip of thumbnails that opens PhotoGalleryActivity. In edit
 * mode each row shows a checkbox. Checked state is kept per position in `checkedStates`, with
 * `isAllSelected` as the answer for positions that have no entry. Row taps and checkbox changes
 * both go to the ItemClickListener. The first and last rows get extra divider and shadow views so
 * the list looks like one group.
 */
package com.rendalin.lingtong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.user.EventMessage;
import com.torneto.service.service.user.Message;
import com.torneto.service.service.user.SystemMessage;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.activity.PhotoGalleryActivity;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.view.HorizontalListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageBoxAdapter extends BaseAdapter {

	private Context context;
	private List<Message> mDataList;
	private boolean isEditMode = false;
	private boolean isAllSelected = false;
	/**
	 * Maps position to checked. A position with no entry reads as isAllSelected. Keys are
	 * positions, so entries follow the index, not the message, if the list changes.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();
	private ItemClickListener itemClickListener;
	
	public MessageBoxAdapter(Context context, List<Message> mDataList) {
		this.context = context;
		this.mDataList = mDataList;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (mDataList != null) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_message_box, parent, false);
				holder.msgLayout = (LinearLayout) convertView
						.findViewById(R.id.main_listview_item_layout);
				holder.msgType = (TextView) convertView
						.findViewById(R.id.message_type);
				holder.msgtime = (TextView) convertView
						.findViewById(R.id.message_time);
				holder.msgContent = (TextView) convertView
						.findViewById(R.id.message_content);
				holder.msgSelect = (CheckBox) convertView
						.findViewById(R.id.main_checkbox);
                holder.msgThumbnail=(HorizontalListView)convertView.findViewById(R.id.message_thumbnail);
                holder.line= convertView.findViewById(R.id.line);
                holder.line2= convertView.findViewById(R.id.line2);
                holder.line3= convertView.findViewById(R.id.line3);
                holder.shadow= (ImageView) convertView.findViewById(R.id.shadow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Message entity = mDataList.get(position);
			// The listener is set on every bind so a recycled row reports its current position.
			holder.msgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onClick(position);
					}
				}
			});
			holder.msgType.setText(setTypeContent(entity));
			holder.msgContent.setText(entity.getDescription());
			holder.msgtime.setText(StringUtil.toTime(entity.getDate()));
			holder.msgSelect.setVisibility(isEditMode() ? View.VISIBLE
					: View.GONE);

			// The old listener is removed before restoring this row's state, so a recycled row
			// does not report a CHECKED event for this position.
			holder.msgSelect.setOnCheckedChangeListener(null);
			// For example, after setAllSelected(true), unticking row 2 stores false for key 2;
			// every other row still reads the default true.
			holder.msgSelect.setChecked(checkedStates.get(position, isAllSelected));
			holder.msgSelect
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Stores this position's choice before reporting it as a CHECKED
							// event.
							checkedStates.put(position, isChecked);
							if (itemClickListener != null) {
								ItemClickEvent itemClickEvent = new ItemClickEvent();
								itemClickEvent
										.setItemClickEventType(ItemClickEventType.CHECKED);
								itemClickEvent.setPosition(position);
								itemClickEvent.setChecked(isChecked);
								itemClickListener.clickEvent(itemClickEvent);
							}
						}
					});
            if(entity instanceof EventMessage){
                if(((EventMessage)entity).getEventType()==EventMessage.EventType.VIBRATION_IMAGE){   //摇一摇图片
                    List<String> filePath = new ArrayList<>();
                    // The empty list above is replaced at once by the message's own picture list,
                    // which may be null.
                    filePath=((EventMessage)entity).getPictures();
                    if(filePath!=null && !filePath.isEmpty()){
                        holder.msgThumbnail.setVisibility(View.VISIBLE);
                        MessageBoxThumbnailAdapter messageBoxThumbnailAdapter = new MessageBoxThumbnailAdapter(context, filePath);
                        holder.msgThumbnail.setAdapter(messageBoxThumbnailAdapter);
                        holder.msgThumbnail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Reads the pictures again at tap time and opens the gallery at
                                // the tapped item's id, under the key "postion", with the
                                // operation controls turned off.
                                List<String> filePath = new ArrayList<>();
                                if(entity instanceof EventMessage){
                                    filePath = ((EventMessage)entity).getPictures();
                                }
                                final List<ExpandSnapData> imagelist=new ArrayList<>() ;
                                for(String name : filePath){
                                    SnapData snapData=new SnapData();
                                    snapData.setFilePath(name);
                                    ExpandSnapData expandSnapData=new ExpandSnapData();
                                    expandSnapData.setSnapData(snapData);
                                    imagelist.add(expandSnapData);
                                }
                                Intent intent=new Intent(context, PhotoGalleryActivity.class);
                                intent.putExtra("postion",(int)id);
                                intent.putExtra("isShowOperation",false);
                                intent.putExtra("imagelist", (Serializable) imagelist);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });

                    }else{
                        holder.msgThumbnail.setVisibility(View.GONE);
                    }
                }else{
                    holder.msgThumbnail.setVisibility(View.GONE);
                }
            }else{
                holder.msgThumbnail.setVisibility(View.GONE);
            }
            /*整体分组样式*/
            holder.line.setVisibility(position==0?View.VISIBLE:View.GONE);
            holder.line2.setVisibility(position==mDataList.size()-1?View.VISIBLE:View.GONE);
            holder.line3.setVisibility(position==0?View.GONE:View.VISIBLE);
            holder.shadow.setVisibility(position==mDataList.size()-1?View.VISIBLE:View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns a string resource id, not text; setText(int) resolves it. An EventMessage or
	 * SystemMessage gets its own label, and any other message gets the generic one.
	 */
	private int setTypeContent(Message entity) {
		if (entity instanceof EventMessage) {
			return R.string.user_message;
		} else if (entity instanceof SystemMessage) {
			return R.string.system_message;
		} else {
			return R.string.other_message;
		}
	}
	
	/**
	 * Redraws the list; call it after setData, setEditMode or setAllSelected so the rows reflect
	 * the change.
	 */
	public void notifiy() {
		notifyDataSetChanged();
	}
	
	public void setData(List<Message> data) {
		this.mDataList = data;
	}
	
	public void setEditMode(boolean mode) {
		this.isEditMode = mode;
	}
	
	public boolean isEditMode() {
		return this.isEditMode;
	}
	
	/**
	 * Clearing drops every per-row choice, so all rows then show this flag until ticked again.
	 */
	public void setAllSelected(boolean flag) {
		this.isAllSelected = flag;
		checkedStates.clear();
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Holds the row's child views on the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		private LinearLayout msgLayout;
		private TextView msgType;
		private TextView msgtime;
		private TextView msgContent;
        private CheckBox msgSelect;
        private HorizontalListView msgThumbnail;
        private View line;
        private View line2;
        private View line3;
        private ImageView shadow;
	}


}
