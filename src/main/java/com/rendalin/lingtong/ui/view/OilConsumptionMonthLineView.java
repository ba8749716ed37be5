/*
 * Draws one stacked bar per day of a month, with lazy consumption at the bottom and work
 * consumption on top, the day's total in litres above it and the day text below. setDataList
 * stores the list, and the overridden invalidate widens the view to one fixed slot per day. onDraw
 * first rescans the list for the largest daily total, so the vertical scale fits the tallest bar.
 * Bars are placed left to right at fixed dp spacing, so the view grows sideways with the number of
 * days.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.torneto.service.service.data.GetDeviceElectronicMonthlyData;
import com.fenlezo.zhihuihezi.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 该View的功能是按日绘制单个设备一个月内的油耗柱形图
 */
public class OilConsumptionMonthLineView extends View {
    private final String TAG = "WorkingTimeMonthLine";

    //外框提示文字的颜色，16进制
    private int borderTextColor = getResources().getColor(R.color.rail_grey2);
    //外框线的颜色，16进制
    private int borderLineColor = getResources().getColor(R.color.rail_grey4);;
    //矩形的颜色
    private int invalidRectColor = getResources().getColor(R.color.rail_green3);
    private int validRectColor = getResources().getColor(R.color.rail_green2);

    //文字颜色
    private int textColor = getResources().getColor(R.color.rail_grey2);

    private Paint borderLinePaint;
    private Paint borderTextPaint;
    private Paint validRectPaint;
    private Paint invalidRectPaint;
    private Paint textPaint;

    //左侧表格数据标签的间隔
    private float borderTextStep = 1;
    //传入油耗数据
    private List<GetDeviceElectronicMonthlyData.Detail> dataList ;

    //单个条目的间距
    private int lineMargin = (int)dp2px(36);
    //柱形的宽度
    private int lineWidth = (int)dp2px(14);
    //最大的油耗数据
    private float maxData = 1.0f;

    public OilConsumptionMonthLineView(Context context) {
        super(context);
        initPaint();
    }

    //初始化画笔的参数
    private void initPaint() {
        borderLinePaint = new Paint();
        borderLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderLinePaint.setAntiAlias(true);
        borderLinePaint.setColor(borderLineColor);
        borderLinePaint.setStrokeWidth(1);
        //绘制框线的文字
        borderTextPaint = new Paint();
        borderTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderTextPaint.setAntiAlias(true);
        borderTextPaint.setColor(borderTextColor);
        borderTextPaint.setTextSize(sp2px(8));
        //绘制矩形的画笔
        validRectPaint = new Paint();
        validRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        validRectPaint.setAntiAlias(true);
        validRectPaint.setColor(validRectColor);

        invalidRectPaint = new Paint();
        invalidRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidRectPaint.setAntiAlias(true);
        invalidRectPaint.setColor(invalidRectColor);
        //绘制顶部文字的画笔
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(sp2px(12));
    }

    //获得需要显示的最大油耗数据
    private void getMaxData(){
        // maxData restarts at 1 on each scan and grows to the largest day of the current list.
        // The scale therefore never drops below 1 litre.
        maxData = 1.0f;
        if (dataList != null){
            for (int i = 0; i < dataList.size(); i++){
                GetDeviceElectronicMonthlyData.Detail oilConsumption = dataList.get(i);
                float valid = getFloatFromString(oilConsumption.getWork());
                float invalid = getFloatFromString(oilConsumption.getLazy());
                if (valid + invalid > maxData){
                    maxData = valid + invalid;
                }
            }
        }
    }

    //开始画图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getMaxData must run before the row height is set. With borderTextStep 1, the usable
        // height is divided by maxData * 14 / 13, so the tallest bar fills 13/14 of it and the
        // rest is room for its label. For 280 px and a 10 L peak, each litre is about 26 px and
        // the peak bar about 260 px.
        getMaxData();
        Rect borderTextRect = new Rect();
        //用于计算底部表格标题的最大宽度
        borderTextPaint.getTextBounds("00", 0, "00".length(), borderTextRect);

        //最上面的空隙
        int marginTop = (int) dp2px(10);
        //底部的空隙
        int marginBottom = (int) dp2px(10);

        //左侧空出来的边
        int borderLineMarginLeft = 0;
        //底部空出来的边
        int borderLineMarginBottom = marginBottom + (int)(borderTextRect.height() + dp2px(3));
        //右侧空出来的边
        int borderLineMarginRight = (int) dp2px(10);


        //行之间的高度
        float perLeftTextHeight = (float) (getHeight() - borderLineMarginBottom) / (maxData / borderTextStep + maxData / 13);

        //画横轴线
        if (dataList != null && dataList.size() > 0){
            // The axis runs from x 0 to 10 dp short of the right edge and is skipped for a null or
            // empty list.
            canvas.drawLine(borderLineMarginLeft, (int)(getHeight() - borderLineMarginBottom), getWidth() - borderLineMarginRight,
                    getHeight() - borderLineMarginBottom, borderLinePaint);
        }

        //绘制所有需要显示的柱形图
        if (dataList != null) {
            for (int index = 0; index < dataList.size(); index++) {
                GetDeviceElectronicMonthlyData.Detail oilConsumption = dataList.get(index);
                // A null entry leaves its slot empty; the next day still takes its x from its own
                // index.
                if (oilConsumption != null) {
                    float valid = getFloatFromString(oilConsumption.getWork());
                    float invalid = getFloatFromString(oilConsumption.getLazy());
                    //日期字符串
                    String date = oilConsumption.getDay();
                    if (date == null) date = "";
                    try {
                        //去掉第一个"-"及其之前的部分
                        date = date.substring(date.indexOf("-") + 1);
                    }catch (Exception e){}

                    // x follows the index: with a 36 dp gap and a 14 dp bar, day 0 starts at 36
                    // dp, day 1 at 86 dp and day 2 at 136 dp.
                    int startX = lineMargin + ((lineMargin + lineWidth)  * index);
                    int startX2 =startX + lineWidth;
                    int startY = getHeight() - borderLineMarginBottom;
                    //无效位置的y轴
                    int centerY = (int) (getHeight() - borderLineMarginBottom - perLeftTextHeight * invalid / borderTextStep);
                    //有效位置y轴
                    int topY = (int) (getHeight() - borderLineMarginBottom - perLeftTextHeight * (invalid + valid) / borderTextStep);

                    //如果有效数据为0，即centerY == topY，这时无效部分绘制成有圆角的
                    float[] invalidradii = new float[]{
                            0, 0,//左上
                            0, 0,//右上
                            0, 0,//右下
                            0, 0 //左下
                    };

                    // Only the top corners get a 6 px radius, so the stack keeps a square base on
                    // the axis.
                    float[] validradii = new float[]{
                            6, 6,//左上
                            6, 6,//右上
                            0, 0,//右下
                            0, 0 //左下
                    };
                    //绘制无效的
                    Path invalidpath = new Path();
                    // The check compares truncated int y values, so a work amount shorter than one
                    // pixel also counts as zero here.
                    if (centerY == topY){
                        invalidpath.addRoundRect(new RectF(startX, centerY, startX2, startY), validradii, Path.Direction.CW);
                    } else {
                        invalidpath.addRoundRect(new RectF(startX, centerY, startX2, startY), invalidradii, Path.Direction.CW);
                    }
                    canvas.drawPath(invalidpath, invalidRectPaint);
                    //绘制有效的
                    Path validpath = new Path();
                    // The work part is drawn second, from the lazy part's top up to the stack's
                    // total height.
                    validpath.addRoundRect(new RectF(startX,topY,startX2, centerY), validradii, Path.Direction.CW);
                    canvas.drawPath(validpath, validRectPaint);
                    //顶部日数据
                    BigDecimal b = new BigDecimal(invalid + valid);
                    // The label shows work plus lazy rounded half up to two decimals, e.g. 3.456
                    // becomes 3.46L.
                    String text = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue() + "L";
                    // The integer average gives the bar centre; the text is shifted left by half
                    // its width and drawn 3 dp above the bar top.
                    canvas.drawText(text, (startX + startX2) / 2 - textPaint.measureText(text) / 2.0f, topY - dp2px(3), textPaint);
                    //底部时间数据（日期）
                    canvas.drawText(date, (startX + startX2) / 2 - borderTextPaint.measureText(date) / 2.0f, getHeight() - marginBottom, borderTextPaint);
                }
            }
        }
    }

    //向View中传递数据
    public void setDataList(List<GetDeviceElectronicMonthlyData.Detail> dataListTemp) {
        dataList = dataListTemp;
    }

    //根据数据的数量设置View的宽度
    @Override
    public void invalidate() {
        // Each call resets the width to n bars plus n + 1 gaps, at full parent height: 3 days give
        // 3 * 14 + 4 * 36 = 186 dp. The params are LinearLayout's type.
        if (dataList != null)
            setLayoutParams(new LinearLayout.LayoutParams(dataList.size()  * lineWidth + (dataList.size() + 1) * lineMargin, LinearLayout.LayoutParams.MATCH_PARENT));
        super.invalidate();
    }

    /**
     * dp转px工具方法
     */
    public float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * sp转px工具方法
     */
    private int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;

        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Null or non-numeric text gives 0, so a missing work or lazy value adds nothing to the bar or
     * to the scale.
     */
    private float getFloatFromString(String string) {
        float timeResult = 0;
        if (string != null) {
            try {
                timeResult = Float.parseFloat(string);
            } catch (Exception e) {
                //使用默认值
            }
        }
        return timeResult;
    }
}
