/*
 * Draws only the labels of a fixed vertical scale, 0 at the bottom up to 12 at the top, with no
 * data and no lines. The height above the bottom margin is split into 13 rows, and each label is
 * placed on its row.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

/**
 * 该View的功能是绘制月油耗图左侧的刻度
 */
public class OilConsumptionMonthTimeLineView extends View {
    private final String TAG = "WorkingTimeMonthLine";

    //外框提示文字的颜色，16进制
    private int borderTextColor = getResources().getColor(R.color.rail_grey2);
    private Paint borderTextPaint;

    //左侧表格数据标签的间隔
    private int borderTextStep = 1;

    //单个条目的间距
    private int lineMargin = (int)dp2px(36);
    //柱形的宽度
    private int lineWidth = (int)dp2px(14);

    public OilConsumptionMonthTimeLineView(Context context) {
        super(context);
        initPaint();
    }

    //初始化画笔的参数
    private void initPaint() {
        //绘制框线的文字
        borderTextPaint = new Paint();
        borderTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderTextPaint.setAntiAlias(true);
        borderTextPaint.setColor(borderTextColor);
        borderTextPaint.setTextSize(sp2px(8));
    }

    //开始画图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect borderTextRect = new Rect();
        //用于计算底部表格标题的最大宽度
        borderTextPaint.getTextBounds("00", 0, "00".length(), borderTextRect);

        //左侧空隙
        int marginLeft = (int) dp2px(10);
        //底部的空隙
        int marginBottom = (int) dp2px(10);

        //底部空出来的边
        int borderLineMarginBottom = marginBottom + (int)(borderTextRect.height() + dp2px(3));
        //顶部空出来的边
        int marginTop = (int) dp2px(10);

        //行之间的高度
        float perLeftTextHeight = (float) (getHeight() - borderLineMarginBottom) / (12 / borderTextStep + 1);

        //左侧的刻度
        for (int i = 0; i <= 12; i += borderTextStep) {
            // Label i goes 13 - i rows from the top, so 0 sits on the row at the bottom margin and
            // 12 one row below the top. Half the text height centres each label on its row. Values
            // 1 to 9 get a leading zero, while 0 stays a single digit.
            canvas.drawText( (i < 10 && i != 0 ? "0" : "") + i, marginLeft, (int)(perLeftTextHeight * ((12 - i)  / borderTextStep + 1)  + borderTextRect.height() / 2), borderTextPaint);
        }
    }
    /**
     * dp转px工具方法
     */
    public float dp2px(int dp) {
        // Multiplies by the display density, e.g. 10 dp is 30 px at density 3.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * sp转px工具方法
     */
    private int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;

        // Adding 0.5 before the int cast rounds to the nearest pixel: 8 sp at scaledDensity 2.1 is
        // 16.8 and becomes 17.
        return (int) (spValue * fontScale + 0.5f);
    }
}
