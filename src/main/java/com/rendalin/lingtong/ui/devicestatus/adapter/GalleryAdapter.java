/*
 * Shows a grid of chosen images and videos, each tile with a check box and a shadow overlay that
 * is visible while the tile is checked. Checked state is kept per position in cbArray, which is
 * sized from params at construction. Binding reads that state, the check box listener writes it,
 * and setCbSelected recomputes it by matching paths against another list. Tapping the image
 * toggles the check box and reports to one listener; a tap anywhere else on the tile reports
 * position, type and item to a MaintenanceAdapter.OnItemClickListener.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.devicestatus.entity.ChooseImage;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private final static String TAG = "gallery";

    private List<ChooseImage> params;
    private Context context;

    private OnItemCheckedListener onItemCheckedListener;
    private OnItemCblickListener onItemCblickListener;

    /**
     * Keys are positions in params; a position with no entry reads as false from
     * SparseBooleanArray.get.
     */
    private SparseBooleanArray cbArray;
    private MaintenanceAdapter.OnItemClickListener onItemClickListener;

    public GalleryAdapter(Context context, List<ChooseImage> params) {
        this.context = context;
        this.params = params;

        initCbArray();
    }

    /**
     * Every position from 0 to size-1 starts unchecked; append suits keys that are added in
     * ascending order.
     */
    private void initCbArray() {
        cbArray = new SparseBooleanArray(params.size());
        for (int i = 0; i < params.size(); i++) {
            cbArray.append(i, false);
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.item_rv_gallery, null);
        return new GalleryViewHolder(itemView);
    }

    public void setOnItemClickListener(MaintenanceAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        this.onItemCheckedListener = onItemCheckedListener;
    }

    public void setOnItemCblickListener(OnItemCblickListener onItemCblickListener) {
        this.onItemCblickListener = onItemCblickListener;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        ChooseImage param = params.get(position);
        String mPath = param.getPath();
        final String path;
        String suffix;
        switch (param.getType()) {
            case 1:
                // videos are shown by their ".jpg" thumbnail
                suffix = getSuffix(mPath);
                // For example, "/sd/clip.mp4" gives the suffix ".mp4" and loads "/sd/clip.jpg".
                path = mPath.replace(suffix, ".jpg");
                break;
            default:
                path = mPath;
                break;
        }

        // setChecked notifies onCheckedChanged only when the value changes, and that listener
        // writes the same value back into cbArray.
        holder.cb_item.setChecked(cbArray.get(position));
        // The shadow is also set here directly, so it matches the stored state even when the check
        // box value did not change.
        if (cbArray.get(position)) {
            holder.shadow.setVisibility(View.VISIBLE);
        } else {
            holder.shadow.setVisibility(View.GONE);
        }
        // Memory and disk caching are both off, so each bind decodes the file again; a failed load
        // shows the failure icon.
        Glide.with(context.getApplicationContext()).load(path).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.icon_image_load_failed).centerCrop()).into(holder.iv_content);
    }

    @Override
    public int getItemCount() {
        return params.size();
    }

    /**
     * Returns the text from the last dot onward, including the dot; a path with no dot makes
     * lastIndexOf return -1, and substring then throws.
     */
    private String getSuffix(String url) {
        return url.substring(url.lastIndexOf("."));
    }

    /**
     * Returns true as soon as any item has type 1, and false for an empty list.
     */
    public boolean hasVideo() {
        boolean result;
        for (ChooseImage param : params) {
            if (param.getType() == 1) {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Each position is set checked exactly when its item's path appears in the given list, and
     * every other position is cleared; the whole grid then redraws.
     */
    public void setCbSelected(ArrayList<ChooseImage> param) {
        ChooseImage temp;
        for (int i = 0; i < params.size(); i++) {
            temp = params.get(i);
            cbArray.put(i, inParams(temp, param));
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by path with equals, so this item's path must not be null; duplicate paths in the
     * given list change nothing.
     */
    public boolean inParams(ChooseImage param, ArrayList<ChooseImage> params) {
        boolean result;
        for (ChooseImage chooseUploadParam : params) {
            if (param.getPath().equals(chooseUploadParam.getPath())) {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(int position, ChooseImage path, boolean isChecked);
    }

    public interface OnItemCblickListener {
        void onItemCbClick(int position, ChooseImage param, CheckBox cb_item);
    }

    /**
     * One holder listens to clicks on the whole tile and on the image, and to check state changes
     * of the box.
     */
    class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {
        public CheckBox cb_item;
        public ImageView iv_content;
        public View shadow;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cb_item = (CheckBox) itemView.findViewById(R.id.cb_item);
            cb_item.setOnCheckedChangeListener(this);
            iv_content = (ImageView) itemView.findViewById(R.id.iv_content);
            shadow = itemView.findViewById(R.id.shadow);
            iv_content.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_content:
                    if (onItemCblickListener != null) {
                        // The position is read at click time because the holder may have been
                        // rebound to another item.
                        int position = getPosition();
                        ChooseImage param = params.get(position);
                        // Toggling here fires onCheckedChanged, which updates cbArray and the
                        // shadow before the listener receives the box.
                        if (cb_item.isChecked()) {
                            cb_item.setChecked(false);
                        } else {
                            cb_item.setChecked(true);
                        }

                        onItemCblickListener.onItemCbClick(position, param, cb_item);
                    }
                    break;
                default:
                    if (onItemClickListener != null) {
                        int position = getPosition();
                        ChooseImage param = params.get(position);
                        onItemClickListener.onItemClick(position, param.getType(), param);
                    }
                    break;
            }

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The new state is stored under the holder's current position, so it survives when the
            // view is recycled.
            cbArray.put(getPosition(), isChecked);
            if (isChecked) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }

        }
    }
}
