/*
 * Draws a bar chart of AverageData entries, one bar per entry with a rounded top, scaled to the
 * largest average. Each bar has its value in litres above it and, below it, the part of its day
 * string after the first hyphen. setDataList only stores the list; invalidate then resizes the
 * view's width to fit the bars and schedules a redraw. onDraw rescans the maximum on every pass.
 * Averages are parsed from strings, and null or unparsable values count as 0.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.torneto.service.service.data.GetDeviceElectronicMonthlyData.AverageData;
import com.fenlezo.zhihuihezi.R;

import java.math.BigDecimal;
import java.util.List;

public class AverageOilConsumptionMonthLineView extends View {
	private final String TAG = "averageWorkingTimeMonth";
	private Paint borderTextPaint, validRectPaint, invalidRectPaint,
			borderLinePaint, textPaint;
	private int validRectColor, invalidRectColor;

	private int borderTextColor, borderLineColor, textColor;
	private int lineWidth, lineMargin;
	private float maxData;
	private List<AverageData> dataList;
	private float borderTextStep;

	@SuppressWarnings("deprecation")
	public AverageOilConsumptionMonthLineView(Context context) {
		super(context);
		borderTextColor = getResources().getColor(R.color.rail_grey2);
		borderLineColor = getResources().getColor(R.color.rail_grey4);
		validRectColor = 0xff3fbddc;
		invalidRectColor = getResources().getColor(R.color.rail_green3);
		textColor = getResources().getColor(R.color.rail_grey2);

		borderTextStep = 1;
		// Converted to pixels once here and truncated to whole pixels; at density 1, bars are 14
		// px wide with 36 px between them.
		lineMargin = (int) dp2px(36);
		lineWidth = (int) dp2px(14);
		maxData = 1f;

		initPaint();
	}

	private void initPaint() {
		borderLinePaint = new Paint();
		borderLinePaint.setStyle(Style.FILL_AND_STROKE);
		borderLinePaint.setAntiAlias(true);
		borderLinePaint.setColor(borderLineColor);
		borderLinePaint.setStrokeWidth(1);

		borderTextPaint = new Paint();
		borderTextPaint.setStyle(Style.FILL_AND_STROKE);
		borderTextPaint.setAntiAlias(true);
		borderTextPaint.setColor(borderTextColor);
		borderTextPaint.setTextSize(sp2px(8));

		validRectPaint = new Paint();
		validRectPaint.setStyle(Style.FILL_AND_STROKE);
		validRectPaint.setAntiAlias(true);
		validRectPaint.setColor(validRectColor);

		invalidRectPaint = new Paint();
		invalidRectPaint.setStyle(Style.FILL_AND_STROKE);
		invalidRectPaint.setAntiAlias(true);
		invalidRectPaint.setColor(invalidRectColor);

		textPaint = new Paint();
		textPaint.setStyle(Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(sp2px(12));
	}

	/**
	 * maxData restarts at 1 on each scan and grows to the largest average of the current list.
	 */
	private void getMaxData() {
		maxData = 1f;
		if (dataList != null) {
			for (int j = 0; j < dataList.size(); j++) {
				AverageData averageOilConsumption = dataList.get(j);
				float average = getFloatFromString(averageOilConsumption.getAverage());
				if (average > maxData) {
					maxData = average;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		getMaxData();
		float perLeftTextHeight = 0;
		int leftTextStart = -1, rightTextStart = -1;

		if (true) {
			Rect hourBound = new Rect();
			borderTextPaint.getTextBounds("00", 0, "00".length(), hourBound);
			leftTextStart = (int) dp2px(10);
			rightTextStart = (int) dp2px(10);
			// Height of the bottom band: the glyph height of "00" plus 3 dp, plus another 10 dp.
			// Bars stand on the top edge of this band and the day labels sit inside it.
			int bottomTextStart = (int) (hourBound.height() + dp2px(3))
					+ (int) dp2px(10);
			// Pixels per value unit: the plot height divided by maxData plus a maxData/13
			// headroom. Example: a 400 px view with a 50 px band, maxData 13 and step 1 gives 350
			// / 14 = 25 px, so the tallest bar is 325 px and 25 px stay free above it for its
			// label. maxData is at least 1, so the divisor is never 0.
			perLeftTextHeight = (getHeight() - bottomTextStart)
					/ (maxData / borderTextStep + maxData / 13);// 预留点顶部空间处理数据最大的头部距离顶端的预留空间

			// 画底部基线
			if (dataList != null && dataList.size() > 0) {
				canvas.drawLine(0, getHeight() - bottomTextStart,
						getWidth() - rightTextStart, getHeight()
								- bottomTextStart, borderLinePaint);
			}

			if (dataList != null) {
				for (int j = 0; j < dataList.size(); j++) {
					AverageData averageOilConsumption = dataList.get(j);
					if (averageOilConsumption == null) {
						continue;
					}
					float average = getFloatFromString(averageOilConsumption.getAverage());
					String day = averageOilConsumption.getDay();
					try {
						// Keeps the text after the first hyphen, so "A-B-C" becomes "B-C". With no
						// hyphen, indexOf returns -1 and the whole string stays; a null day throws
						// and becomes an empty label.
						day = day.substring(day.indexOf("-") + 1);
					} catch (Exception e) {
						day = "";
					}

					// Bar j starts one margin plus j strides of bar plus margin from the left
					// edge; at density 1, bar 0 spans 36 to 50 px and bar 1 spans 86 to 100 px.
					int left = lineMargin + (lineMargin + lineWidth) * j;
					int right = left + lineWidth;
					int bottom = (int) (getHeight() - bottomTextStart);
					int top = (int) (bottom - (average * perLeftTextHeight / borderTextStep));
					// Radii come in pairs for the top-left, top-right, bottom-right and
					// bottom-left corners, so only the top corners are rounded.
					float radii[] = new float[] { 6, 6, 6, 6, 0, 0, 0, 0 };
					Path path0 = new Path();
					path0.addRoundRect(new RectF(left, top, right, bottom),
							radii, Path.Direction.CW);
					canvas.drawPath(path0, validRectPaint);

					BigDecimal bd = new BigDecimal(average);
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					// Rounded half-up to two places, then doubleValue drops trailing zeros, so
					// 3.50 is shown as 3.5L.
					String value = bd.doubleValue() + "L";
					
					canvas.drawText(value, ((left + right) / 2) - (textPaint.measureText(value)/2)
							, top - dp2px(3), textPaint);
					canvas.drawText(day, ((left + right) / 2)
							- (borderTextPaint.measureText(day) / 2),
							getHeight() - (int) dp2px(10), borderTextPaint);
				}
			}
		}
	}

	/**
	 * Does not redraw by itself; call invalidate afterwards so the width is recomputed and onDraw
	 * runs with the new list.
	 */
	public void setDataList(List<AverageData> dataList) {
		this.dataList = dataList;
	}

	// 根据数据项数调整视图宽度
	@Override
	public void invalidate() {
		if (dataList != null) {
			// The width fits n bars plus n+1 margins, matching the bar positions in onDraw: for 3
			// bars at density 1 it is 3*14 + 4*36 = 186 px, with the last bar ending at 150 px.
			// The height -1 is MATCH_PARENT, and the parent must accept LinearLayout.LayoutParams.
			setLayoutParams(new LinearLayout.LayoutParams(dataList.size()
					* lineWidth + (dataList.size() + 1) * lineMargin, -1));
		}
		super.invalidate();
	}

	public float dp2px(int dp) {
		float px = 0;
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
		return px;
	}

	private int sp2px(float spValue) {
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
		return (int) (spValue * fontScale + 0.5f);
	}

	private float getFloatFromString(String jmSpeed) {
		float timeResult = 0;
		if (jmSpeed != null) {
			try {
				timeResult = Float.parseFloat(jmSpeed);
			} catch (Exception e) {
				timeResult = 0;
			}
		}
		return timeResult;
	}

}
