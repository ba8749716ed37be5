package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Screens side by side, one child per screen, each as large as the layout. A horizontal swipe
 * moves to the next or previous screen and tells the MoveEventListenter the new index (moveLeft
 * when the finger went left, to a higher index); a swipe that stays on the screen calls moveReset.
 * snapToScreen moves without telling the listener.
 */
public class ScrollLayout extends ViewGroup {
    private static final int SNAP_VELOCITY = 600;
    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private int curScreen;
    private float lastMotionX;
    private boolean dragging;
    private MoveEventListenter moveEventListenter;

    public interface MoveEventListenter {
        void moveRight(int moveRightIndex);

        void moveLeft(int moveLeftIndex);

        void moveReset();
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMoveEventListenter(MoveEventListenter moveEventListenter) {
        this.moveEventListenter = moveEventListenter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        curScreen = Math.max(0, Math.min(curScreen, getChildCount() - 1));
        if (scroller.isFinished()) {
            scrollTo(curScreen * width, 0);
        }
    }

    public void snapToScreen(int whichScreen) {
        curScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = curScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                    lastMotionX = ev.getX();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastMotionX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                int scrollX = (int) (getScrollX() + lastMotionX - event.getX());
                scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
                lastMotionX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                int oldScreen = curScreen;
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
                }
                if (moveEventListenter != null) {
                    if (curScreen > oldScreen) {
                        moveEventListenter.moveLeft(curScreen);
                    } else if (curScreen < oldScreen) {
                        moveEventListenter.moveRight(curScreen);
                    } else {
                        moveEventListenter.moveReset();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }
}
