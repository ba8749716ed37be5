/*
 * Draws a horizontal two-part bar for one WorkingTime value: the first segment spans the valid
 * hours and minutes, and the second follows it for the invalid ones. Both are scaled so that the
 * full view width stands for totalHour hours. setData stores the value and builds every Paint, so
 * it has to run before any frame in which data is non-null; draw returns early while data is null.
 * Below the right end of each segment, draw puts a small upward-pointing triangle and centres a
 * label under it built from the hour count, the rail_hour string, the minute count and the
 * rail_min string.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

public class WorkingTimeDeatilLineView extends View {
    private final String TAG = "WorkingTimeDeatilLineView";
    /**
     * Set only through setData; while it is null, draw paints nothing beyond what View.draw itself
     * does.
     */
    private WorkingTime data;

    /**
     * Pixel lengths of the two bar segments, recomputed on every draw from data and the current
     * width.
     */
    private float validLineWidth;
    private float invalidLineWidth;

    /**
     * The bar occupies the top half of the view, and the triangles and labels use the bottom half.
     */
    private float borderRectTop;
    private float borderRectBottom;

    private float triangleHalfWidth;
    private float triangleHeight;

    private float triangleHeightMargin;

    private Paint textPaint;

    /**
     * Hours that the full view width represents: with a width of 800 px each hour is 100 px, so
     * totals above 8 hours reach past the right edge.
     */
    private int totalHour = 8; // 显示8个小时

    private int borderPaintColor = Color.BLACK;
    private int textPaintColor = Color.BLACK;
    /**
     * As draw uses them, linePaint02 and trianglePaint02 mark the valid segment, and linePaint01
     * and trianglePaint01 mark the invalid one.
     */
    private int linePaintColor01 = 0xFFFF6633;
    private int linePaintColor02 = 0xFF6699FF;

    private int trianglePaintColor01 = 0xFFFF6633;
    private int trianglePaintColor02 = 0xFF6699FF;

    private Paint borderPaint;
    private Paint linePaint01;
    private Paint linePaint02;
    private Paint trianglePaint01;
    private Paint trianglePaint02;

    /**
     * Kept to read the rail_hour and rail_min strings for the labels.
     */
    private Context context;

    public WorkingTimeDeatilLineView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Also recreates all paints, so each call replaces the previous Paint objects.
     */
    public void setData(WorkingTime dataTemp) {
        data = dataTemp;
        initPaint();
    }


    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderPaintColor);
        borderPaint.setStrokeWidth(1);

        linePaint01 = new Paint();
        linePaint01.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint01.setAntiAlias(true);
        linePaint01.setColor(linePaintColor01);

        linePaint02 = new Paint();
        linePaint02.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint02.setAntiAlias(true);
        linePaint02.setColor(linePaintColor02);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textPaintColor);
        // Label size is 8 sp, converted to whole pixels by sp2px.
        textPaint.setTextSize(sp2px(8));

        trianglePaint01 = new Paint();
        trianglePaint01.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint01.setAntiAlias(true);
        trianglePaint01.setColor(trianglePaintColor01);

        trianglePaint02 = new Paint();
        trianglePaint02.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint02.setAntiAlias(true);
        trianglePaint02.setColor(trianglePaintColor02);
    }

    /**
     * Overrides draw rather than onDraw, so the bar is painted after View.draw has drawn the
     * background and content.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.data == null)
            return;
        borderRectTop = 0;
        borderRectBottom = getHeight() / 2;

        // Triangle geometry: an 8 dp base, 5 dp height and a 1 dp gap below the bar.
        triangleHalfWidth = dp2px(4);
        triangleHeight = dp2px(5);

        triangleHeightMargin = dp2px(1);

        // Integer arithmetic throughout: hours scale as hour * width / totalHour, and minutes as
        // minute * (width / totalHour) / 60. With a width of 800 and 2 h 30 min, that is 2 * 800 /
        // 8 = 200 plus 30 * 100 / 60 = 50, so 250 px.
        validLineWidth = (data.getValidhour() * getWidth() / totalHour) + ((data.getValidmin() * (getWidth() / totalHour) / 60));
        invalidLineWidth = (data.getInvalidhour() * getWidth() / totalHour) + ((data.getInvalidmin() * (getWidth() / totalHour) / 60));

        // Outlines both segments first, with the second starting where the first ends.
        canvas.drawRect(new Rect(0, (int) borderRectTop, (int) validLineWidth, (int) borderRectBottom), borderPaint);
        canvas.drawRect(new Rect((int) validLineWidth, (int) borderRectTop, (int) (validLineWidth + invalidLineWidth), (int) borderRectBottom), borderPaint);

        // Fills are inset by 1 px on every side so they sit inside the 1 px outlines.
        canvas.drawRect(new Rect(1, (int) borderRectTop + 1, (int) validLineWidth - 1, (int) borderRectBottom - 1), linePaint02);
        canvas.drawRect(new Rect((int) validLineWidth + 1, (int) borderRectTop + 1, (int) (validLineWidth + invalidLineWidth - 1), (int) borderRectBottom - 1), linePaint01);

        // The triangle tip sits just below the boundary between the segments, and its base lies
        // triangleHeight lower.
        Path trianglePath02 = new Path();
        trianglePath02.moveTo(validLineWidth, borderRectBottom + triangleHeightMargin);
        trianglePath02.lineTo(validLineWidth - triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
        trianglePath02.lineTo(validLineWidth + triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
        trianglePath02.close();
        canvas.drawPath(trianglePath02, trianglePaint02);

        // Same shape at the right end of the invalid segment.
        Path trianglePath01 = new Path();
        trianglePath01.moveTo(validLineWidth + invalidLineWidth, borderRectBottom + triangleHeightMargin);
        trianglePath01.lineTo(validLineWidth + invalidLineWidth - triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
        trianglePath01.lineTo(validLineWidth + invalidLineWidth + triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
        trianglePath01.close();
        canvas.drawPath(trianglePath01, trianglePaint01);

        // bounds is reused for both labels; getTextBounds overwrites it each time.
        Rect bounds = new Rect();
        String text02 = data.getValidhour() + context.getResources().getString(R.string.rail_hour) + data.getValidmin() + context.getResources().getString(R.string.rail_min);
        textPaint.getTextBounds(text02, 0, text02.length(), bounds);
        // Centres the label horizontally on the triangle tip and puts its baseline one text height
        // below the triangle plus another 1 dp gap.
        canvas.drawText(
                text02,
                validLineWidth - textPaint.measureText(text02) / 2,
                borderRectBottom + triangleHeightMargin * 2 + triangleHeight + bounds.height(),
                textPaint);

        String text01 = data.getInvalidhour() + context.getResources().getString(R.string.rail_hour) + data.getInvalidmin() + context.getResources().getString(R.string.rail_min);
        textPaint.getTextBounds(text01, 0, text01.length(), bounds);
        canvas.drawText(
                text01,
                validLineWidth + invalidLineWidth - textPaint.measureText(text01) / 2,
                borderRectBottom + triangleHeightMargin * 2 + triangleHeight + bounds.height(),
                textPaint);
    }

    /**
     * Inner non-static class, so instances are created through a view instance, e.g. view.new
     * WorkingTime(2, 30, 1, 15).
     */
    public class WorkingTime {

        public WorkingTime(int validhour, int validmin, int invalidhour, int invalidmin) {
            this.validhour = validhour;
            this.validmin = validmin;

            this.invalidhour = invalidhour;
            this.invalidmin = invalidmin;
        }

        int validhour;
        int validmin;

        int invalidhour;
        int invalidmin;

        public int getValidhour() {
            return validhour;
        }

        public void setValidhour(int validhour) {
            this.validhour = validhour;
        }

        public int getValidmin() {
            return validmin;
        }

        public void setValidmin(int validmin) {
            this.validmin = validmin;
        }

        public int getInvalidhour() {
            return invalidhour;
        }

        public void setInvalidhour(int invalidhour) {
            this.invalidhour = invalidhour;
        }

        public int getInvalidmin() {
            return invalidmin;
        }

        public void setInvalidmin(int invalidmin) {
            this.invalidmin = invalidmin;
        }
    }

    /**
     * dp转换成px
     *
     */
    public float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * sp转换成px
     */
    private int sp2px(float spValue) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 8 sp at a
        // scale of 2.0 gives 16.
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
