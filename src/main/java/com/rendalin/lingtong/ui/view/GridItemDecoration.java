/*
 * Adds the same gap of decorationSize pixels to the right and bottom of each item in a
 * RecyclerView laid out by a GridLayoutManager.
 */
package com.rendalin.lingtong.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int decorationSize;
    private static final int LOC_NROMAL = 1;
    private static final int LOC_LAST_ROW = 2;
    private static final int LOC_LAST_COLUMN = 3;
    private static final int LOC_LAST_ROW_COLUMN = 4;

    public GridItemDecoration(int decorationSize) {
        this.decorationSize = decorationSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast needs the parent to use a GridLayoutManager; any other manager throws
        // ClassCastException here.
        GridLayoutManager mgr = (GridLayoutManager) parent.getLayoutManager();
        mgr.getPosition(view);
        int rows = mgr.getSpanCount();
        int items = mgr.getItemCount();
        getLines(items, rows);
        // Left and top stay zero, so the first column and first row get no leading gap.
        outRect.set(0, 0, decorationSize, decorationSize);
    }

    private int getLines(int items, int rows) {
        // Ceiling division: 7 items with 3 spans give 7 / 3 + 1 = 3 rows, while 6 items give
        // exactly 2.
        return items % rows == 0 ? items / rows : items / rows + 1;
    }

    private int getLoc(int count, int lines, int position) {
        return 0;
    }
}
