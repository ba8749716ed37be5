/*
 * Draws a per-day work-time chart with one fixed-height row for each entry in the work-time detail
 * list. Each row has a background bar from leftPartWidth to the right edge, with a day label
 * centred in the left strip and the day's total time centred in the right strip. Highlight bars
 * over the background mark each effective interval, placed by its seconds within the day. The
 * caller must set leftPartWidth and rightPartWidth, which default to 0. Only setData resizes the
 * view; the constructor stores its data without changing the layout.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.torneto.service.service.data.GetDeviceElectronicMonthlyData;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;

public class DeviceStageWorkTimeStatisticsView extends View {
    private final String TAG = "StageWorkTimeStatistics";
    private Context mContext; // 上下文变量

    private Paint mainTextPaint, hightlightTextPaint;
    private Paint mainBgPaint, secondBgPaint, hightlightBgPaint;

    private int leftPartWidth;//左边给到的宽度
    private int rightPartWidth;//右边给到的宽度

    private int mainTextColor = getResources().getColor(R.color.black);//主要文字的颜色
    private int hightlightTextColor = getResources().getColor(R.color.yellow);//高亮文字的颜色

    private int mainBgColor = Color.parseColor("#FEF3EB");//主要背景颜色
    private int secondBgColor = Color.parseColor("#FDF9E4");//次要背景颜色
    private int hightlightBgColor = getResources().getColor(R.color.yellow);//高亮背景颜色

    /**
     * Holds -1 only until init runs from the constructor, so setData always sees the pixel value.
     */
    private int perHeight = -1;
    private final int perHeightInDip = 18;//每个条目的高度是对应18dp的px
    private final int paddingTopBottomInDip = 2;//每个条目矩形上下对应的间隙
    private int paddingTopBottom;//每个条目矩形上下对应的间隙

    private GetDeviceElectronicMonthlyData data;

    public DeviceStageWorkTimeStatisticsView(Context context, GetDeviceElectronicMonthlyData data) {
        super(context);
        mContext = context;
        this.data = data;
        init();
    }

    public void setData(GetDeviceElectronicMonthlyData data) {
        this.data = data;
        if (data != null
                && data.getWorkTime() != null
                && data.getWorkTime().getDetail() != null) {
            //无论如何都重新设置高度
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, perHeight * data.getWorkTime().getDetail().size());
            // Height is perHeight times the row count, e.g. 7 rows at 36 px per row give 252 px.
            // An empty list gives a height of 0.
            setLayoutParams(layoutParams);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        mainTextPaint = new Paint();
        mainTextPaint.setAntiAlias(true);
        mainTextPaint.setColor(mainTextColor);
        mainTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mainTextPaint.setTextSize(sp2px(mContext, 13.0f));

        hightlightTextPaint = new Paint();
        hightlightTextPaint.setAntiAlias(true);
        hightlightTextPaint.setColor(hightlightTextColor);
        hightlightTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        hightlightTextPaint.setTextSize(sp2px(mContext, 13.0f));

        mainBgPaint = new Paint();
        mainBgPaint.setAntiAlias(true);
        mainBgPaint.setColor(mainBgColor);
        mainBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        secondBgPaint = new Paint();
        secondBgPaint.setAntiAlias(true);
        secondBgPaint.setColor(secondBgColor);
        secondBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        hightlightBgPaint = new Paint();
        hightlightBgPaint.setAntiAlias(true);
        hightlightBgPaint.setColor(hightlightBgColor);
        hightlightBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        perHeight = dip2px(mContext, perHeightInDip);
        paddingTopBottom = dip2px(mContext, paddingTopBottomInDip);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null
                && canvas != null
                && data.getWorkTime() != null
                && data.getWorkTime().getDetail() != null
                && data.getWorkTime().getDetail().size() > 0) {
            for (int i = 0; i < data.getWorkTime().getDetail().size(); i++) {
                GetDeviceElectronicMonthlyData.Detail detail = data.getWorkTime().getDetail().get(i);
                // A null entry leaves its row blank but still takes its slot, because every y
                // position comes from the index i.
                if (detail != null) {
                    //矩形
                    canvas.drawRect(leftPartWidth, perHeight * i + paddingTopBottom, getWidth(), perHeight * (i + 1) - paddingTopBottom, i % 2 > 0 ? secondBgPaint : mainBgPaint);

                    //日期
                    String dayString = null;
                    try {
                        // Keeps the text after the first hyphen, so year-month-day becomes
                        // month-day. With no hyphen, indexOf returns -1 and the whole string is
                        // kept. A null day throws, leaves dayString null and skips the label.
                        dayString = detail.getDay().substring(detail.getDay().indexOf("-") + 1);
                    } catch (Exception ex) {

                    }

                    if (dayString != null) {
                        Rect rect = new Rect();
                        mainTextPaint.getTextBounds(dayString, 0, dayString.length(), rect);
                        // Centres the text horizontally in the left strip. The baseline sits at
                        // the row middle plus half the text-bound height, which roughly centres
                        // the glyphs vertically.
                        canvas.drawText(dayString, (float) (leftPartWidth / 2.0 - mainTextPaint.measureText(dayString) / 2.0), (float) (perHeight * i + perHeight / 2.0 + rect.height() / 2.0), mainTextPaint);
                    }


                    //总时间数文字
                    if (detail.getWork() != null && mContext != null) {
                        String timeString = null;
                        // Sums work and lazy seconds, then shows them as whole hours plus the
                        // leftover minutes. For example, 5400 s gives 5400/3600 = 1 hour and
                        // (5400/60) % 60 = 30 minutes.
                        int time = CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(detail.getWork())
                                + CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(detail.getLazy());
                        //秒 - 小时、分钟
                        timeString = time / 3600 + mContext.getString(R.string.rail_hour_) + (time / 60) % 60 + mContext.getString(R.string.rail_min);
                        if (timeString != null) {
                            Rect rect = new Rect();
                            mainTextPaint.getTextBounds(timeString, 0, timeString.length(), rect);
                            // Centred in the right strip. Even rows use the highlight text colour
                            // and odd rows the main colour, the reverse of how the background
                            // paints alternate.
                            canvas.drawText(timeString, (float) (getWidth() - rightPartWidth / 2.0 - mainTextPaint.measureText(timeString) / 2.0), (float) (perHeight * i + perHeight / 2.0 + rect.height() / 2.0), i % 2 > 0 ? mainTextPaint : hightlightTextPaint);

                        }
                    }

                    //高亮矩形部分
                    float rectTotalWidth = (float) ((getWidth() - leftPartWidth - rightPartWidth) * 12.0 / 13.0);//为了刻度与间隙
                    // The middle area is split into 13 slots. The time bars span 12 of them and
                    // start half a slot in, leaving room for scale marks. For example, a middle
                    // width of 260 gives 240 px of bar width starting 10 px after leftPartWidth.
                    float rectMarginLeft = (float) (leftPartWidth) + (float) ((getWidth() - leftPartWidth - rightPartWidth) / 13.0 / 2.0);//为了刻度与间隙

                    if (detail.getDetail() != null) {
                        for (GetDeviceElectronicMonthlyData.DetailDetail detailDetail : detail.getDetail()) {
                            if (detailDetail != null) {
                                // Only intervals marked "1" are drawn; any other value, or null,
                                // is skipped.
                                if ("1".equals(detailDetail.getIsEffective())) {
                                    //一天内的起止秒数，按 86400 秒换算成横坐标
                                    int start = CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(detailDetail.getStart());
                                    int end = CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(detailDetail.getEnd());

                                    // Maps seconds of the day linearly onto the bar width. For
                                    // example, start 43200 with a 240 px width lands 120 px past
                                    // rectMarginLeft.
                                    float rectXStart = (float) (start * 1.0 * rectTotalWidth / 86400 + rectMarginLeft);
                                    float rectXEnd = (float) (end * 1.0 * rectTotalWidth / 86400 + rectMarginLeft);

                                    // Uses the same vertical insets as the row background, so the
                                    // highlight covers it exactly in height.
                                    canvas.drawRect(rectXStart, perHeight * i + paddingTopBottom, rectXEnd, perHeight * (i + 1) - paddingTopBottom, hightlightBgPaint);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public int getLeftPartWidth() {
        return leftPartWidth;
    }

    /**
     * Does not invalidate; the new width is used on the next draw.
     */
    public void setLeftPartWidth(int leftPartWidth) {
        this.leftPartWidth = leftPartWidth;
    }

    public int getRightPartWidth() {
        return rightPartWidth;
    }

    public void setRightPartWidth(int rightPartWidth) {
        this.rightPartWidth = rightPartWidth;
    }

    /**
     * sp转px的方法。
     */
    private int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 13 sp at scale 3 gives
        // 39.5, which becomes 39.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)。
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as sp2px, e.g. 18 dp at density 2.75 gives 49.5 + 0.5, which becomes 50
        // px.
        return (int) (dpValue * scale + 0.5f);
    }
}
