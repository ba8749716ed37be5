package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

/**
 * Ring that fills clockwise from 12 o'clock by progress degrees (0 to 360), with a text of one or
 * more lines in the centre. Attributes from R.styleable.ProgressWheelView, read by index as in
 * ProgressView.
 */
public class ProgressWheelView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private int progress = 0;
    private String text = "";

    public ProgressWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheelView);
        if (a.getString(0) != null) {
            text = a.getString(0);
        }
        textPaint.setColor(a.getColor(1, getResources().getColor(R.color.level_one_text_color)));
        textPaint.setTextSize(a.getDimension(2, 18 * density));
        textPaint.setTextAlign(Paint.Align.CENTER);
        barPaint.setColor(a.getColor(3, getResources().getColor(R.color.yellow_view)));
        rimPaint.setColor(a.getColor(4, getResources().getColor(R.color.grey_cccccc)));
        rimPaint.setStrokeWidth(a.getDimension(5, 10 * density));
        barPaint.setStrokeWidth(a.getDimension(6, 10 * density));
        circlePaint.setColor(a.getColor(10, Color.TRANSPARENT));
        a.recycle();
        rimPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        circleBounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(circleBounds, circlePaint);
        canvas.drawOval(circleBounds, rimPaint);
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        // Lines split at '\n', centred as a block.
        String[] lines = text.split("\n");
        float lineHeight = textPaint.getFontSpacing();
        float baseline = circleBounds.centerY() - lineHeight * (lines.length - 1) / 2
                - (textPaint.ascent() + textPaint.descent()) / 2;
        for (String line : lines) {
            canvas.drawText(line, circleBounds.centerX(), baseline, textPaint);
            baseline += lineHeight;
        }
    }

    /**
     * Progress in degrees, 0 to 360.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * One degree more, up to a full ring; may be called from a worker thread.
     */
    public void incrementProgress() {
        if (progress < 360) {
            progress++;
        }
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
    }
}
