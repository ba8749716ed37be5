package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenlezo.zhihuihezi.R;

/**
 * Pull-to-refresh container of a LoadMoreListView; a pull does not start while the list is
 * loading more.
 */
public class RefreshAndLoadMoreView extends SwipeRefreshLayout {
    private LoadMoreListView loadMoreListView;

    public RefreshAndLoadMoreView(Context context) {
        this(context, null);
    }

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
    }

    public void setLoadMoreListView(LoadMoreListView loadMoreListView) {
        this.loadMoreListView = loadMoreListView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (loadMoreListView != null && loadMoreListView.isLoading()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
