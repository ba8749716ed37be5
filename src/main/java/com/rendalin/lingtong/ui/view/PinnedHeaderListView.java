package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a header over its top for the first visible row's section. The adapter
 * says per position whether the header is gone (0), shown (1) or being pushed up by the next
 * section (2); its OnScrollListener calls controlPinnedHeader(firstVisibleItem).
 */
public class PinnedHeaderListView extends ListView {
    private PinnedHeaderAdapter adapter;
    private View headerView;
    private boolean headerVisible;

    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPinnedHeader(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureHeader(MeasureSpec.getSize(widthMeasureSpec));
        }
    }

    private void measureHeader(int width) {
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    public void controlPinnedHeader(int position) {
        if (headerView == null || adapter == null) {
            return;
        }
        int headerHeight = headerView.getMeasuredHeight();
        int top = 0;
        int alpha = 255;
        switch (adapter.getPinnedHeaderState(position)) {
            case 0:
                headerVisible = false;
                return;
            case 2:
                // The next section's first row pushes the header up once it reaches it.
                View firstView = getChildAt(0);
                if (firstView != null && firstView.getBottom() < headerHeight) {
                    top = firstView.getBottom() - headerHeight;
                    alpha = 255 * (headerHeight + top) / headerHeight;
                }
                break;
        }
        adapter.configurePinnedHeader(headerView, position, alpha);
        // A new header text may need a new size.
        if (headerView.isLayoutRequested() || headerView.getTop() != top) {
            measureHeader(getWidth());
            headerView.layout(0, top, headerView.getMeasuredWidth(), top + headerHeight);
        }
        headerVisible = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
