package com.rendalin.lingtong.ui.pullrefreshview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

/**
 * A view that can be pulled down from its top to refresh (onRefresh(PULL_FROM_START)) and pulled
 * up from its end to load more (onRefresh(PULL_FROM_END)). A refresh keeps its header shown until
 * onRefreshComplete(); a load-more pull springs back as soon as the listener is told.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        /**
         * @param type PULL_FROM_START (0) for pull-down refresh, PULL_FROM_END (1) for pull-up load
         */
        void onRefresh(int type);
    }

    private static final int PULL_FROM_START = 0;
    private static final int PULL_FROM_END = 1;
    private static final float FRICTION = 2.0f;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private TextView mHeaderText;
    private TextView mFooterText;
    private ProgressBar mHeaderProgress;
    private int mLoadingHeight;
    private int mTouchSlop;
    private Scroller mScroller;

    private int mState = STATE_RESET;
    private int mCurrentMode;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private OnRefreshListener mOnRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        mHeaderLayout = createLoadingLayout(context);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderLayout.addView(mHeaderProgress);
        mHeaderText = createLoadingText(context);
        mHeaderLayout.addView(mHeaderText);
        mFooterLayout = createLoadingLayout(context);
        mFooterText = createLoadingText(context);
        mFooterLayout.addView(mFooterText);

        mRefreshableView = createRefreshableView(context);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // Header and footer sit outside the padding and are scrolled into sight while pulling.
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
        updateState(STATE_RESET);
    }

    private LinearLayout createLoadingLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    private TextView createLoadingText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
        text.setPadding(mLoadingHeight / 6, 0, 0, 0);
        return text;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        updateState(STATE_RESET);
        smoothScrollTo(0);
    }

    private void updateState(int state) {
        mState = state;
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_REFRESHING) {
            mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
        } else if (state == STATE_RELEASE) {
            mHeaderText.setText(R.string.pull_to_refresh_release_label);
            mFooterText.setText(R.string.pull_up_to_load_release_label);
        } else {
            mHeaderText.setText(R.string.pull_to_refresh_pull_label);
            mFooterText.setText(R.string.pull_up_to_load_pull_label);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkForDrag(event.getY());
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * A move past the touch slop starts a drag when the view is at the end it moves away from.
     */
    private boolean checkForDrag(float y) {
        float dy = y - mInitialMotionY;
        if (dy > mTouchSlop && isReadyForPullStart()) {
            mCurrentMode = PULL_FROM_START;
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && isReadyForPullEnd()) {
            mCurrentMode = PULL_FROM_END;
            mIsBeingDragged = true;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && !checkForDrag(event.getY())) {
                    return true;
                }
                int scroll = Math.round((mInitialMotionY - event.getY()) / FRICTION);
                scroll = mCurrentMode == PULL_FROM_START ? Math.min(0, scroll) : Math.max(0, scroll);
                scrollTo(0, scroll);
                int state = Math.abs(scroll) >= mLoadingHeight ? STATE_RELEASE : STATE_PULL;
                if (state != mState) {
                    updateState(state);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                boolean released = mState == STATE_RELEASE && event.getAction() == MotionEvent.ACTION_UP;
                if (released && mCurrentMode == PULL_FROM_START) {
                    updateState(STATE_REFRESHING);
                    smoothScrollTo(-mLoadingHeight);
                } else {
                    updateState(STATE_RESET);
                    smoothScrollTo(0);
                }
                if (released && mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(mCurrentMode);
                }
                return true;
            default:
                return false;
        }
    }

    private void smoothScrollTo(int y) {
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }
}
