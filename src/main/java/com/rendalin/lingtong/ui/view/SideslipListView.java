/*
 * List view whose rows can be swiped left to reveal a delete control, only after setCanSlip(true).
 * Each row is expected to be a ViewGroup whose first child is a ViewGroup holding the row content
 * and then the delete view. ACTION_DOWN picks the touched row and widens its content to screen
 * width, ACTION_MOVE shifts that content by a negative left margin, and ACTION_UP snaps it fully
 * open or back to zero depending on whether it moved half the delete width. The touched row, its
 * layout params and the open flag are shared across these calls.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 左滑删除列表
 */
public class SideslipListView extends ListView {
    private final static String TAG = "SideslipListView";
    private final static int TAN = 2; // 判定列表滚动还是侧滑的正切值，也可根据需求自定义。

    private int mScreenWidth;  // 手机屏幕的宽度
    private int mDownX,mDownY; // 手指按下的x，y 坐标
    private int mDeleteWidth;  // 删除按钮的宽度
    private int mPointPosition; // 点中ListView Item 的索引

    private View viewParent, view01, view02;
    private LinearLayout.LayoutParams mItemLayoutParams; // 对应listview item 的布局属性
    private boolean isDeleteShow = false; // 是否显示删除按钮
    private boolean isAllowItemClick = true; // item 是否允许在侧滑后可点击
    private ViewGroup mPointChild; // 点中ListView的item 布局视图
    private Scroller mScroller;
    private int mLastX = 0, mLastY = 0;
    private boolean isHorizontalMove = true;

  int x = 0,y = 0;
    private boolean canSlip = false;

    public SideslipListView(Context context) {
        super(context);
        init(context);
    }

    public SideslipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideslipListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        Log.i(TAG,"***********mScreenWidth: " + mScreenWidth);
    }


    public float dp2px (int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Every event still reaches ListView's own handling afterwards, so scrolling and item
        // clicks run as usual; isAllowItemClick reports whether the gesture that just ended was a
        // swipe.
        if(canSlip) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  performActionDown(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    // Move and up are skipped when the down landed outside any row, since there is
                    // no content view to shift.
                    if (mPointChild != null) performActionUp(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mPointChild != null) performActionMove(ev);
                    break;
            }
        }
        return  super.onTouchEvent(ev);

    }

    private void performActionDown(MotionEvent ev) {

        mDownX = (int) ev.getX();
        mDownY = (int) ev.getY();

        if (isDeleteShow) { // 当前存在一个删除按钮，并且点中的不是当前删除按钮的Item
            // Closes the open row only when the new touch lands on a different row, so a touch on
            // the open row can drag it shut instead.
            ViewGroup tmpViewGroup = (ViewGroup) getChildAt(pointToPosition(mDownX, mDownY)-getFirstVisiblePosition());
            Log.i(TAG, "*********mPointChild.equals(tmpViewGroup): " + (mPointChild.equals(tmpViewGroup)));
            if (!mPointChild.equals(tmpViewGroup))
                turnNormal();
        }

        // pointToPosition gives an adapter position and subtracting the first visible position
        // turns it into a child index; off any row it returns -1, the index goes negative and
        // getChildAt yields null.
        mPointChild = (ViewGroup) getChildAt(pointToPosition(mDownX, mDownY)-getFirstVisiblePosition()); // 获取点中的Item
        if (mPointChild == null) return;

        view01 = ((ViewGroup)mPointChild.getChildAt(0)).getChildAt(0);
        view02 = ((ViewGroup)mPointChild.getChildAt(0)).getChildAt(1);
        viewParent = (ViewGroup) mPointChild.getChildAt(0) ;

        // The delete width comes straight from the layout params, so the delete view needs an
        // explicit pixel width for the clamping below.
        mDeleteWidth = view02.getLayoutParams().width;
        Log.i(TAG,"**********pointToPosition(x,y): " + pointToPosition(mDownX,mDownY) +
                ", getFirstVisiblePosition() = " + getFirstVisiblePosition() +
                ", mDeleteWidth = " + mDeleteWidth);
        mItemLayoutParams = (LinearLayout.LayoutParams) view01.getLayoutParams();
        // Fixing the content at screen width lets a negative left margin push it off to the left
        // and uncover the delete view beside it.
        mItemLayoutParams.width = mScreenWidth;
        view01.setLayoutParams(mItemLayoutParams);
    }

    private boolean performActionMove(MotionEvent ev) {
        int nowX = (int) ev.getX();
        int nowY = (int) ev.getY();
        int offsetX = nowX - mDownX;

        if (!isDeleteShow && nowX < mDownX) { // 向左滑动
            // Clamp: with a 200 px delete view, a 250 px left drag gives offset -250, held at
            // -200.
            if (-offsetX >= mDeleteWidth) offsetX = -mDeleteWidth;
            mItemLayoutParams.leftMargin = offsetX;
            view01.setLayoutParams(mItemLayoutParams);

            isAllowItemClick = false; // 关闭item点击事件
        } else if (isDeleteShow && nowX > mDownX) { // 向右滑动
            if (offsetX >= mDeleteWidth) offsetX = mDeleteWidth;
            // Starts from the open position: an 80 px right drag gives 80 - 200 = -120, and drags
            // of 200 px or more land at 0.
            mItemLayoutParams.leftMargin = offsetX - mDeleteWidth;
            view01.setLayoutParams(mItemLayoutParams);

            isAllowItemClick = false; // 关闭item点击事件
        }
        return true;
    }

    private void performActionUp(MotionEvent ev) {


        // A finger that moved more than 10 px horizontally counts as a swipe rather than a tap.
        if ((Math.abs(mDownX-ev.getX()) > 10)) // 滑动距离大于10
            isAllowItemClick = false; // 不允许item 点击
        else isAllowItemClick = true;

        Log.d(TAG,isDeleteShow()+","+mDeleteWidth+","+mItemLayoutParams.leftMargin);
        // Snaps at half the delete width: with 200 px, a margin of -120 opens fully to -200 while
        // -80 springs back to 0.
        if (!isDeleteShow() && (-mItemLayoutParams.leftMargin >= (mDeleteWidth / 2))) { // 正常状态下向左滑动时
            mItemLayoutParams.leftMargin = -mDeleteWidth;
            isDeleteShow = true;

            view01.setLayoutParams(mItemLayoutParams);
        } else if (!isDeleteShow() && (-mItemLayoutParams.leftMargin < (mDeleteWidth / 2))) { // 正常状态下向左滑动距离不够时
            this.turnNormal();
        } else if (isDeleteShow() && (-mItemLayoutParams.leftMargin < (mDeleteWidth / 2))) { // 处于删除状态下向右滑动
            this.turnNormal();
        } else { // 处于删除状态下向左滑动
            mItemLayoutParams.leftMargin = -mDeleteWidth;
            isDeleteShow = true;

            view01.setLayoutParams(mItemLayoutParams);
        }

    }

    /**
     * Needs a prior ACTION_DOWN on a row, since it writes to that row's saved layout params; the
     * zero margin is only applied to the content view when a row is held.
     */
    public void turnNormal() {
        mItemLayoutParams.leftMargin = 0;
        if(mPointChild==null){

        }else {
            view01.setLayoutParams(mItemLayoutParams);
        }

        isDeleteShow = false;
    }

    public boolean isAllowItemClick() {
        return isAllowItemClick;
    }

    public boolean isDeleteShow() {
        return isDeleteShow;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large bound makes ListView measure every row and take their
        // combined height rather than a limited one.
        final int EXPAND_SPEC = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, EXPAND_SPEC);
    }

  /**
   * Off by default, so no row can be swiped until this is set to true.
   */
  public void setCanSlip(boolean canSlip) {
    this.canSlip = canSlip;
  }
}
