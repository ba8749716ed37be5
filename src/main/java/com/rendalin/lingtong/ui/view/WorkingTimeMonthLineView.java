/*
 * Draws a daily bar chart where each list entry becomes one stacked bar. The lazy time is the
 * light lower segment and the work time is the deep upper segment, with the total as hours and
 * minutes above the bar and the day text below it. Call setDataList and then invalidate():
 * invalidate() widens the view so every bar fits, and onDraw rescans the list for the largest
 * daily total to scale all bar heights.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.torneto.service.service.data.GetDeviceElectronicMonthlyData;
import com.fenlezo.zhihuihezi.R;

import java.util.List;

public class WorkingTimeMonthLineView extends View {

	private final String TAG = "WorkingTimeMonthLine";

	private int borderTextColor = getResources().getColor(R.color.rail_grey2);
	private int borderLineColor = getResources().getColor(R.color.rail_grey4);
	private int validRectColor = getResources().getColor(R.color.rail_yellow_deep);
	private int invalidRectColor = getResources().getColor(R.color.rail_yellow_light);
	private int textColor = getResources().getColor(R.color.rail_grey2);

	private Paint borderLinePaint;
	private Paint borderTextPaint;
	private Paint validRectPaint;
	private Paint invalidRectPaint;
	private Paint textPaint;

	private List<GetDeviceElectronicMonthlyData.Detail> dataList;
	/**
	 * Minutes per vertical unit: a bar's height is minutes × perLeftTextHeight / 60, so
	 * perLeftTextHeight works out to pixels per hour.
	 */
	private float borderTextStep = 60;

	/**
	 * Gap before each bar and after the last one, in px. invalidate() uses it together with
	 * lineWidth (each bar's width) to size the view to exactly the bars onDraw places.
	 */
	private int lineMargin = (int) dp2px(36);
	private int lineWidth = (int) dp2px(14);

	// 以分钟为单位
	private float maxData = 1;

	public WorkingTimeMonthLineView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		borderLinePaint = new Paint();
		borderLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		borderLinePaint.setAntiAlias(true);
		borderLinePaint.setColor(borderLineColor);
		borderLinePaint.setStrokeWidth(1);

		borderTextPaint = new Paint();
		borderTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		borderTextPaint.setAntiAlias(true);
		borderTextPaint.setColor(borderTextColor);
		borderTextPaint.setTextSize(sp2px(8));

		validRectPaint = new Paint();
		validRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		validRectPaint.setAntiAlias(true);
		validRectPaint.setColor(validRectColor);

		invalidRectPaint = new Paint();
		invalidRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		invalidRectPaint.setAntiAlias(true);
		invalidRectPaint.setColor(invalidRectColor);

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(sp2px(12));
	}

	/**
	 * Finds the largest daily work plus lazy total in minutes. Each field's seconds are
	 * integer-divided by 60 before summing. The search starts from 1 so the scale divisor in
	 * onDraw stays above zero for an empty list or all-zero days.
	 */
	private void getMaxData() {
		maxData = 1;
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				GetDeviceElectronicMonthlyData.Detail workingTime = dataList.get(i);
				float validTimeCount = getIntFromString(workingTime.getWork()) / 60;
				float invalidTimeCount = getIntFromString(workingTime.getLazy()) / 60;
				if (validTimeCount + invalidTimeCount > maxData) {
					maxData = validTimeCount + invalidTimeCount;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rescanned on every draw so the scale follows whatever list is currently set.
		getMaxData();

		Rect borderTextRect = new Rect();
		// The height of a two-digit sample fixes the room reserved under the axis for the day
		// labels.
		borderTextPaint.getTextBounds("00", 0, "00".length(), borderTextRect);

		int textMarginLeft = (int) dp2px(10);
		int borderLineMarginTop = (int) dp2px(10);
		int borderLineMarginLeft = 0;
		// 底部留出 10dp + 坐标文字高度 + 3dp
		int borderLineMarginBottom = (int) (borderTextRect.height() + dp2px(3)) + borderLineMarginTop;
		int borderLineMarginRight = (int) dp2px(10);

		// 每个刻度对应y轴的高度，额外预留1/13的空间
		float perLeftTextHeight = (getHeight() - borderLineMarginBottom) / (maxData / borderTextStep + maxData / borderTextStep / 13);

		// 每个刻度对应x轴的宽度
		float perColumnWidth = (getWidth() - borderLineMarginLeft - borderLineMarginRight) / (24 / borderTextStep + 1);

		// The axis is drawn only when there is at least one day. It sits at the top of the
		// reserved bottom margin, which is also where every bar starts.
		if (dataList != null && dataList.size() > 0) {
			// 横坐标线
			canvas.drawLine(borderLineMarginLeft, getHeight() - borderLineMarginBottom, getWidth() - borderLineMarginRight, getHeight() - borderLineMarginBottom, borderLinePaint);
		}
		if (dataList != null) {
			for (int index = 0; index < dataList.size(); index++) {
				GetDeviceElectronicMonthlyData.Detail workingTime = dataList.get(index);
				if (workingTime != null) {
					int validTimeCount = getIntFromString(workingTime.getWork());
					int invalidTimeCount = getIntFromString(workingTime.getLazy());
					// Built from the raw seconds before they are cut to minutes, e.g. 5400 seconds
					// gives 1时30分.
					String totalValidTime = (validTimeCount + invalidTimeCount) / 60 / 60 + "时" + (validTimeCount + invalidTimeCount) / 60 % 60 + "分";
					// From here on the counts are whole minutes, and leftover seconds are dropped.
					validTimeCount = validTimeCount / 60;
					invalidTimeCount = invalidTimeCount / 60;
					String dateText = workingTime.getDay();
					try {
						// Keeps the text after the first dash. With no dash, indexOf returns -1,
						// so the whole text is kept. A null day throws, lands in the catch and
						// shows nothing.
						dateText = dateText.substring(dateText.indexOf("-") + 1);
					} catch (Exception e) {
						dateText = "";
					}

					// Bars advance by margin plus width: in dp, bar 0 spans 36–50 and bar 1 spans
					// 86–100.
					int lineStartX = lineMargin + (lineMargin + lineWidth) * index;
					int lineEndX = lineStartX + lineWidth;
					int lineStartY = getHeight() - borderLineMarginBottom;
					// With maxData 600 minutes and 280 px of plot height, the divisor is 10 +
					// 10/13 ≈ 10.77. That gives 26 px per hour, so the tallest bar reaches 260 px,
					// 13/14 of the space, leaving headroom for its label.
					int lineMidY = (int) (lineStartY - invalidTimeCount * perLeftTextHeight / borderTextStep);
					int lineEndY = (int) (lineStartY - (invalidTimeCount + validTimeCount) * perLeftTextHeight / borderTextStep);

					// Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the
					// two top corners get a 6 px rounding.
					float validradii[] = { 6, 6, 6, 6, 0, 0, 0, 0 };

					float invalidradii[] = { 0, 0, 0, 0, 0, 0, 0, 0 };

					Path invalidpath = new Path();
					// With no work minutes the lazy segment is the top of the bar, so it takes the
					// rounded top corners instead of square ones.
					if (lineMidY == lineEndY) {
						invalidpath.addRoundRect(new RectF(lineStartX, lineMidY, lineEndX, lineStartY), validradii, Path.Direction.CW);
					} else {
						invalidpath.addRoundRect(new RectF(lineStartX, lineMidY, lineEndX, lineStartY), invalidradii, Path.Direction.CW);
					}
					canvas.drawPath(invalidpath, invalidRectPaint);
					Path validpath = new Path();
					// The work segment stacks on the lazy one, from lineEndY down to lineMidY.
					validpath.addRoundRect(new RectF(lineStartX, lineEndY, lineEndX, lineMidY), validradii, Path.Direction.CW);
					canvas.drawPath(validpath, validRectPaint);

					// The total is centred over the bar 3 dp above its top. The day text is
					// centred under the bar with its baseline 10 dp above the view's bottom edge.
					canvas.drawText(totalValidTime, (lineStartX + lineEndX) / 2 - textPaint.measureText(totalValidTime) / 2, lineEndY - dp2px(3), textPaint);
					canvas.drawText(dateText, (lineStartX + lineEndX) / 2 - borderTextPaint.measureText(dateText) / 2, getHeight() - borderLineMarginTop, borderTextPaint);

				}
			}
		}
	}

	/**
	 * Only stores the list; nothing is resized or redrawn until invalidate() is called.
	 */
	public void setDataList(List<GetDeviceElectronicMonthlyData.Detail> dataListTemp) {
		this.dataList = dataListTemp;
	}

	/**
	 * Sets the width before redrawing: n bars need n widths plus n+1 margins. For example, 3 bars
	 * give 3×14 + 4×36 = 186 dp, and the last bar ends at 150 dp, leaving one margin after it. The
	 * height is MATCH_PARENT within LinearLayout params.
	 */
	@Override
	public void invalidate() {
		if (dataList != null) {
			setLayoutParams(new LinearLayout.LayoutParams(dataList.size() * lineWidth + (dataList.size() + 1) * lineMargin, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		super.invalidate();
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
		// Multiplies by the font-scaled density and rounds to the nearest pixel.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Returns 0 for null or for text that is not a whole int, so a bad field draws as an empty
	 * segment.
	 */
	private int getIntFromString(String string) {
		int timeResult = 0;
		if (string != null) {
			try {
				timeResult = Integer.parseInt(string);
			} catch (Exception e) {
			}
		}
		return timeResult;
	}

}
