/*
 * Plots one day of fuel-level samples as points joined by a line over a 0–24 hour axis, carrying
 * the last level forward to the current time of day. The constructor copies the given list into
 * dataList and builds the paints. onDraw derives its margins from the size of the text "00", then
 * maps each sample's level and time of day to pixels. The overridden invalidate resets the layout
 * width to 25 hour columns before redrawing.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.fenlezo.zhihuihezi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FuelLevelLineView extends View {

    private final String TAG = "FuelLevelLineView";
    private Paint linePaint;

    private Paint pointPaint;

    private Paint borderLinePaint;

    private Paint borderTextPaint;

    private Paint textPaint;

    private int textColor;

    private int borderTextColor;

    private int borderLineColor;

    private int lineColor;

    //底边每行的宽
    private float perBottomTextWidth;

    /**
     * Filled by addAll into this list, so adding to or removing from the caller's list afterwards
     * does not change what is drawn.
     */
    private List<GetDeviceWorkingConditionData.FuelConsumeDetail> dataList = new ArrayList<>();

    public FuelLevelLineView(Context context, List<GetDeviceWorkingConditionData.FuelConsumeDetail>  tempDataList) {
        super(context);


        borderTextColor = getResources().getColor(R.color.rail_grey2);
        borderLineColor = getResources().getColor(R.color.rail_grey4);
        lineColor = getResources().getColor(R.color.black);
        textColor = getResources().getColor(R.color.black);
        //底边每行的宽
        perBottomTextWidth = dp2px(60);

        dataList.clear();
        if (tempDataList != null) {
            dataList.addAll(tempDataList);
        }

        initPaint();

    }

    private void initPaint() {
        borderLinePaint = new Paint();
        borderLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderLinePaint.setAntiAlias(true);
        borderLinePaint.setColor(borderLineColor);
        borderLinePaint.setStrokeWidth(2);

        borderTextPaint = new Paint();
        borderTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderTextPaint.setAntiAlias(true);
        borderTextPaint.setColor(borderTextColor);
        borderTextPaint.setTextSize(sp2px(10));

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);

        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(lineColor);
        pointPaint.setStrokeWidth(sp2px(2));

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(sp2px(12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect borderTextRect = new Rect();
        // The bounds of "00" match the two-digit hour labels and size both the left inset and the
        // bottom label row.
        borderTextPaint.getTextBounds("00", 0, "00".length(), borderTextRect);

        int marginLeft = (int) dp2px(10);
        int marginBottom = (int) dp2px(10);

        //左侧边界高度距离按照左侧字体算，为字体高度向上留出空间
        int borderLineMarginLeft = (int) (borderTextRect.width() + dp2px(3)) + marginLeft;
        int borderLineMarginBottom = (int) (borderTextRect.height() + dp2px(3)) + marginBottom;
        int borderLineMarginRight = (int) dp2px(10);
        //左侧每行高度
        float perLeftTextHeight = (getHeight() - borderLineMarginBottom) / 11f;

        canvas.drawLine(0, getHeight() - borderLineMarginBottom, getWidth() - borderLineMarginRight, getHeight() - borderLineMarginBottom, borderLinePaint);
        try {
            if (dataList != null) {
                float x = 0;
                float y = 0;
                Path path = null;
                float pathX = 0;
                float pathY = 0;
                for( GetDeviceWorkingConditionData.FuelConsumeDetail detail :  dataList) {
                    if(detail != null && detail.getFuel_position() != null) {
                        float level;
                        try {
                            level = Float.parseFloat(detail.getFuel_position());
                        } catch (NumberFormatException e) {
                            System.out.println(TAG + e);
                            // A non-numeric level ends the whole loop, so later samples are
                            // neither drawn nor joined.
                            break;
                        }
                        // e.g. with 50px rows and the baseline at 560, level 50 gives y = 560 −
                        // 250 = 310.
                        y = getHeight() - borderLineMarginBottom - level * perLeftTextHeight / 10f;
                        // getTime is read as seconds of the day, so 43200 lands under the 12 hour
                        // label.
                        x = borderLineMarginLeft + perBottomTextWidth * 24 * detail.getTime() / (60 * 60 * 24);
                        // Samples without an upload time are still drawn as points but left out of
                        // the line.
                        if(detail.getUpload_time() != null && detail.getFuel_position() != null) {
                            if(path == null) {
                                path = new Path();
                                path.moveTo(x, y);
                            } else {
                                path.lineTo(x, y);
                            }
                            pathX = x;
                            pathY = y;
                        }
                        canvas.drawPoint(x, y, pointPaint);
                    }
                }
                if(path != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);
                    // Same scale as the sample x, using the current time of day; the line is
                    // extended flat at the last joined level only when now lies to the right of
                    // it.
                    float lastX = borderLineMarginLeft + perBottomTextWidth * 24 * (hour * 60 * 60 + min * 60 + sec) / (60 * 60 * 24);
                    if(lastX > pathX) {
                        path.lineTo(lastX, pathY);
                    }
                    canvas.drawPath(path, linePaint);
                }
            }
        } catch (Exception e) {
            System.out.println(TAG + e);
        }
        //底部横坐标文字
        for (int i = 0; i <= 24; i++) {
            String text = "";
            if (i < 10) {
                text = text + "0";
            }
            text = text + i;
            canvas.drawText(text, borderLineMarginLeft + perBottomTextWidth * i - borderTextRect.width() / 2, getHeight() - marginBottom, borderTextPaint);
        }
    }

    @Override
    public void invalidate() {
        // Width of 25 hour columns, one more than the 24 spans so the 24 label fits, with
        // MATCH_PARENT height; this is applied on every invalidate.
        setLayoutParams(new LinearLayout.LayoutParams(((int) (perBottomTextWidth * 25)), -1));
        super.invalidate();
    }

    public float dp2px(int height) {
        // Returns an unrounded float, unlike sp2px, which rounds to the nearest whole pixel.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
    }

    //根据手机的分辨率从 sp 的单位 转成为 px
    private int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
