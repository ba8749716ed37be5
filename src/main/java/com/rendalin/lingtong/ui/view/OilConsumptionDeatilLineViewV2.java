/*
 * Draws a one-day fuel chart: fixed axes with labels 1 to 12 up the left and 00 to 24 every two
 * hours along the bottom, then one bar for each run of back-to-back records. setDataList only
 * stores the list, and onDraw walks it. isFirst and isLast find where each run starts and ends,
 * and the consumption is summed across the run and turned into a per-hour rate that sets the bar
 * height. Start and end values are read as seconds since midnight. Two neighbouring records share
 * a run when one's end text equals the next one's start text.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;

import java.math.BigDecimal;
import java.util.List;

/**
 * 该View的功能是绘制单个设备指定日期的油耗柱形图
 */
public class OilConsumptionDeatilLineViewV2 extends View {
    private final String TAG = "OilConsumptionLineV2";

    //外框提示文字的颜色，16进制
    private int borderTextColor = getResources().getColor(R.color.rail_grey2);
    //外框线的颜色，16进制
    private int borderLineColor = getResources().getColor(R.color.rail_grey4);;
    //矩形的颜色
    private int rectColor = getResources().getColor(R.color.rail_green);;
    //文字颜色
    private int textColor = getResources().getColor(R.color.black);

    private Paint borderLinePaint;
    private Paint borderTextPaint;
    private Paint rectPaint;
    private Paint textPaint;

    //左侧表格数据标签的间隔
    private int borderTextStep = 1;
    //底部表格数据时间标签的间隔
    private int borderTimeTextStep = 2;
    //传入油耗数据
    private List<GetDeviceWorkingConditionData.FuelConsumeDetail> dataList ;

    public OilConsumptionDeatilLineViewV2(Context context) {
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
        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(rectColor);
        //绘制顶部文字的画笔
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(sp2px(12));
    }

    //向View中传递数据
    public void setDataList(List<GetDeviceWorkingConditionData.FuelConsumeDetail> dataListTemp) {
        // Keeps the caller's list by reference and does not redraw, so the caller must invalidate
        // the view for new data to show.
        dataList = dataListTemp;
    }

    //开始画图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect borderTextRect = new Rect();
        //用于计算底部表格标题的最大宽度
        borderTextPaint.getTextBounds("00", 0, "00".length(), borderTextRect);

        int marginLeft = (int) dp2px(10);
        int marginBottom = (int) dp2px(10);

        //左侧空出来的边
        int borderLineMarginLeft = marginLeft + (int)(borderTextRect.width() + dp2px(3));
        //底部空出来的边
        int borderLineMarginBottom = marginBottom + (int)(borderTextRect.height() + dp2px(3));
        //右侧空出来的边
        int borderLineMarginRight = (int) dp2px(10);


        //行之间的高度
        float perLeftTextHeight = (float) (getHeight() - borderLineMarginBottom) / (12 / borderTextStep + 1);
        //底部文字之间的宽度
        float perBottomTextWidth = (float) (getWidth() - borderLineMarginLeft - borderLineMarginRight) / (24 / borderTimeTextStep + 1);
        //画左侧的纵轴线
        canvas.drawLine(borderLineMarginLeft, 0, borderLineMarginLeft, getHeight() - borderLineMarginBottom, borderLinePaint);
        //画横轴线
        canvas.drawLine(borderLineMarginLeft, getHeight() - borderLineMarginBottom, getWidth() - borderLineMarginRight,
                getHeight() - borderLineMarginBottom, borderLinePaint);
        //左侧油耗刻度
        for (int i = 1; i <= 12; i += borderTextStep) {
            // Label i is drawn 13 - i rows from the top, which is i rows above the axis line, so
            // the axis itself stands for 0. Adding half the text height centres the digits on the
            // row, and values under 10 get a leading space to line up with two-digit ones.
            canvas.drawText( (i < 10 ? " " : "") + i, marginLeft, (int)(perLeftTextHeight * ((12 - i)  / borderTextStep + 1)  + borderTextRect.height() / 2), borderTextPaint);
        }

        //底部的刻度
        for (int i = 0; i <= 24; i += borderTimeTextStep) {
            // Shifting left by half the width of "00" centres each label on its column line; for
            // example, 08 sits 4 columns right of the axis.
            canvas.drawText( (i < 10 ? "0" : "") + i, borderLineMarginLeft + perBottomTextWidth * (i / borderTimeTextStep) - borderTextRect.width() / 2, getHeight() - marginBottom, borderTextPaint);
        }
        // The axes and labels are drawn even with no data; only the bars need a non-empty list.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }


        // These values carry across loop iterations: the sum, the bar's left edge and the start
        // time are reset at the first record of a run and used at its last.
        double oilConsumption = 0;
        //本次油耗条的起始位置
        float startXTotal = 0;
        //记录起始时间
        long startTimeInSecond = 0;

        //循环画出所有的柱形图
        for (int i = 0; i < dataList.size(); i++) {
            GetDeviceWorkingConditionData.FuelConsumeDetail olConsumption = dataList.get(i);
            try {
                if (olConsumption != null) {

                    //连续记录的第一条时重新累计油耗
                    if (isFirst(i)){
                        oilConsumption = 0;
                    }
                    if ("0".equals(olConsumption.getIsEffective())) {
                    }
                    oilConsumption += getDoubleFromString(olConsumption.getConsume());

                    // Start and end are seconds since midnight: for 30600, 30600 / 3600 gives 8
                    // hours and (30600 / 60) % 60 gives 30 minutes.
                    int onePageHoursOfTheStart = (CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(olConsumption.getStart()) / 60 / 60) ;
                    int onePageMinutesOfTheStart = (CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(olConsumption.getStart())/ 60) %60 ;
                    int onePageHoursOfTheEnd = (CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(olConsumption.getEnd()) / 60 / 60);
                    int onePageMinutesOfTheEnd = (CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(olConsumption.getEnd()) / 60) % 60;

                    // The time maps to x through two-hour columns, so 8:30 lands 8 / 2 + 30 / 60 /
                    // 2 = 4.25 columns right of the axis.
                    int currentXStart = (int) (borderLineMarginLeft + perBottomTextWidth * onePageHoursOfTheStart / borderTimeTextStep + (perBottomTextWidth * onePageMinutesOfTheStart / 60.0f / borderTimeTextStep));
                    int currentXEnd = (int) (borderLineMarginLeft + perBottomTextWidth * onePageHoursOfTheEnd / borderTimeTextStep + (perBottomTextWidth * onePageMinutesOfTheEnd / 60.0f / borderTimeTextStep));

                    if (isFirst(i)) {
                        startXTotal = currentXStart;
                        startTimeInSecond = getLongFromString(olConsumption.getStart());
                    }

                    // Only the last record of a run draws, so several records give one bar from
                    // the first record's start to this record's end.
                    if (isLast(i)) {
                        // The summed consumption is divided by the run's length in hours: records
                        // 3600–5400 using 2 and 5400–7200 using 3 give 5 / 1 h = 5.00 L/h. If the
                        // run ends where it starts, the division gives an infinite or NaN value.
                        // The BigDecimal constructor throws on that, and the catch logs it, so
                        // that run draws no bar.
                        float endXTotal = currentXEnd;
                        //换算为每小时的油耗
                        oilConsumption = oilConsumption / ((getLongFromString(olConsumption.getEnd()) - startTimeInSecond) / 60.0 / 60.0);
                        //保留两位小数，四舍五入
                        oilConsumption = new BigDecimal(oilConsumption).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();

                        // One L/h rises one row, so a rate of 12 reaches the label 12.
                        int topY = (int) (getHeight() - borderLineMarginBottom - perLeftTextHeight * oilConsumption);
                        canvas.drawRect(startXTotal, topY, endXTotal, getHeight() - borderLineMarginBottom, rectPaint);
                        String text = oilConsumption + "L";
                        // Centred over the bar by subtracting half the measured text width, and
                        // drawn 5 dp above the bar top.
                        canvas.drawText(text, startXTotal + (endXTotal - startXTotal) / 2.0f - textPaint.measureText(text) / 2.0f, topY - dp2px(5), textPaint);
                    }

                }
            }catch (Exception e) {
                // A failure on one record is only logged; the loop goes on, and the running sum
                // and start values stay as they were.
                Logger.verbose(TAG, "" + e);
            }
        }
    }


    /**
     * Null or non-numeric text gives 0, which counts as midnight in the rate division.
     */
    private long getLongFromString(String time) {
        long timeResult = 0;
        if (time != null) {
            try {
                timeResult = Long.parseLong(time);
            } catch (Exception e) {
                //使用默认值
            }
        }
        return timeResult;
    }


    private double getDoubleFromString(String d) {
        double timeResult = 0;
        if (d != null) {
            try {
                timeResult = Double.parseDouble(d);
            } catch (Exception e) {
                //使用默认值
            }
        }
        return timeResult;
    }

    //第一个条目，或者该条目的startTime与上一个条目的endTime不同时，就是一段连续记录的第一条
    private boolean isFirst(int position) {
        // Index 0 always starts a run. Otherwise a run starts only when both texts exist and
        // differ as strings. A null text, or an exception such as a null previous record, counts
        // as a continuation.
        if (position == 0) return true;

        try {
            String lastEndTime = dataList.get(position - 1).getEnd();
            String currentStartTime = dataList.get(position).getStart();
            if (lastEndTime != null && currentStartTime != null) {
                if (!lastEndTime.equals(currentStartTime)) {
                    //上一条目的endTime与当前条目的startTime不同，就是第一个
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    //符合下列条件的，就是一段连续记录的最后一条
    private boolean isLast(int position) {
        try {
            // The final index always ends a run. Any other record ends one only when its end text
            // and the next start text are both non-null and different; a null or failing lookup
            // means the run goes on.
            if (dataList.size() - 1 ==  position) return true;

            //本条目的结束时间与下一条目的起始时间不同
            String currentEndTime = dataList.get(position).getEnd();
            String nextStartTime = dataList.get(position +1).getStart();
            if (nextStartTime != null && currentEndTime != null) {
                if (!currentEndTime.equals(nextStartTime)) {
                    return true;
                }
            }


        } catch (Exception e) {
            return false;
        }
        return false;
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
        // scaledDensity follows the user's font size setting, and adding 0.5 before the int cast
        // rounds to the nearest pixel: 8 sp at 2.1 is 16.8 and becomes 17.
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;

        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 油耗记录，表示了一个油耗的实体
     */
    public class OilConsumption {
        String startTime;
        String endTime;
        double oilConsumption;
        public OilConsumption(String startTime, String endTime, double oilConsumption){
            this.startTime = startTime;
            this.endTime = endTime;
            this.oilConsumption = oilConsumption;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public double getOilConsumption() {
            return oilConsumption;
        }

        public void setOilConsumption(double oilConsumption) {
            this.oilConsumption = oilConsumption;
        }
    }
}
