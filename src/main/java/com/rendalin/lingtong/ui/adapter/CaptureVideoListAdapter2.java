/*
 * Shows captured video snapshots as rows with a thumbnail, capture time, location, checkbox and
 * delete and share buttons, and turns taps into ItemClickEvent objects sent to one
 * ItemClickListener. The adapter registers itself as the ListView's scroll listener so it can
 * remember the first visible row. Every refresh through notifyDataSetChanged, setData or
 * setEditMode jumps back to that row before redrawing. Thumbnails come from NativeImageLoader,
 * either at once from its return value or later through a callback that is matched to the row by
 * the image path stored as the view's tag.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.SnapData;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.view.NativeImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CaptureVideoListAdapter2 extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context context;
    private List<ExpandSnapData> mDataList;
    private ListView listView;
    private ItemClickListener itemClickListener;
    /**
     * Adapter-wide edit flag that only decides checkbox visibility; the thumbnail's enabled state
     * instead reads each item's own isEditMode.
     */
    private boolean isEidtMode;
    /**
     * Index of the first visible row, kept current by onScroll and reapplied by
     * notifyDataSetChanged so a refresh does not jump back to the top; it is 0 until the list
     * first reports a scroll.
     */
    private int mFirstVisibleItem;

    private final static Point THUMBNAIL_SIZE = new Point(200, 200);

    public CaptureVideoListAdapter2(Context context, ListView listView, List<ExpandSnapData> mDataList) {
        this.mDataList = mDataList;
        this.context = context;
        this.listView = listView;
        // ListView keeps a single scroll listener, so this replaces any listener set earlier, and
        // a later setOnScrollListener call would stop mFirstVisibleItem from updating.
        this.listView.setOnScrollListener(this);
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read without a check.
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
    public View getView(final int position, View convertView/* 历史缓存的视图 */, ViewGroup parent/* 父VIEW */) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_capture_grid, null);
            viewHolder.headerImg = (ImageView) convertView.findViewById(R.id.header_img);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.main_checkbox);
            viewHolder.location = (TextView) convertView.findViewById(R.id.location);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.share = (ImageView) convertView.findViewById(R.id.share);
            viewHolder.shade = (TextView) convertView.findViewById(R.id.operation_shadow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final View itemView = convertView;
        final int curPosition = position;
        ExpandSnapData epSnapData = mDataList.get(position);
        final SnapData snapData = epSnapData.getSnapData();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault());
        String time = sdf.format(snapData.getDate());
        viewHolder.date.setText(time);
        // The path tag lets the loader callback find this view; a recycled row gets the new path
        // as its tag, so a late callback for the old path finds no view and its bitmap is dropped.
        viewHolder.headerImg.setTag(snapData.getThumbnailFilePath());
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(snapData.getThumbnailFilePath(), THUMBNAIL_SIZE,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView mImageView = (ImageView) itemView.findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
        // A non-null return means the image was available at once; otherwise a black fill shows
        // until the callback arrives.
        if (bitmap != null) {
            viewHolder.headerImg.setImageBitmap(bitmap);
        } else {
            viewHolder.headerImg.setImageResource(R.color.black);
        }
        // Tapping plays the video only while this item is not in its own edit mode.
        viewHolder.headerImg.setEnabled(!epSnapData.isEditMode());
        viewHolder.headerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CommonUtils.playVideo(context, snapData.getFilePath(), false);
            }
        });
        viewHolder.checkBox.setVisibility(isEidtMode ? View.VISIBLE : View.INVISIBLE);
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                ItemClickEvent event = new ItemClickEvent();
                event.setItemClickEventType(ItemClickEventType.CHECKED);
                event.setChecked(isChecked);
                // curPosition is the position this view was bound for; a recycled view gets a new
                // listener on each bind, so its events carry the row it currently shows.
                event.setPosition(curPosition);
                sendItemClickEvent(event);
            }
        });
        // The listener is attached before the stored state is applied, so when a recycled box's
        // state differs, this call itself fires a CHECKED event with the item's stored value for
        // this position.
        viewHolder.checkBox.setChecked(epSnapData.isChecked());
        // TextUtils.isEmpty covers both null and empty, and either one shows the
        // parse_address_error string.
        viewHolder.location.setText(TextUtils.isEmpty(snapData.getLocation()) ? context.getResources().getString(R.string.parse_address_error) : snapData
                .getLocation());
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ItemClickEvent event = new ItemClickEvent();
                event.setItemClickEventType(ItemClickEventType.DELETE);
                event.setSnapData(snapData);
                event.setPosition(curPosition);
                sendItemClickEvent(event);
            }
        });
        viewHolder.share.setVisibility(View.VISIBLE);
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ItemClickEvent event = new ItemClickEvent();
                event.setItemClickEventType(ItemClickEventType.SHARE);
                event.setSnapData(snapData);
                event.setPosition(curPosition);
                sendItemClickEvent(event);
            }
        });
        // The operation shadow shows only under the last row, for example row 4 of a 5-item list.
        viewHolder.shade.setVisibility(position == mDataList.size() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public void notifiy() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Restores the row recorded by onScroll before the base class tells observers to redraw.
        listView.setSelection(mFirstVisibleItem);
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the list by reference and refreshes; the adapter reads the caller's list directly,
     * so later changes to it show on the next refresh.
     */
    public void setData(List<ExpandSnapData> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    private void sendItemClickEvent(ItemClickEvent event) {
        if (itemClickListener != null) {
            itemClickListener.clickEvent(event);
        }
    }

    /**
     * Refreshes so every visible row re-reads the flag and shows or hides its checkbox.
     */
    public void setEditMode(boolean eidtMode) {
        isEidtMode = eidtMode;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private ImageView headerImg;
        private CheckBox checkBox;
        private TextView date;
        private TextView location;
        private ImageView delete;
        private ImageView share;
        private TextView shade;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
    }
}
