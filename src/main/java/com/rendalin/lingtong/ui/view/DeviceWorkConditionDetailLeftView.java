/*
 * Draws the vertical axis of a chart: a line near the right edge and one label for each step from
 * min to max. The height is divided into (max-min)/grade + 2 equal slots, with min on the second
 * slot from the bottom and max on the second from the top. When unit is an empty string, the
 * values 0 to 4 show signal-level strings instead of numbers. setParam only stores new values, so
 * the view must be redrawn to show them.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

public class DeviceWorkConditionDetailLeftView extends View {
    private final String TAG = "WorkConditionDetailLeft";
    private Context mContext; // 上下文变量

    private Paint linePaint, textPaint;
    private int lineColor, textColor;

    private int max = -1;
    private int min = -1;
    private int grade = -1;
    private String unit;

    public DeviceWorkConditionDetailLeftView(Context context, String unit, int max, int min, int grade) {
        super(context);
        mContext = context;
        this.unit = unit;
        this.max = max;
        this.min = min;
        this.grade = grade;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        if (mContext != null) {
            lineColor = mContext.getResources().getColor(R.color.grey_text);
            textColor = mContext.getResources().getColor(R.color.grey_text);
        }

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(sp2px(mContext, 12.0f));
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null
                && mContext != null) {
            float line_loc_x = dip2px(mContext, 1);
            // Needs min < max and a positive grade; otherwise nothing is drawn, which also avoids
            // dividing by zero or looping forever.
            if (min < max && grade > 0) {
                Rect rect = new Rect();
                // For example, min 0, max 4 and grade 1 give 6 slots. A 300 px height then gives
                // 50 px per slot, and the line runs from 0 to 250.
                int gradeCount = (max - min) / grade + 2;
                float perHeight = (float) (getHeight() * 1.0 / gradeCount);
                canvas.drawLine(getWidth() - line_loc_x, 0, getWidth() - line_loc_x, getHeight() - perHeight, linePaint);

                // The label for i sits at height - perHeight*((i-min)/grade + 1). In the example
                // above, 0 lands at y 250 and 4 at y 50.
                for (int i = min; i <= max; i += grade) {
                    String tmpText = "";
                    // An empty unit selects the signal strings, and values outside 0 to 4 get an
                    // empty label. A null or non-empty unit prints the number itself.
                    if (unit != null && unit.isEmpty()) {
                        switch (i) {
                            case 0:
                                tmpText = mContext.getResources().getString(R.string.signal_zero);
                                break;
                            case 1:
                                tmpText = mContext.getResources().getString(R.string.signal_one);
                                break;
                            case 2:
                                tmpText = mContext.getResources().getString(R.string.signal_two_or_three);
                                break;
                            case 3:
                                tmpText = mContext.getResources().getString(R.string.signal_two_or_three);
                                break;
                            case 4:
                                tmpText = mContext.getResources().getString(R.string.signal_four);
                                break;
                        }
                    } else {
                        tmpText = i + "";
                    }
                    textPaint.getTextBounds(tmpText, 0, tmpText.length(), rect);
                    canvas.drawText(tmpText, (float) ((getWidth() - line_loc_x) / 2.0 - textPaint.measureText(tmpText) / 2.0), (float) (getHeight() - perHeight * ((i - min) / grade + 1) + rect.height() / 2.0), textPaint);
                }
            }
        }
    }

    /**
     * sp转px的方法。
     */
    private int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)。
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Does not invalidate; the values take effect on the next draw.
     */
    public void setParam(String unit, int max, int min, int grade) {
        this.unit = unit;
        this.max = max;
        this.min = min;
        this.grade = grade;
    }
}
