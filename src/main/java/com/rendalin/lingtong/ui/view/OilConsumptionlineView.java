/*
 * Draws one day as a horizontal timeline of fuel-consumption segments inside a band that fills the
 * middle third of the view's height. Each detail's start and end, in seconds since midnight, are
 * mapped to x positions across the full width. Each segment is painted as a rectangle whose colour
 * depends on its effectiveness flag. Neighbouring entries where one's end string equals the next
 * one's start form a run, and each run's summed consumption is rounded to two decimals and printed
 * above the band, centred over the run. setDataList only stores the list, so the caller must
 * trigger a redraw for onDraw to pick it up.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.torneto.service.util.Logger;

import java.math.BigDecimal;
import java.util.List;

public class OilConsumptionlineView extends View {
    private final String TAG = "WorkingTimelineView";
    private Paint borderPaint;
    private Paint linePaint;
    private Paint invalidLinePaint;
    private Paint textPaint;
    private Paint timeTextPaint;
    private Paint trianglePaint;
    private int borderPaintColor = 0xFFE7F0FB;
    private int textPaintColor = 0xFF000000;
    private int timeTextPaintColor = 0xFF000000;
    private int linePaintColor = 0xFF64AAFF;
    private int invalidLinePaintColor = 0xFF7E70FF;
    private int trianglePaintColor = 0xFF00CCFF;
    /**
     * Each entry's start and end are strings of seconds since midnight; a null list draws only the
     * empty band, and null entries are skipped.
     */
    private List<GetDeviceWorkingConditionData.FuelConsumeDetail> dataList;

    /**
     * Both bounds are recomputed in every onDraw with integer division: a height of 100 gives 33
     * and 66.
     */
    private float borderRectTop;
    private float borderRectBottom;

    private float triangleHalfWidth;
    private float triangleHeight;
    /**
     * Used as the gap between the consumption text's baseline and the top of the band.
     */
    private float triangleHeightMargin;

    public OilConsumptionlineView(Context context) {
        super(context);
        initPaint();
    }

    public OilConsumptionlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public OilConsumptionlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Stores the reference as given and does not call invalidate.
     */
    public void setDataList(List<GetDeviceWorkingConditionData.FuelConsumeDetail> dataListTemp) {
        this.dataList = dataListTemp;
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderPaintColor);
        borderPaint.setStrokeWidth(1f);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(linePaintColor);

        invalidLinePaint = new Paint();
        invalidLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidLinePaint.setAntiAlias(true);
        invalidLinePaint.setColor(invalidLinePaintColor);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textPaintColor);
        // Text sizes are given in sp and converted to pixels by sp2px, so they follow the user's
        // font scale.
        textPaint.setTextSize(this.sp2px(10));

        timeTextPaint = new Paint();
        timeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(timeTextPaintColor);
        timeTextPaint.setTextSize(this.sp2px(8));

        trianglePaint = new Paint();
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint.setAntiAlias(true);
        trianglePaint.setColor(trianglePaintColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        borderRectTop = this.getHeight() / 3;
        borderRectBottom = this.getHeight() / 3 * 2;
        triangleHalfWidth = this.dp2px(4);
        triangleHeight = this.dp2px(5);
        triangleHeightMargin = this.dp2px(1);
        Rect borderRect = new Rect(0, (int) borderRectTop, this.getWidth(), (int) borderRectBottom);
        canvas.drawRect(borderRect, borderPaint);

        // The empty band is drawn before this check, so it shows even when there is no data.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        // oil accumulates consumption over the current run, and startXTotal keeps the x of the
        // run's first segment, so both must live outside the loop.
        double oil = 0.0d;
        float startXTotal = 0.0f;
        for (int i = 0; i < dataList.size(); i++) {
            GetDeviceWorkingConditionData.FuelConsumeDetail olConsumption = dataList.get(i);
            if (olConsumption == null) {
                continue;
            }

            try {
                if (isFirst(i)) {
                    oil = 0.0d;
                }

                // Seconds are split into hour and minute: "37800" gives 10 hours and 30 minutes.
                long startHour = getLongFromString(olConsumption.getStart()) / 60 / 60;
                long startMin = (getLongFromString(olConsumption.getStart()) / 60) % 60;
                long endHour = getLongFromString(olConsumption.getEnd()) / 60 / 60;
                long endMin = (getLongFromString(olConsumption.getEnd()) / 60) % 60;

                // The "HH:mm" strings are split again below to get the float hour and minute used
                // for x positions.
                String startTime = (startHour < 10 ? "0" : "") + startHour + ":" + (startMin < 10 ? "0" : "") + startMin;
                String endTime = (endHour < 10 ? "0" : "") + endHour + ":" + (endMin < 10 ? "0" : "") + endMin;
                // A null flag counts as effective, like any value other than "0".
                boolean isEffective = ("0".equals(olConsumption.getIsEffective()) ? false : true);

                oil += getDoubleFromString(olConsumption.getConsume());

                // x = hour/24 × width + minute/60 × (width/24), where width/24 is integer
                // division; with width 480, 10:30 gives 200 + 10 = 210.
                float startX = Float.parseFloat(startTime.split(":")[0]) / 24f * this.getWidth()
                        + Float.parseFloat(startTime.split(":")[1]) / 60f * (this.getWidth() / 24);
                float endX = Float.parseFloat(endTime.split(":")[0]) / 24f * this.getWidth()
                        + Float.parseFloat(endTime.split(":")[1]) / 60f * (this.getWidth() / 24);

                if (isFirst(i)) {
                    startXTotal = startX;
                }

                // At a run's end the rounded total is centred between the run's first start x and
                // this end x, e.g. 3.456 becomes "3.46L".
                if (isLast(i)) {
                    float endXTotal = endX;
                    BigDecimal b = new BigDecimal(oil);
                    oil = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    Rect cc = new Rect();
                    textPaint.getTextBounds(oil + "L", 0, (oil + "L").length(), cc);
                    canvas.drawText(oil + "L", (endXTotal - startXTotal - cc.width()) / 2 + startXTotal, borderRectTop - triangleHeightMargin, textPaint);
                }

                if (isEffective) {
                    // The rectangle is inset by one pixel at top and bottom so it sits just inside
                    // the band.
                    Rect rect1 = new Rect((int) startX, (int) borderRectTop + 1, (int) endX, (int) borderRectBottom - 1);
                    canvas.drawRect(rect1, linePaint);
                } else {
                    Rect rect1 = new Rect((int) startX, (int) borderRectTop + 1, (int) endX, (int) borderRectBottom - 1);
                    canvas.drawRect(rect1, invalidLinePaint);
                }
            } catch (Exception e) {
                Logger.verbose(TAG, e + "");
            }
        }
    }

    /**
     * A null or unparsable value becomes 0, which places the time at midnight.
     */
    private long getLongFromString(String time) {
        long timeResult = 0;
        if (time != null) {
            try {
                timeResult = Long.parseLong(time);
            } catch (Exception e) {
            }
        }
        return timeResult;
    }

    /**
     * A null or unparsable value adds 0 to the run total.
     */
    private double getDoubleFromString(String d) {
        double timeResult = 0d;
        if (d != null) {
            try {
                timeResult = Double.parseDouble(d);
            } catch (Exception e) {
            }
        }
        return timeResult;
    }

    /**
     * True at index 0 or when the previous end string differs from this start string; the
     * comparison is on text, so equal numbers written differently start a new run. A null on
     * either side keeps the run going, and any exception yields false.
     */
    private boolean isFirst(int position) {
        if (position == 0) {
            return true;
        }
        try {
            String end = dataList.get(position - 1).getEnd();
            String start = dataList.get(position).getStart();
            if (end != null && start != null && !end.equals(start)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Mirrors isFirst: true at the last index or when the next start string differs from this end
     * string.
     */
    private boolean isLast(int position) {
        try {
            if (dataList.size() - 1 == position) {
                return true;
            }
            String end = dataList.get(position).getEnd();
            String start = dataList.get(position + 1).getStart();
            if (end != null && start != null && !end.equals(start)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * sp转px
     */
    private int sp2px(float spValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 sp at scaledDensity 2.0
        // gives 20.5, which truncates to 20.
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
