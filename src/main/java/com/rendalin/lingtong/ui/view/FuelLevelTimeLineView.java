/*
 * Draws the left axis of a percentage chart: one vertical border line and labels from 0% to 100%
 * in steps of ten, spaced evenly down the view. The constructor builds the paints once from
 * resource colors. onDraw measures the label "100%" to derive the margins, then places the line
 * and labels from the current height. dp2px and sp2px convert density units for the margins and
 * text sizes.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

public class FuelLevelTimeLineView extends View {
	private final String TAG = "FuelLevelLineView";
	private Paint borderTextPaint;
	private Paint borderLinePaint;
	private Paint linePaint;
	private Paint textPaint;

	private int borderTextColor = getResources().getColor(R.color.rail_grey2);
	private int borderLineColor = getResources().getColor(R.color.rail_grey4);
	private int lineColor = getResources().getColor(R.color.black);
	private int textColor = getResources().getColor(R.color.black);
	private float perBottomTextWidth = dp2px(50);

	public FuelLevelTimeLineView(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * 画线的画笔
	 */
	private void initPaint() {
		//边框线
		borderLinePaint = new Paint();
		borderLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		borderLinePaint.setAntiAlias(true);
		borderLinePaint.setColor(borderLineColor);
		borderLinePaint.setStrokeWidth(2);

		//边框字体
		borderTextPaint = new Paint();
		borderTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		borderTextPaint.setAntiAlias(true);
		borderTextPaint.setColor(borderTextColor);
		borderTextPaint.setTextSize(sp2px(10));

		//画线
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineColor);

		//画字体
		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(sp2px(12));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();

		//画左边框(除时间外)
		//获取最高文本边界
		borderTextPaint.getTextBounds("100%", 0, "100%".length(), bounds);
		int topMarginLeft = (int) dp2px(10);
		int topMarginBottom = (int) dp2px(10);
		// The axis sits right of the "100%" label width plus a 3dp gap and the 10dp left margin,
		// so no label overlaps the line.
		int leftMarginLeft = (int) (bounds.width() + dp2px(3)) + topMarginLeft;
		int leftMarginBottom = (int) (bounds.height() + dp2px(3)) + topMarginBottom;

		//边框纵坐标线
		float h = (getHeight() - leftMarginBottom) / 11f;

		// The line runs from the top down to the bottom margin, which keeps room for the label
		// text height plus 3dp and 10dp.
		canvas.drawLine(leftMarginLeft, 0, leftMarginLeft, getHeight() - leftMarginBottom, borderLinePaint);
		for (int i = 0; i <= 100; i = i + 10) {
			// The plot height is cut into 11 rows, so label i lands on row 11 - i/10 and is
			// shifted down by half the text height. Example: height 440 px with a 40 px bottom
			// margin gives h ≈ 36.4, so 100% sits near y 36 and 0% near y 400, at the foot of the
			// line.
			canvas.drawText(i + "%", topMarginLeft, (int) ((11 - i / 10) * h + bounds.height() / 2), borderTextPaint);
		}


	}

	@Override
	public void invalidate() {
		super.invalidate();
	}


	/**
	 * dp转px
	 */
	public float dp2px(int dp) {
		// Returns unrounded pixels, so the int casts in onDraw truncate.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Adds 0.5 before the int cast to round to the nearest pixel; 10sp at scaledDensity 2.75 gives
	 * 27.5 + 0.5 = 28.
	 */
	private int sp2px(float spValue) {
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
