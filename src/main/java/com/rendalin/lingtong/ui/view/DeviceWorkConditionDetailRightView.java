/*
 * Draws a horizontally scrolling time chart for one device reading: a value curve with a gradient
 * fill, optional signal bars, a row of time labels and, when the unit is non-empty, a work-time
 * band along the bottom. The constructor or setParam stores the unit, value range, grid step and
 * reading type, then runs init. init builds the paints once and picks either 25 one-hour columns
 * (non-empty unit) or 13 one-minute columns (empty unit), which fixes the view's width. The three
 * setters only store data. Each onDraw rebuilds pointsList from that data and maps every time and
 * value to pixels against a window whose right edge is the next hour (or minute) after now.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;
import android.widget.LinearLayout;

import com.torneto.service.service.data.Data;
import com.torneto.service.service.data.Follow;
import com.torneto.service.service.data.GetDeviceCurveData;
import com.torneto.service.service.data.GetDeviceWorkTimeDataData;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.DeviceWorkCoditionPoints;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/*
 * 机车工况右侧view
 *
 * */
public class DeviceWorkConditionDetailRightView extends View {
    private final String TAG = "WorkConditionDetailRight";
    private Context mContext;

    private Paint linePaint;
    private Paint textPaint;
    private Paint abovePaint;
    private Paint belowPaint;
    private Paint workTimeBgPaint;

    private int lineColor;
    private int textColor;
    private int startColor;
    private int endColor;
    /**
     * Fill of the work-time band's background; the per-period rectangles are drawn over it.
     */
    private int workTimeBgColor = 0xFFFEF2E9;

    private LinearGradient linearGradient;

    /**
     * Width of one time column in pixels, 50dp in both modes; every x in onDraw is measured in
     * these columns.
     */
    private float perWidth;

    /**
     * Bottom quarter of the view minus 40dp, set in onDraw and reused by the work-time band and
     * its labels, which sit at fractions of it above the bottom edge.
     */
    private float timeChartHeight;

    /**
     * Width of widthCount + 1 columns, e.g. 26 × 50dp in hourly mode; init uses it as the layout
     * width.
     */
    private float totalWidth;

    /**
     * Column steps between the oldest and newest label, copied by init from normalWidthCount or
     * signalWidthCount.
     */
    private int widthCount = 25;

    /**
     * Milliseconds spanned by one column, copied by init from normalInterval or signalInterval.
     */
    private long interval = 60 * 60 * 1000;

    /**
     * Window edges in epoch milliseconds: firstTimeInMill is lastTimeInMill minus widthCount
     * intervals, e.g. 25 hours earlier in hourly mode; curve points outside this range are
     * dropped.
     */
    private long firstTimeInMill;
    private long lastTimeInMill;

    /**
     * An empty unit selects minute mode with HH:mm labels and no curve or work-time band. "%" adds
     * the origin point, and a unit ending in "V" divides values by 1000. A null unit skips labels
     * and data drawing entirely.
     */
    private String unit;

    /**
     * With grade, this defines the value range; onDraw draws no chart unless min < max and grade >
     * 0, which the -1 defaults fail.
     */
    private int max = -1;

    private int min = -1;

    private int grade = -1;

    /**
     * Curve source: an origin value plus follow segments of timed samples.
     */
    private GetDeviceCurveData dataList;

    /**
     * Samples drawn as vertical bars from their signal value down to the baseline.
     */
    private List<Data> signalList;

    /**
     * Periods drawn as rectangles over the work-time band, coloured by whether each one is
     * effective.
     */
    private List<GetDeviceWorkTimeDataData.Detail> workTimeData;

    /**
     * Rebuilt from dataList on every draw, segment by segment, in the order the data arrives.
     */
    private List<DeviceWorkCoditionPoints> pointsList = new ArrayList<>();

    /**
     * Name of the Data field that getVal reads, such as "engine_rpm".
     */
    private String type;

    private Paint signalPaint;
    private int signalColor;

    private int normalWidthCount = 25;

    private long normalInterval = 60 * 60 * 1000;

    private int signalWidthCount = 13;

    private long signalInterval = 60 * 1000;

    private Paint workTimeValidPaint;
    private Paint workTimeInvalidPaint;
    private int workTimeValidColor;
    private int workTimeInvalidColor;

    /**
     * init also sets the layout params, so the view has its fixed width as soon as it is
     * constructed.
     */
    public DeviceWorkConditionDetailRightView(Context context, String unit, int max, int min, int grade, String type) {
        super(context);
        mContext = context;
        this.unit = unit;
        this.max = max;
        this.min = min;
        this.grade = grade;
        this.type = type;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.verbose(TAG, "ondraw");
        super.onDraw(canvas);

        if (canvas != null && mContext != null) {

            // Clearing first keeps points from an earlier draw from being added again, since
            // onDraw may run many times on the same data.
            if (pointsList != null) {
                pointsList.clear();
            }


            // Example: with max 100, min 0, grade 20 on an 800px view, yHeight is 600, lines is 7
            // and perHeight is about 85.7. The line drawn next, at 514.3, is where a value of min
            // lands, and max lands at 85.7. Without a positive range and step, nothing in this
            // block is drawn, but the work-time band below still is.
            if (min < max && grade > 0) {

                //y轴高度为总高度的3/4
                float yHeight = getHeight() * 3 / 4;
                //x轴高度为总高度的1/4，上下各空出20Dp
                timeChartHeight = getHeight() * 1 / 4 - dip2px(mContext, 40);
                //y轴网格行数
                int lines = (max - min) / grade + 1 + 1;
                //y轴高度/行数,保留一行y轴的间距
                float perHeight = (float) (yHeight * 1.0 / lines);

                //画y轴顶部网格线
                canvas.drawLine(0, yHeight - perHeight, getWidth(), yHeight - perHeight, linePaint);

                if (unit != null) {
                    Rect rect = new Rect();
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    if (!unit.isEmpty() && calendar != null) {
                        // Moves to the next hour with minutes and milliseconds zeroed, giving the
                        // window's right edge; e.g. at 14:37 the newest label reads 15:00.
                        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + 1);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                    }
                    lastTimeInMill = calendar.getTimeInMillis();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:00");
                    // In minute mode the hour step above is skipped, and the right edge becomes
                    // the next minute instead.
                    if (unit.isEmpty()) {
                        if (calendar != null) {
                            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
                            calendar.set(Calendar.MILLISECOND, 0);
                        }
                        lastTimeInMill = calendar.getTimeInMillis();
                        sdf = new SimpleDateFormat("HH:mm");
                    }

                    // Runs from the oldest label (i = widthCount) to the newest (i = 0). Column k
                    // shows lastTimeInMill − (widthCount − k) × interval, centred at (k + 0.5) ×
                    // perWidth. In hourly mode that is 26 labels, the leftmost 25 hours before the
                    // rightmost.
                    for (int i = widthCount; i >= 0; i--) {
                        String result = null;
                        try {
                            if (sdf != null) {
                                result = sdf.format(lastTimeInMill - i * interval);
                            }
                        } catch (Exception e) {
                        }
                        if (result != null) {
                            textPaint.getTextBounds(result, 0, result.length(), rect);
                            // The label row fills the spare grid row below the baseline, centred
                            // vertically using the text bounds.
                            canvas.drawText(result, (float) ((widthCount - i + 0.5) * perWidth - textPaint.measureText(result) / 2.0), (float) (yHeight - perHeight / 2.0 + rect.height() / 2.0), textPaint);
                            // A second copy goes beneath the work-time band, which exists only in
                            // hourly mode.
                            if (unit != null && !unit.isEmpty()) {
                                canvas.drawText(result, (float) ((widthCount - i + 0.5) * perWidth - textPaint.measureText(result) / 2.0),
                                        (float) (getHeight() - timeChartHeight / 4.0 + rect.height() / 2.0),
                                        textPaint);
                            }
                        }
                    }
                    firstTimeInMill = lastTimeInMill - interval * widthCount;
                    //获取毫秒时间戳
                    SimpleDateFormat sdfForUploadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The curve is built only in hourly mode.
                    if (dataList != null && !unit.isEmpty()) {
                        // For "%" readings, the origin value is plotted at the window's left edge,
                        // so the curve starts at the first column.
                        if (unit.equals("%") && !dataList.getOrigin().isEmpty()) {
                            try {
                                pointsList.add(new DeviceWorkCoditionPoints(dataList.getOrigin(), firstTimeInMill, true, true));
                            } catch (Exception e) {
                            }
                        }
                        if (dataList.getFollow() != null) {
                            for (Follow follow : dataList.getFollow()) {
                                if (follow != null) {
                                    // Both stay 0 when parsing fails; that time falls before
                                    // firstTimeInMill, so the drawing loop drops those points.
                                    long start = 0;
                                    long end = 0;
                                    try {
                                        start = sdfForUploadTime.parse(follow.getStart()).getTime();
                                        end = sdfForUploadTime.parse(follow.getEnd()).getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (follow.getData() != null) {
                                        // Each segment gets a leading point at its start time
                                        // carrying the first sample's value. After the samples
                                        // comes a trailing point at its end time carrying the last
                                        // sample's value. That trailing point is the only one
                                        // built with false as the last argument. The drawing loop
                                        // checks isNextConnect on the previous point to decide
                                        // whether to join or start a new piece.
                                        if (follow.getData().size() > 0) {
                                            pointsList.add(new DeviceWorkCoditionPoints(getVal(follow.getData().get(0)), start, true, true));
                                        }
                                        for (Data data : follow.getData()) {
                                            if (data != null) {
                                                //终端未上传时间
                                                try {
                                                    Logger.verbose(TAG, getVal(data));
                                                    pointsList.add(new DeviceWorkCoditionPoints(getVal(data), sdfForUploadTime.parse(data.getUpload_time()).getTime(), true, true));
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        if (follow.getData().size() > 0) {
                                            pointsList.add(new DeviceWorkCoditionPoints(getVal(follow.getData().get(follow.getData().size() - 1)), end, true, false));
                                        }
                                    }
                                }
                            }
                        }

                        if (pointsList.size() > 0) {
                            float x = 0;
                            float y;
                            float initx = -1;
                            float inity = -1;
                            Path abovePath = new Path();
                            DeviceWorkCoditionPoints lastP = null;
                            Path belowPath = new Path();
                            float lastx = 0;
                            for (DeviceWorkCoditionPoints p : pointsList) {
                                if (p != null && p.getTime() >= firstTimeInMill && p.getTime() <= lastTimeInMill) {
                                    long uploadTime = p.getTime() - firstTimeInMill;
                                    String val = p.getValue();

                                    // Adding half a column aligns the window's first instant with
                                    // the first label's centre; e.g. 90 minutes in hourly mode
                                    // gives 1.5 × 50dp + 25dp = 100dp.
                                    x = (float) (perWidth * uploadTime / interval + perWidth / 2);
                                    // Linear scale from min at the baseline up to max, lines − 2
                                    // rows higher; with the example above, a value of 50 lands at
                                    // y = 300.
                                    y = (float) (yHeight - perHeight - (getDoubleFromString(val) - min) * ((lines - 2) * perHeight) / (max - min));

                                    // The first in-window point starts both paths and records
                                    // where the fill must close later.
                                    if (lastP == null) {
                                        abovePath.moveTo(x, y);
                                        if (belowPath != null) {
                                            belowPath.moveTo(x, y);
                                        }
                                        lastx = x;
                                        initx = x;
                                        inity = y;
                                        lastP = p;
                                        continue;
                                    }

                                    // On a break, the line simply jumps. The fill drops to the
                                    // baseline at the previous x, runs along the baseline and
                                    // climbs to the new point, so the filled area has no diagonal
                                    // across the gap.
                                    if (lastP.isNextConnect()) {
                                        abovePath.lineTo(x, y);
                                        if (belowPath != null) {
                                            belowPath.lineTo(x, y);
                                        }
                                    } else {
                                        abovePath.moveTo(x, y);
                                        if (belowPath != null) {
                                            belowPath.lineTo(lastx, yHeight - perHeight);
                                            belowPath.lineTo(x, yHeight - perHeight);
                                            belowPath.lineTo(x, y);
                                        }
                                    }
                                    lastx = x;
                                    lastP = p;
                                }
                            }
                            canvas.drawPath(abovePath, abovePaint);
                            if (belowPath != null) {
                                // Closes the fill down to the baseline at the last x, back along
                                // it to the first x, and up to the first point.
                                belowPath.lineTo(x, yHeight - perHeight);
                                belowPath.lineTo(initx, yHeight - perHeight);
                                belowPath.lineTo(initx, inity);
                                // The gradient spans from the top to yHeight, so the fill shades
                                // between startColor and endColor by height rather than by curve
                                // value.
                                linearGradient = new LinearGradient(0, 0, 0, yHeight, startColor,
                                        endColor, Shader.TileMode.CLAMP);
                                belowPaint.setShader(linearGradient);
                                canvas.drawPath(belowPath, belowPaint);
                            }
                        }
                    }
                    // Signal bars are drawn in both modes and are not clipped to the window. A
                    // time that fails to parse, or equals firstTimeInMill, leaves uploadTime at 0
                    // and the bar is skipped.
                    if (signalList != null) {
                        long uploadTime = 0;
                        for (Data data : signalList) {
                            if (data != null) {
                                String val = data.getSignal();
                                uploadTime = 0;
                                try {
                                    uploadTime = sdfForUploadTime.parse(data.getUpload_time()).getTime() - firstTimeInMill;
                                } catch (Exception e) {
                                }
                                if (val != null && 0 != uploadTime) {
                                    // This simplifies to the curve's x, perWidth × uploadTime /
                                    // interval + perWidth/2. Each bar is 16dp wide and runs from
                                    // the value down to the baseline.
                                    float x = (float) (perWidth * widthCount * uploadTime / (interval * widthCount) + perWidth / 2);
                                    float y = (float) (yHeight - perHeight - (getDoubleFromString(val) - min) * ((lines - 2) * perHeight) / (max - min));

                                    canvas.drawRect(x - dip2px(mContext, 8), y, x + dip2px(mContext, 8), yHeight - perHeight, signalPaint);
                                }
                            }
                        }
                    }

                }

            }
        }

        // The band sits outside the range check, so it uses perWidth, timeChartHeight and
        // firstTimeInMill as last set. It spans from half a column in on each side, between 7/8
        // and 5/8 of timeChartHeight above the bottom.
        if (unit != null && !unit.isEmpty()) {
            if (workTimeData != null) {
                float left = (float) (0.5 * perWidth);
                float right = getWidth() - left;
                float top = (float) (getHeight() - timeChartHeight * 7 / 8.0);
                float bottom = (float) (getHeight() - timeChartHeight * 5 / 8.0);

                canvas.drawRect(left, top, right, bottom, workTimeBgPaint);
                if (workTimeData != null) {
                    for (GetDeviceWorkTimeDataData.Detail detail : workTimeData) {
                        if (detail != null) {

                            // start and end are taken as epoch milliseconds and offset from
                            // firstTimeInMill; an unparsable value gives 0, placing that edge far
                            // off to the left.
                            long start = getLongFromString(detail.getStart());
                            long end = getLongFromString(detail.getEnd());

                            // With left at half a column, this matches the curve's x; e.g. a
                            // period starting 3 hours into the window begins 3.5 columns in.
                            float x1 = left + (start - firstTimeInMill) * perWidth / interval;

                            float x2 = left + (end - firstTimeInMill) * perWidth / interval;

                            canvas.drawRect(x1, top, x2, bottom, detail.isEffective() ? workTimeValidPaint : workTimeInvalidPaint);

                        }
                    }
                }
            }
        }
    }

    /**
     * Paints and colours are made only on the first call, while linePaint is still null. Column
     * count, interval and width are recomputed on every call, so setParam can switch modes. The
     * layout width is totalWidth and the height is -1, which is MATCH_PARENT.
     */
    private void init() {
        if (linePaint == null) {
            if (mContext != null) {
                lineColor = mContext.getResources().getColor(R.color.yellow_view);
                textColor = mContext.getResources().getColor(R.color.grey_text);
                workTimeValidColor = mContext.getResources().getColor(R.color.rail_yellow_deep);
                workTimeInvalidColor = mContext.getResources().getColor(R.color.rail_yellow_light);
                signalColor = mContext.getResources().getColor(R.color.yellow);
            }
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(textColor);

            abovePaint = new Paint();
            abovePaint.setAntiAlias(true);
            abovePaint.setStyle(Paint.Style.STROKE);
            abovePaint.setColor(lineColor);
            if (mContext != null) {
                abovePaint.setStrokeWidth(dip2px(mContext, 1));
            }

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextSize(sp2px(mContext, 12));
            textPaint.setColor(textColor);

            signalPaint = new Paint();
            signalPaint.setAntiAlias(true);
            signalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            signalPaint.setColor(signalColor);

            belowPaint = new Paint();
            belowPaint.setAntiAlias(true);
            belowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            startColor = mContext.getResources().getColor(R.color.yellow_view);
            endColor = Color.parseColor("#80F49F5F");

            workTimeBgPaint = new Paint();
            workTimeBgPaint.setAntiAlias(true);
            workTimeBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            workTimeBgPaint.setColor(workTimeBgColor);

            workTimeValidPaint = new Paint();
            workTimeValidPaint.setAntiAlias(true);
            workTimeValidPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            workTimeValidPaint.setColor(workTimeValidColor);

            workTimeInvalidPaint = new Paint();
            workTimeInvalidPaint.setAntiAlias(true);
            workTimeInvalidPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            workTimeInvalidPaint.setColor(workTimeInvalidColor);
        }
        // Empty unit gives 13 one-minute columns; any other non-null or null unit gives 25
        // one-hour columns; both use 50dp columns.
        if (unit != null && unit.isEmpty()) {
            widthCount = signalWidthCount;
            interval = signalInterval;
            perWidth = dip2px(mContext, 50);
        } else {
            widthCount = normalWidthCount;
            interval = normalInterval;
            perWidth = dip2px(mContext, 50);
        }
        // One extra column lets the outermost labels, centred half a column in, fit inside the
        // view.
        totalWidth = perWidth * (widthCount + 1);
        setLayoutParams(new LinearLayout.LayoutParams(((int) totalWidth), -1));
    }

    /**
     * Returns "" when type or data is null or type matches none of the names, and
     * getDoubleFromString turns that into 0.
     */
    private String getVal(Data data) {
        String val = "";
        if (type != null && data != null) {
            if (type.equals("fuel_position")) {
                val = data.getFuel_position();
            } else if (type.equals("engine_rpm")) {
                val = data.getEngine_rpm();
            } else if (type.equals("oil_temperature")) {
                val = data.getOil_temperature();
            } else if (type.equals("water_temperature")) {
                val = data.getWater_temperature();
            } else if (type.equals("voltage")) {
                val = data.getVoltage();
            } else if (type.equals("signal")) {
                val = data.getSignal();
            }
        }
        return val;
    }

    private int sp2px(Context context, float sp) {
        // Uses scaledDensity so the user's font scale applies, rounding to the nearest pixel with
        // +0.5 before the cast.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    private int dip2px(Context context, float dpValue) {
        // e.g. density 2.75 turns 50dp into 137.5 + 0.5 = 138 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //设置数据列表
    public void setDataList(GetDeviceCurveData dataList) {
        // The setters only store references, which the next onDraw reads.
        this.dataList = dataList;
    }

    public void setSignalList(List<Data> signalList) {
        this.signalList = signalList;
    }

    public void setWorkTimeData(List<GetDeviceWorkTimeDataData.Detail> workTimeData) {
        this.workTimeData = workTimeData;
    }

    //设置相关参数
    public void setParam(String unit, int max, int min, int grade, String type) {
        this.unit = unit;
        this.max = max;
        this.min = min;
        this.grade = grade;
        this.type = type;
        // Re-running init recomputes mode and width but keeps the existing paints.
        init();
    }

    //字符串转换为double
    private double getDoubleFromString(String string) {
        // Returns 0 for null or unparsable text; units ending in "V" are divided by 1000, e.g.
        // "24500" becomes 24.5.
        double result = 0;
        if (string != null) {
            try {
                result = Double.parseDouble(string);
                if (unit != null && unit.endsWith("V")) {
                    result = result / 1000;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    private long getLongFromString(String string) {
        // Returns 0 for null or unparsable text.
        long result = 0;
        if (string != null) {
            try {
                result = Long.parseLong(string);
            } catch (Exception e) {
            }
        }
        return result;
    }
}
