package com.rendalin.lingtong.ui.util.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

import java.util.List;

/**
 * A letter title above the first city of each index letter; the title of the top row stays
 * pinned and is pushed up by the next one.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<CityBean> mDatas;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mBounds = new Rect();
    private int mTitleHeight;
    private int mTitlePadding;
    private int mTitleBackground;
    private int mTitleTextColor;
    private int mHeaderViewCount = 0;

    public SuspensionDecoration(Context context, List<CityBean> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        mTitlePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
        mTitleBackground = ContextCompat.getColor(context, R.color.main_background);
        mTitleTextColor = ContextCompat.getColor(context, R.color.grey_text);
    }

    public SuspensionDecoration setmDatas(List<CityBean> datas) {
        mDatas = datas;
        return this;
    }

    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
        return this;
    }

    /**
     * True for the first city and for every city whose letter differs from the one before.
     */
    private boolean hasTitle(int position) {
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return false;
        }
        return position == 0 || !mDatas.get(position).getBaseIndexTag().equals(mDatas.get(position - 1).getBaseIndexTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() - mHeaderViewCount;
        outRect.set(0, hasTitle(position) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition() - mHeaderViewCount;
            if (hasTitle(position)) {
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, parent, bottom - mTitleHeight, mDatas.get(position).getBaseIndexTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition() - mHeaderViewCount;
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return;
        }
        String tag = mDatas.get(position).getBaseIndexTag();
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position + mHeaderViewCount);
        int top = parent.getPaddingTop();
        // The next letter's title pushes the pinned one up as it reaches the top.
        if (holder != null && hasTitle(position + 1) && holder.itemView.getBottom() < top + mTitleHeight) {
            top = holder.itemView.getBottom() - mTitleHeight;
        }
        drawTitle(c, parent, top, tag);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        mPaint.setColor(mTitleBackground);
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, mPaint);
        mPaint.setColor(mTitleTextColor);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        c.drawText(tag, parent.getPaddingLeft() + mTitlePadding, top + mTitleHeight / 2 + mBounds.height() / 2, mPaint);
    }
}
