/*
 * Shows an editable list of picked media that normally ends in an add tile, using each
 * ChooseImage's type directly as the view type (0 add, 1 video, 2 image). Images are inserted in
 * front of the last entry until the list holds four entries; after that the last entry is
 * replaced. Deleting an image removes it and appends an add tile when the new last entry is not
 * one. Clicks on any tile report position, type and item to one listener, and the delete icon
 * first reports to a delete listener before the item is removed.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.devicestatus.entity.ChooseImage;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class MaintenanceAdapter extends RecyclerView.Adapter<MaintenanceAdapter.BaseViewHolder> {
    /**
     * These values are compared with ChooseImage.getType(), which getItemViewType returns
     * unchanged.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMG = 2;
    private Context context;
    private ArrayList<ChooseImage> params;

    private OnItemClickListener onItemClickListener;
    private OndeleteItemClickListener ondeleteItemClickListener;

    public MaintenanceAdapter(Context context, ArrayList<ChooseImage> params) {
        this.context = context;
        this.params = params;
    }


    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateListView(ArrayList<ChooseImage> list){
        this.params=list;
        notifyDataSetChanged();
    }

    public ArrayList<ChooseImage> getParams() {
        return params;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        BaseViewHolder holder = null;
        // Only types 0 and 2 inflate a tile; for type 1 or any other value the holder stays null.
        switch (viewType) {
            case TYPE_ADD:
                itemView = View.inflate(context, R.layout.item_add, null);
                holder = new AddItemViewHolder(itemView);
                break;
            case TYPE_VIDEO:
                break;
            case TYPE_IMG:
                itemView = View.inflate(context, R.layout.item_img, null);
                holder = new ImgItemViewHolder(itemView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ChooseImage param = params.get(position);
        ImgItemViewHolder imgItemViewHolder;
        String imgPath;

        int type = getItemViewType(position);
        // Add tiles need no binding, so only the image type loads anything.
        switch (type) {


            case TYPE_VIDEO:

                break;

            case TYPE_IMG:
                imgItemViewHolder = (ImgItemViewHolder) holder;
                imgPath = param.getPath();

                int degreee;
                // Every orientation starts a load. Degree 0 also cross-fades.
                degreee = readBitmapDegree(imgPath);
                if (degreee == 0) {
                    try {
                        // Caching is off in memory and on disk, so each bind decodes the file
                        // again, and a failed load shows the failure icon.
                        Glide.with(context.getApplicationContext()).load(imgPath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.icon_image_load_failed).transform(new RotateTransformation(context))).transition(DrawableTransitionOptions.withCrossFade()).into(imgItemViewHolder.iv_img);
                    } catch (Exception e) {

                    }
                }
                else {
                    try {
                        Glide.with(context.getApplicationContext()).load(imgPath).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.icon_image_load_failed).transform(new RotateTransformation(context))).into(imgItemViewHolder.iv_img);
                    } catch (Exception e) {

                    }
                }
                break;
        }

    }

    /**
     * Maps EXIF orientation to degrees, for example ORIENTATION_ROTATE_90 to 90. Any other value,
     * including the normal default used when the tag is absent, gives 0, and an IOException is
     * printed and also gives 0.
     */
    private int readBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface;
            int orientation;
            exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * Draws the input bitmap through a Matrix rotated by rotateRotationAngle into a new bitmap of
     * the same width and height, ignoring outWidth and outHeight.
     */
    public class RotateTransformation extends BitmapTransformation {

        private float rotateRotationAngle = 0f;

        public RotateTransformation(Context context) {
            super();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            Matrix matrix = new Matrix();
            matrix.postRotate(rotateRotationAngle);
            // 将矩阵应用到原图，返回旋转后的新位图
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(),toTransform.getHeight(), matrix, true);
        }

        /**
         * Nothing is added to the disk cache key; the requests here have disk caching turned off.
         */
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }

        /**
         * Joins the prefix and the float angle, so the default angle yields "rotate0.0".
         */
        public String getId() {
            return "rotate" + rotateRotationAngle;
        }
    }


    @Override
    public int getItemCount() {
        return params.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the view type, so onCreateViewHolder receives 0, 1 or 2.
        return params.get(position).getType();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * After removal, an add tile is appended if the last item is not already one, so the list ends
     * with the tile again. Both the removal and any appended tile are announced to the view.
     */
    private void removeItem(int position) {
        params.remove(position);
        notifyItemRemoved(position);
        ChooseImage param;
        // getItemCount is read after the removal, so this checks the new last entry. For example,
        // deleting index 1 from four images gives three images, and an add tile is appended; from
        // [img, img, add], nothing is appended.
        if (params.get(getItemCount() - 1).getType() != TYPE_ADD) {
            param = new ChooseImage();
            param.setType(TYPE_ADD);

            params.add(param);
            notifyItemInserted(params.size() - 1);
        }
    }

    /**
     * Only image items are added; video and other types are ignored.
     */
    public void addItem(ChooseImage param) {
        int position;
        switch (param.getType()) {
            case TYPE_VIDEO:
                break;
            case TYPE_IMG:
                // The last index is taken to hold the add tile that new images go in front of.
                position = getItemCount() - 1;
                // with four items the "add" slot is replaced by the image
                if (getItemCount() >= 4) {
                    params.set(position, param);
                    notifyItemChanged(position);
                } else {
                    params.add(position, param);
                    notifyItemInserted(position);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Adds the items one by one in list order through addItem, so the four-entry rule is applied
     * after each single addition.
     */
    public void addItems(List<ChooseImage> params) {
        String mPath;
        for (ChooseImage param : params) {
            mPath = param.getPath();
            readBitmapDegree(mPath);
            addItem(param);
        }
    }

    /**
     * Counts only image entries, so the add tile is excluded.
     */
    public int getImgCount() {
        int count = 0;
        for (ChooseImage param : params) {
            if (param.getType() == TYPE_IMG) {
                count++;
            }
        }

        return count;
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * A tap on the tile reports type 2 through MyItemClickListener, and a tap on the delete icon
     * goes to this holder's onClick.
     */
    class ImgItemViewHolder extends BaseViewHolder implements View.OnClickListener {
        public ImageView iv_img;
        public ImageView image_delete;

        public ImgItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new MyItemClickListener(TYPE_IMG, this));
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            image_delete = (ImageView) itemView.findViewById(R.id.image_delete);
            image_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getPosition();
            if (position >= 0) {
                // The delete listener is called before removal, so it still sees the item at the
                // reported index.
                if (ondeleteItemClickListener != null && position >= 0) {
                    ondeleteItemClickListener.ondeleteItemClick(position);
                }
                removeItem(position);
            }
        }
    }

    /**
     * A tap on the add tile reports type 0 with the add item at that position.
     */
    class AddItemViewHolder extends BaseViewHolder {
        public AddItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new MyItemClickListener(TYPE_ADD, this));
        }
    }

    public void setOndeleteItemClickListener(OndeleteItemClickListener ondeleteItemClickListener) {
        this.ondeleteItemClickListener = ondeleteItemClickListener;
    }

    /**
     * The type is fixed when the holder is created, while the position is read at click time so it
     * follows inserts and removals; a negative position is ignored.
     */
    class MyItemClickListener implements View.OnClickListener {
        private int viewType;
        private BaseViewHolder holder;

        public MyItemClickListener(int viewType, BaseViewHolder holder) {
            this.viewType = viewType;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int position = holder.getPosition();
            if (onItemClickListener != null && position >= 0) {
                onItemClickListener.onItemClick(position, viewType, params.get(position));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int viewType, ChooseImage param);
    }

    /**
     * 删除icon事件
     */
    public interface OndeleteItemClickListener {
        void ondeleteItemClick(int position);
    }
}
