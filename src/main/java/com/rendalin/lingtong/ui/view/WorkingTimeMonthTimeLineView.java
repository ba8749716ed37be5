/*
 * Draws the labels of a vertical 0–24 hour scale in steps of two, with no data of its own. Each
 * draw splits the height above a bottom margin into 13 equal slots. One label goes in each slot,
 * 24 at the top and 0 at the top edge of that margin.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.fenlezo.zhihuihezi.R;

public class WorkingTimeMonthTimeLineView extends View {
	private final String TAG = "WorkingTimeMonthLine";

	private int borderTextColor = getResources().getColor(R.color.rail_grey2);
	private Paint borderTextPaint;

	/**
	 * Hours between labels, which also sets the slot count in onDraw: 24/2 + 1 = 13.
	 */
	private int borderTextStep = 2;

	public WorkingTimeMonthTimeLineView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {

		borderTextPaint = new Paint();
		borderTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		borderTextPaint.setAntiAlias(true);
		borderTextPaint.setColor(borderTextColor);
		borderTextPaint.setTextSize(sp2px(8));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect borderTextRect = new Rect();
		borderTextPaint.getTextBounds("00", 0, "00".length(), borderTextRect);

		int borderLineMarginLeft = (int) dp2px(10);
		int borderLineMarginTop = (int) dp2px(10);
		int textLineMarginRight = (int) (borderTextRect.width() + dp2px(3)) + borderLineMarginLeft;
		// 底部留出 10dp + 坐标文字高度 + 3dp
		int borderLineMarginBottom = (int) (borderTextRect.height() + dp2px(3)) + borderLineMarginTop;
		int borderLineMarginRight = (int) dp2px(10);

		// 需要完全显示的刻度：0-24小时
		// 每个刻度对应y轴的高度
		float perLeftTextHeight = (getHeight() - borderLineMarginBottom) / (24 / borderTextStep + 1.0f);

		for (int index = 0; index <= 24; index += borderTextStep) {
			// Pads 2 through 8 to two digits; 0 stays a single digit, and 10 upward need no
			// padding.
			String textString = ((index < 10&&index!=0) ? "0" : "") + index;
			// A label goes in slot (24 - index)/2 + 1, so 24 sits one slot down and 0 sits on slot
			// 13, the top of the bottom margin. Adding half the sample text height moves each
			// baseline down to centre the label on its slot.
			canvas.drawText(textString, borderLineMarginLeft, (int) (((24 - index) / borderTextStep + 1) * perLeftTextHeight + borderTextRect.height() / 2), borderTextPaint);
		}
	}

	/**
	 * dp 2 px
	 * 
	 * @param dp
	 */
	public float dp2px(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private int sp2px(float spValue) {
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
