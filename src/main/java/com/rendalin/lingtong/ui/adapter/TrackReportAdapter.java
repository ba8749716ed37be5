/*
 * Binds TrackReport entries to rows showing a thumbnail, consumed time, date, mileage, and start
 * and end points, with the numbers formatted through StringUtil. Thumbnails come from the
 * NativeImageLoader singleton. The row's ImageView is tagged with the file path, and a bitmap
 * returned directly by the loader is shown at once. A bitmap delivered to the callback is placed
 * only into a view still tagged with that path. setData swaps the list and notifies the list to
 * redraw.
 */
package com.rendalin.lingtong.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.service.trackreport.TrackReport;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.view.NativeImageLoader;

import java.util.List;

/**
 * desc:轨迹报告的适配器
 */
public class TrackReportAdapter extends BaseAdapter {


    //上下文
    private Context context;


    //轨迹报告数据信息
    private List<TrackReport> mDataList;

    /**
     * 构造函数
     * @param context                 上下文
     * @param trackReports            轨迹报告数据信息
     */
    public TrackReportAdapter(Context context, List<TrackReport> trackReports) {
        this.context = context;
        this.mDataList = trackReports;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_track_report, null);
            viewHolder.thubnail = (ImageView)convertView.findViewById(R.id.header_img);
            viewHolder.consumeTime = (TextView) convertView.findViewById(R.id.track_report_consume);
            viewHolder.date = (TextView) convertView.findViewById(R.id.track_report_time);
            viewHolder.mileage = (TextView) convertView.findViewById(R.id.track_report_mileage);
            viewHolder.startPoint = (TextView) convertView.findViewById(R.id.track_report_start);
            viewHolder.endPoint = (TextView) convertView.findViewById(R.id.track_report_end);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Kept final so that the callback can search this row for the image view by tag when the
        // bitmap arrives.
        final View rootView = convertView;
        final TrackReport trackReport = mDataList.get(position);

        String localThumbnailPath = trackReport.getThumbnailFilePath();

        // Tagging the image with its path lets the callback find the right view. If the row has
        // been recycled for another report, its tag changes and the late bitmap is dropped.
        viewHolder.thubnail.setTag(localThumbnailPath);

        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(localThumbnailPath,
                null, new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {

                        // Looks only within this row; a null result means the row now shows
                        // another report, so nothing is set.
                        ImageView mImageView = (ImageView) rootView.findViewWithTag(path);
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });

        // Clearing the image when nothing was returned keeps a recycled row from showing the
        // previous report's thumbnail while the new one loads.
        if (bitmap == null) {
            viewHolder.thubnail.setImageBitmap(null);
        } else {
            viewHolder.thubnail.setImageBitmap(bitmap);
        }

        String consumTime = StringUtil.getConsumeTime(trackReport.getConsumeTime());
        viewHolder.consumeTime.setText(consumTime);

        String date = StringUtil.getTime(trackReport.getDate());
        viewHolder.date.setText(date);
        viewHolder.mileage.setText(StringUtil.getKMFromM(trackReport.getMileage()));
        viewHolder.startPoint.setText(trackReport.getStartPoint());
        viewHolder.endPoint.setText(trackReport.getEndPoint());

        return convertView;
    }


    /**
     * 更新轨迹报告信息
     * @param dataList   轨迹报告信息
     */
    public void setData(List<TrackReport> dataList) {
        this.mDataList = dataList;
        // Calls notifyDataSetChanged itself, so the rows are rebound right after the list is
        // replaced.
        this.notifyDataSetChanged();
    }

    private class ViewHolder {

        private ImageView thubnail;
        private TextView consumeTime;
        private TextView date;
        private TextView mileage;
        private TextView startPoint;
        private TextView endPoint;
    }
}
