/*
 * Draws a circular progress indicator with three parts: a thin outer circle, a thick arc swept
 * clockwise from twelve o'clock in proportion to progress over fMax, and a centre showing the
 * whole-number percentage or a bitmap. The centre mode, the image and the bar colour come from
 * layout attributes. setfMax must be given a positive value before setProgress, since the arc
 * angle divides by it.
 */
package com.rendalin.lingtong.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

@SuppressLint("DrawAllocation")
public class ProgressView extends View {

    private static final int CENTER_CONTENT_TEXT = 1;
    private static final int CENTER_CONTENT_IMAGE = 2;

    private int barColor;
    private float progress;
    //进度条总数
    private float fMax;
    /**
     * The progress expressed as a sweep angle in degrees, from 0 to 360.
     */
    private float fArcNum;

    private int curCenterContent = CENTER_CONTENT_TEXT;
    private Bitmap centerImageRes;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the two-argument constructor exists, so this view can be created from layout
        // inflation but not with a Context alone.
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProgressWheelView));
    }

    private void parseAttributes(TypedArray a) {
        // Values are read by position within the ProgressWheelView styleable array; a resource id
        // of 0 leaves no centre image.
        curCenterContent = a.getInt(13, CENTER_CONTENT_TEXT);
        int resId=a.getResourceId(14, 0);
        if(resId==0){
            centerImageRes=null;
        }else{
            // The drawable must be a BitmapDrawable, otherwise the cast throws.
            BitmapDrawable bitmapDrawable=(BitmapDrawable)this.getResources().getDrawable(resId);
            centerImageRes=bitmapDrawable.getBitmap();
        }
        barColor = a.getColor(3, Color.TRANSPARENT);
        // The TypedArray is recycled only after every value has been read.
        a.recycle();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int density = 1;
        int centre = getWidth() >> 1; // 获取圆心的x坐标
        int radiusW =getWidth() >> 1;
        int radiusH =getHeight() >> 1;
        int radius;
        // The radius is the smaller half-dimension: a 200×160 view gives 80.
        if(radiusW>radiusH){
            radius=radiusH;
        }else{
            radius=radiusW;
        }
        // With radius 80, the arc's radius is 72 and its stroke is 8, since density is fixed at 1.
        int realRadius = radius * 9 / 10;
        int strokeWidth = radius * density / 10;
        int padding = 5;

        Paint paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStyle(Paint.Style.STROKE); // 设置空心

        /*
                第一步画最外面的大圆环
        */
        if (fArcNum >= 0) {
            paint.setColor(barColor);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(1);
            // radius − padding + 3 puts the thin circle 2 px inside the half-dimension.
            canvas.drawCircle(radiusW, radiusH, radius - padding + 3,paint);
        }

        /*
        第二步画中间的进度条
        */
        paint.setColor(barColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        RectF oval = new RectF(centre - realRadius, centre - realRadius, centre
                + realRadius, centre + realRadius); // 用于定义的圆弧的形状和大小的界限
        // A start of −90° is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, fArcNum, false, paint); // 根据进度画圆弧

        /*
        第三步画中间的百分比文字或图片
         */
        paint.setColor(Color.parseColor("#e6e6e6"));
        // Integer division truncates: radius 80 gives size 60, while radius 3 gives 0.
        paint.setTextSize(radius / 4 * 3);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        String str = (int) progress + "%";
        Paint.FontMetrics fm = paint.getFontMetrics();
        float w1 = paint.measureText(str);
        // Moves the baseline so the text's box is vertically centred on centre.
        float y2 = centre + (fm.bottom - fm.top) / 2 - fm.bottom;

        // Any mode other than these two draws nothing in the centre.
        switch (curCenterContent) {
            case CENTER_CONTENT_IMAGE:
                if (centerImageRes != null) {
                    int centerW = centre - (centerImageRes.getWidth() >> 1);
                    int centerH = centre - (centerImageRes.getHeight() >> 1);
                    canvas.drawBitmap(centerImageRes, centerW, centerH, new Paint());
                }
                break;
            case CENTER_CONTENT_TEXT:
                canvas.drawText(str, centre - w1 / 2, y2, paint); // 画出进度百分比
                break;
        }
    }

    // 设置进度
    public void setProgress(float i) {
    	// Values above fMax are clamped, so the arc never exceeds 360°; fMax 50 and progress 20
    	// give 144°.
    	if(i > fMax){
    		i = fMax;
		}
        if (i <= fMax) {
            progress = i;
            fArcNum = (progress / fMax) * 360;
        }
        invalidate();

    }

    public float getProgress() {
        return progress;
    }

    // 以角度为单位的进度
    public float getfArcNum() {
        return fArcNum;
    }

    /**
     * Sets the angle alone, without updating progress or redrawing.
     */
    public void setfArcNum(float fArcNum) {
        this.fArcNum = fArcNum;
    }

    public float getfMax() {
        return fMax;
    }

    public void setfMax(float fMax) {
        this.fMax = fMax;
    }

}
