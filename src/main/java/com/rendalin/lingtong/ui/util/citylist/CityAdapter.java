package com.rendalin.lingtong.ui.util.citylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * 城市列表，点击一行把城市名交给监听器
 */
public class CityAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String city);
    }

    private LayoutInflater mInflater;
    private List<CityBean> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public CityAdapter(Context context, List<CityBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    public void setDatas(List<CityBean> datas) {
        mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String city = mDatas.get(position).getCity();
        holder.setText(R.id.tvCity, city);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, city);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
