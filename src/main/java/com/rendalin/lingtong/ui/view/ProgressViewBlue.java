/*
 * Draws a blue ring whose radius is half the smaller half-dimension, with an arc at nine tenths of
 * that radius sweeping clockwise from twelve o'clock. The arc's length follows progress over fMax,
 * and the percentage is written in the centre. No layout attributes are read. Because setProgress
 * uses postInvalidate, progress can be set from any thread.
 */
package com.rendalin.lingtong.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class ProgressViewBlue extends View {
	
	private float progress;
	private float fMax; // 进度条总数
	private float fArcNum; // 将进度转换成角度

	public ProgressViewBlue(Context context) {
		super(context);
	}

	public ProgressViewBlue(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int density = 1;
		int centre = getWidth() >> 1; // 获取圆心的x坐标
		int radiusW =getWidth() >> 1;
        int radiusH =getHeight() >> 1;
        int radius;
        if(radiusW>radiusH){
        	radius=radiusH;
        }else{
        	radius=radiusW;
        }
		// Halving again shrinks the ring: a 200×160 view gives radius 40, arc radius 36 and stroke
		// 4.
		radius = radius>>1;
		int realRadius = radius * 9 / 10;
		int strokeWidth = radius * density / 10;

		Paint paint = new Paint();
		paint.setAntiAlias(true); // 消除锯齿
		paint.setStyle(Paint.Style.STROKE); // 设置空心

		// 第一步画最外面的大圆环
		if (fArcNum >= 0) {
			paint.setColor(Color.parseColor("#499BF7")); 
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(strokeWidth);
			// The full circle keeps the stroke width set above, so the arc drawn next uses the
			// same thickness.
			canvas.drawCircle(radiusW, radiusH, radius,paint);
		}

		// 第二步画中间的进度条
		paint.setColor(Color.parseColor("#499BF7"));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The vertical centre uses radiusH, so the arc stays centred in a non-square view.
		RectF oval = new RectF(centre - realRadius, radiusH - realRadius, centre
				+ realRadius, radiusH + realRadius); // 用于定义的圆弧的形状和大小的界限
		canvas.drawArc(oval, -90, fArcNum, false, paint); // 根据进度画圆弧

		// 画进度百分比
		// 下面是写字
		paint.setColor(Color.parseColor("#499BF7"));
		// Text size is three quarters of the halved radius, truncated by integer division.
		paint.setTextSize(radius / 4 * 3);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);

		String str = (int) progress + "%";
		Paint.FontMetrics fm = paint.getFontMetrics();
		float w1 = paint.measureText(str);
		float y2 = radiusH + (fm.bottom - fm.top) / 2 - fm.bottom;

		canvas.drawText(str, centre - w1 / 2, y2, paint); // 画出进度百分比
	}

	/**
	 * 设置进度
	 */
	public void setProgress(float i) {
		// Clamping to fMax keeps the sweep at most 360°; fMax must be positive for the angle to be
		// a number.
		if(i > fMax){
			i = fMax;
		}
		if (i <= fMax) {
			progress = i;
			fArcNum = (progress / fMax) * 360;
			this.postInvalidate();
		}

	}

	public float getProgress() {
		return progress;
	}

	// 以角度为单位的进度
	public float getfArcNum() {
		return fArcNum;
	}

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
