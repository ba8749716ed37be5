/*
 * SeekBar whose onDraw, after normal drawing, resets the progress drawable's bounds to a band 20dp
 * tall around the vertical middle of its current bounds. The constructor prepares an 11dp text
 * paint in a fixed blue.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.torneto.service.util.DeviceUtils;

public class NumSeekbar extends SeekBar {
	
	private Paint paint;
	private Context context;

	public NumSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(DeviceUtils.dipToPX(context,11));
	    paint.setColor(Color.parseColor("#548aed"));
	}
	
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect ProgressRect = getProgressDrawable().getBounds();
		// y is half the current height. Example: top 0 and bottom 60 with 10dp = 30 px give bounds
		// 0 to 60. The new bounds take effect on the next draw, since super.onDraw has already
		// drawn.
		int y = (ProgressRect.bottom - ProgressRect.top) /2;
		getProgressDrawable().setBounds(ProgressRect.left, ProgressRect.top + y - DeviceUtils.dipToPX(context,10), ProgressRect.right, ProgressRect.top + y + DeviceUtils.dipToPX(context,10));
	}
}
