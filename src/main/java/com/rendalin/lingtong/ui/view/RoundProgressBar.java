/*
 * Draws a circular progress ring: a full border circle, an arc over it whose sweep is progress
 * divided by max of a full turn, and an optional centred label. The XML constructors read colours,
 * stroke width, text size, starting progress and label from styled attributes, then build the
 * three paints from those values. Setters only store new values; onDraw re-applies the progress
 * and text colours to their paints on each pass, while border colour and stroke width stay as set
 * at construction.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

public class RoundProgressBar extends View {
    private final String TAG = "RoundProgressBar";
    private Paint circleProgressPaint;
    private Paint circleBorderPaint;
    private Paint textPaint;

    private float borderWidth;
    private int borderColor;
    private int progressColor;
    /**
     * Measured against max, so it is a percentage only while max stays 100.
     */
    private double progress;
    private float textSize;
    private int textColor;
    private String text = "";
    private int max = 100;


    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        initAttrs(mTypedArray);
        initPaint();
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        initAttrs(mTypedArray);
        initPaint();
    }

    // Attribute indices follow the order of the RoundProgressBar styleable
    private void initAttrs(TypedArray mTypedArray) {
        // Fallbacks are raw pixel values: a 3 px stroke and 10 px text when the attribute is
        // absent.
        borderWidth = mTypedArray.getDimension(0, 3);
        borderColor = mTypedArray.getColor(1, this.getResources().getColor(R.color.rail_grey3));
        progressColor = mTypedArray.getColor(2, this.getResources().getColor(R.color.black));
        // The starting progress is read as an integer and widened, so a fractional start has to
        // come through setProgress.
        progress = (double) mTypedArray.getInteger(3, 0);
        textSize = mTypedArray.getDimension(4, 10);
        textColor = mTypedArray.getColor(5, this.getResources().getColor(R.color.rail_blue));
        // getString yields null when the attribute is missing, which onDraw checks before
        // measuring the label.
        text = mTypedArray.getString(6);
        mTypedArray.recycle();
    }

    private void initPaint() {
        circleBorderPaint = new Paint();
        circleBorderPaint.setStyle(Paint.Style.STROKE);
        circleBorderPaint.setAntiAlias(true);
        circleBorderPaint.setColor(borderColor);
        circleBorderPaint.setStrokeWidth(borderWidth);

        circleProgressPaint = new Paint();
        circleProgressPaint.setStyle(Paint.Style.STROKE);
        circleProgressPaint.setAntiAlias(true);
        circleProgressPaint.setColor(progressColor);
        // Border and progress share one stroke width so the arc lies exactly on the ring.
        circleProgressPaint.setStrokeWidth(borderWidth);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Colours are re-applied here because setProgressColor and setTextColor only store the
        // value.
        circleProgressPaint.setColor(progressColor);
        textPaint.setColor(textColor);

        int margin = (int) dp2px(3);
        int centre = getWidth() / 2;//获取中心点
        // Half the width serves as both x and y, so the ring fits a square the width of the view,
        // with the radius inset by 3 dp; a 200 px wide view at density 2 gives centre 100, margin
        // 6 and radius 94.
        int radius = centre - margin;
        canvas.drawCircle(centre, centre, radius, circleBorderPaint);

        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);//用于定义的圆弧的形状和大小的界限
        // Starts at -210 degrees, the same point as 150 degrees clockwise from three o'clock, and
        // sweeps clockwise; with max 100, progress 45 gives ceil(162.0) = 162 degrees and 33.3
        // gives ceil(119.88) = 120.
        canvas.drawArc(oval, -210, (int) Math.ceil(360 * progress / max), false, circleProgressPaint);

        if (text != null) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int x = centre - bounds.width() / 2;
            // The baseline sits half the measured glyph height below centre and x is pulled left
            // by half the glyph width, centring the label's bounds on the ring's middle.
            int y = bounds.height() / 2 + centre;
            canvas.drawText(text, x, y, textPaint);
        }

    }

    public void setProgressColor(int clr) {
        this.progressColor = clr;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float dp2px(int values) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                values, getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        this.max = max;
    }
}
