/*
 * Draws a 24-hour chart: hour labels along the left and bottom axes, then one stacked bar for each
 * run of contiguous working segments from the list given to setDataList. A run is a sequence of
 * Detail entries in which each segment's end string equals the next segment's start string;
 * isFirst and isLast find a run's edges by comparing neighbours. onDraw adds up valid and invalid
 * minutes while walking a run. At the run's last segment it draws a bar from the run's start to
 * that segment's end, with invalid minutes at the bottom, valid minutes stacked above and the
 * total minutes written on top. On both axes, one label step stands for borderTextStep hours.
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

import java.util.List;

public class WorkingTimeDeatilLineViewV2 extends View {
    private final String TAG = "WorkTimeDeatilLineV2";

    private Paint borderTextPaint;
    private Paint borderLinePaint;

    private Paint validRectPaint;
    private Paint invalidRectPaint;
    private Paint textPaint;

    private List<GetDeviceWorkingConditionData.Detail> dataList;

    /**
     * Field initialisers run after super(context) and before the constructor body, so getResources
     * works here and the colours are set before initPaint reads them.
     */
    private int borderTextColor = getResources().getColor(R.color.rail_grey2);
    private int borderLineColor = getResources().getColor(R.color.rail_grey4);
    private int validRectColor = getResources().getColor(R.color.rail_yellow_deep);
    private int invalidRectColor = getResources().getColor(R.color.rail_yellow_light);
    private int textColor = getResources().getColor(R.color.black);

    /**
     * Hours between labels, and also the divisor that scales bar positions and heights.
     */
    private int borderTextStep = 2;

    public WorkingTimeDeatilLineViewV2(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        borderLinePaint = new Paint();
        borderLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderLinePaint.setAntiAlias(true);
        borderLinePaint.setColor(borderLineColor);
        borderLinePaint.setStrokeWidth(1);

        borderTextPaint = new Paint();
        borderTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderTextPaint.setAntiAlias(true);
        borderTextPaint.setColor(borderTextColor);
        borderTextPaint.setTextSize(sp2px(8));

        validRectPaint = new Paint();
        validRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        validRectPaint.setAntiAlias(true);
        validRectPaint.setColor(validRectColor);

        invalidRectPaint = new Paint();
        invalidRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        invalidRectPaint.setAntiAlias(true);
        invalidRectPaint.setColor(invalidRectColor);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(sp2px(8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Measures a two-digit label to size the margins between the labels and the axes.
        Rect borderTextRect = new Rect();
        String tempLogText = "00";
        borderTextPaint.getTextBounds(tempLogText, 0, tempLogText.length(), borderTextRect);

        int borderMarginLeft = (int) dp2px(10);
        int borderMarginBottom = (int) dp2px(10);

        // The axes sit 3 dp beyond the label area: the y axis to the right of the left labels, and
        // the x axis above the bottom labels.
        int borderLineMarginLeft = (int) (dp2px(3) + borderTextRect.width()) + borderMarginLeft;
        int borderLineMarginBottom = (int) (dp2px(3) + borderTextRect.height()) + borderMarginBottom;
        int borderLineMarginRight = (int) dp2px(10);

        // Both axes are split into 24 / borderTextStep + 1 = 13 equal slots, and the float 1f
        // keeps the division fractional. On the y axis the 13th slot ends at the x axis, which
        // stands for 0.
        float perLeftTextHeight = (getHeight() - borderLineMarginBottom) / (24 / borderTextStep + 1f);
        float perBottomTextWidth = (getWidth() - borderLineMarginLeft - borderLineMarginRight) / (24 / borderTextStep + 1f);

        // draw y
        canvas.drawLine(borderLineMarginLeft, 0, borderLineMarginLeft, getHeight() - borderLineMarginBottom, borderLinePaint);
        // draw x
        canvas.drawLine(borderLineMarginLeft, getHeight() - borderLineMarginBottom, getWidth() - borderLineMarginRight, getHeight() - borderLineMarginBottom, borderLinePaint);

        // Label i sits at slot (24 - i) / 2 + 1 from the top, so 24 is at slot 1 and 02 at slot
        // 12. Half the text height is added to centre the label vertically on that position.
        for (int i = 2; i <= 24; i += borderTextStep) {
            canvas.drawText((i < 10 ? "0" : "") + i, borderMarginLeft,
                    (int) ((((24 - i) / borderTextStep + 1) * perLeftTextHeight) + borderTextRect.height() / 2),
                    borderTextPaint);
        }

        // Label i sits i / 2 slots right of the y axis, shifted left by half a label width to
        // centre it. 00 sits on the axis and 24 at slot 12, which leaves the 13th slot empty
        // before the right margin.
        for (int i = 0; i <= 24; i += borderTextStep) {
            canvas.drawText((i < 10 ? "0" : "") + i, borderLineMarginLeft + ((i / borderTextStep) * perBottomTextWidth) - borderTextRect.width() / 2,
                    getHeight() - borderMarginBottom, borderTextPaint);
        }

        Logger.verbose(TAG, "---------");

        // Only the axes are drawn when the list is null or empty.
        if (dataList != null && dataList.size() > 0) {
            // validMin and invalidMin accumulate the current run, and sh and sm hold its start
            // time.
            int validMin = 0;
            int invalidMin = 0;

            int sh = 0;
            int sm = 0;
            boolean newRun = false;

            for (int i = 0; i < dataList.size(); i++) {
                GetDeviceWorkingConditionData.Detail workingTime = dataList.get(i);
                // A null entry contributes nothing. When a neighbour is null, the comparisons in
                // isFirst and isLast throw and are caught, so they report no run boundary there.
                if (workingTime != null) {
                    // A new run restarts both minute totals; its start time is taken from the
                    // first of its segments whose times can be read.
                    if (isFirst(i)) {
                        newRun = true;
                        validMin = invalidMin = 0;
                    }
                    try {
                        boolean isValid = false;
                        // Only the string "0" marks a segment invalid; null or any other value
                        // counts as valid.
                        if ("0".equals(workingTime.getIsEffective())) {
                            isValid = false;
                        } else {
                            isValid = true;
                        }

                        int tempSh;
                        int tempSm;
                        int eh;
                        int em;

                        // Start and end are split as second counts: value / 3600 gives the hour
                        // and value / 60 % 60 the minute, e.g. 30600 gives 8 and 30. Leftover
                        // seconds are dropped.
                        tempSh = (int) (CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(workingTime.getStart()) / 60 / 60);
                        tempSm = (int) (CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(workingTime.getStart()) / 60 % 60);
                        eh = (int) (CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(workingTime.getEnd()) / 60 / 60);
                        em = (int) (CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(workingTime.getEnd()) / 60 % 60);

                        if (newRun) {
                            sh = tempSh;
                            sm = tempSm;
                            newRun = false;
                        }

                        // Duration in whole minutes, e.g. 08:30 to 09:15 adds 45 to the matching
                        // total.
                        if (isValid) {
                            validMin += (eh * 60 + em - tempSh * 60 - tempSm);
                        } else {
                            invalidMin += (eh * 60 + em - tempSh * 60 - tempSm);
                        }

                        // The bar is drawn only at the run's last segment, once both totals are
                        // complete.
                        if (isLast(i)) {
                            int startHour = sh;
                            int startMin = sm;
                            // The bar ends at the end time of this last segment.
                            int endHour = eh;
                            int endMin = em;

                            // Hour h lies h / borderTextStep slots right of the y axis, matching
                            // the bottom labels. With 100 px slots, 08:30 is 400 + 25 = 425 px
                            // past the axis.
                            int rectLeft = (int) (borderLineMarginLeft
                                    + (startHour * perBottomTextWidth / borderTextStep)
                                    + (startMin * perBottomTextWidth / 60f / borderTextStep));

                            int rectRight = (int) (borderLineMarginLeft
                                    + (endHour * perBottomTextWidth / borderTextStep)
                                    + (endMin * perBottomTextWidth / 60f / borderTextStep));

                            // Heights use the same minutes-to-slots scale, where 120 minutes rise
                            // one slot. So 90 invalid minutes with 60 px slots reach 45 px above
                            // the x axis.
                            int rectTopInvalid = (int)
                                    (getHeight() - borderLineMarginBottom - (invalidMin * perLeftTextHeight / 60f / borderTextStep));

                            // The valid part is stacked on the invalid one, so its top is measured
                            // from the sum of both totals.
                            int rectTopValid = (int)
                                    (getHeight()
                                            - borderLineMarginBottom
                                            - ((validMin + invalidMin) * perLeftTextHeight / 60f / borderTextStep));

                            int rectBottom = getHeight() - borderLineMarginBottom;

                            // Invalid minutes fill from the x axis up to rectTopInvalid, and valid
                            // minutes fill from there to rectTopValid.
                            canvas.drawRect(rectLeft, rectTopInvalid, rectRight, rectBottom, invalidRectPaint);
                            canvas.drawRect(rectLeft, rectTopValid, rectRight, rectTopInvalid, validRectPaint);

                            // The label shows the run's total minutes, centred over the bar 5 dp
                            // above its top.
                            String text = (validMin + invalidMin) + getResources().getString(R.string.rail_min);

                            canvas.drawText(text, (rectRight - rectLeft) / 2 + rectLeft - textPaint.measureText(text) / 2,
                                    rectTopValid - dp2px(5),
                                    textPaint);
                        }

                    } catch (Exception e) {
                        // A failure in a segment drops its minutes. If it is a run's last segment,
                        // that run's bar is not drawn, and the totals reset when the next run
                        // starts.
                        Logger.verbose(TAG, "" + e);
                    }
                }
            }
        }
    }

    /**
     * Parses a decimal string to a long, giving 0 for null or unparsable input.
     */
    private long getLongFromString(String time) {
        long timeResult = 0;
        try {
            if (time != null) {
                timeResult = Long.parseLong(time);
            }
        } catch (Exception e) {
        }

        return timeResult;
    }

    /**
     * 判断该时间段是否是第一段
     */
    private boolean isFirst(int position) {
        // Index 0 always opens a run. A later entry opens one only when both neighbouring strings
        // are present and differ, so a missing time or a thrown exception keeps the run going.
        if (position == 0) {
            return true;
        } else {
            try {
                String preEndTime = dataList.get(position - 1).getEnd();
                String nextStartTime = dataList.get(position).getStart();

                if (preEndTime != null && nextStartTime != null && !preEndTime.equals(nextStartTime)) {
                    return true;
                }
            } catch (Exception e) {
            }

            return false;
        }
    }

    /**
     * 判断该时间段是否是最后一段
     */
    private boolean isLast(int position) {
        try {
            // The final index always closes a run. Otherwise the run closes only when this end and
            // the next start are both present and differ; a null time or a thrown exception means
            // it continues.
            if (dataList.size() - 1 == position) {
                return true;
            }

            String endTime = dataList.get(position).getEnd();
            String nextStartTime = dataList.get(position + 1).getStart();

            if (endTime != null && nextStartTime != null && !endTime.equals(nextStartTime)) {
                return true;
            }

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Keeps a reference to the given list, which onDraw reads on each draw.
     */
    public void setDataList(List<GetDeviceWorkingConditionData.Detail> dataListTemp) {
        dataList = dataListTemp;
    }

    /**
     * Inner non-static class holding a start string, an end string and a validity flag; it is
     * created through a view instance.
     */
    public class WorkingTime {

        public WorkingTime(String startTime, String endTime, boolean valid) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.valid = valid;
        }

        String startTime;

        String endTime;

        boolean valid;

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

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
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
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
