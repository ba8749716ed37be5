/*
 * Draws a single 24-hour timeline as a pale band across the middle third of the view, with each
 * entry filled in as a bar from its start to its end time. An entry's isEffective field picks the
 * fill colour. The first entry's start time is marked below the band with an upward triangle and
 * label, and the last entry's end time above it with a downward one. All geometry is recomputed
 * from the current size on every draw, and setDataList only stores the list.
 */
package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.torneto.service.util.Logger;

import java.util.List;

public class WorkingTimelineView extends View {
	private final String TAG = "WorkingTimelineView";
	private float triangleHeightMargin;

	private int borderPaintColor = 0xFFFEF2E9;
	private int textPaintColor = 0xFF000000;
	private int linePaintColor = 0xFFF39650;
	private int invalidLinePaintColor = 0xFFFFD100;
	private int trianglePaintColor = 0xFFF39650;
	private Paint borderPaint;
	private Paint linePaint;
	private Paint textPaint;
	private Paint trianglePaint;
	private Paint invalidLinePaint;

	/**
	 * Drawn in list order: only index 0 gets a start marker, and only the last index gets an end
	 * marker.
	 */
	private List<GetDeviceWorkingConditionData.Detail> dataList;

	private float borderRectTop;
	private float borderRectBottom;
	private float triangleHalfWidth;
	private float triangleHeight;
	private int totalWidth;
	private int linePadding;

	public WorkingTimelineView(Context context) {
		super(context);
		initPaint();
	}

	public WorkingTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public WorkingTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public void setDataList(List<GetDeviceWorkingConditionData.Detail> dataListTemp) {
		dataList = dataListTemp;
	}

	private void initPaint() {
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderPaintColor);
		borderPaint.setStrokeWidth(1);

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(linePaintColor);

		invalidLinePaint = new Paint();
		invalidLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		invalidLinePaint.setAntiAlias(true);
		invalidLinePaint.setColor(invalidLinePaintColor);

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setColor(textPaintColor);
		textPaint.setTextSize(sp2px(8));

		trianglePaint = new Paint();
		trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		trianglePaint.setAntiAlias(true);
		trianglePaint.setColor(trianglePaintColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The division happens in int before widening, e.g. a 100 px tall view gives a band from
		// 33 to 66.
		borderRectTop = getHeight() / 3;
		borderRectBottom = getHeight() / 3 * 2;
		triangleHalfWidth = dp2px(4);
		triangleHeight = dp2px(5);
		triangleHeightMargin = dp2px(1);
		linePadding = (int) dp2px(20);
		// The drawable span between the two 20 dp paddings; positions are measured from the left
		// padding.
		totalWidth = getWidth() - linePadding * 2;
		// 边框
		Rect borderRect = new Rect(linePadding, (int) borderRectTop, getWidth() - linePadding, (int) borderRectBottom);
		canvas.drawRect(borderRect, borderPaint);
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				GetDeviceWorkingConditionData.Detail workingTime = dataList.get(i);
				try {
					if (workingTime != null) {
						// 开始结束时间 转化为 时:分
						String startTime;
						String endTime;
						// Start and end are read as seconds of the day. Null or non-numeric values
						// count as 0, which places them at the left edge.
						long startHour = getLongFromString(workingTime.getStart()) / 60 / 60;
						long startMin = getLongFromString(workingTime.getStart()) / 60 % 60;
						long endHour = getLongFromString(workingTime.getEnd()) / 60 / 60;
						long endMin = getLongFromString(workingTime.getEnd()) / 60 % 60;

						// The zero-padded HH:mm strings serve both as the labels and as the source
						// of the x positions below.
						startTime = (startHour < 10 ? "0" : "") + startHour + ":" + (startMin < 10 ? "0" : "") + startMin;
						endTime = (endHour < 10 ? "0" : "") + endHour + ":" + (endMin < 10 ? "0" : "") + endMin;

						boolean isValidLine;
						// Only "0" counts as not effective; a null value counts as effective.
						if ("0".equals(workingTime.getIsEffective())) {
							isValidLine = false;
						} else {
							isValidLine = true;
						}

						// Hours take a share of totalWidth, and minutes a share of one hour's
						// width, totalWidth / 24 in int division. With totalWidth 480, 09:30 gives
						// 9/24 × 480 + 0.5 × 20 = 190, before linePadding is added.
						float startXPosition = (Float.parseFloat(startTime.split(":")[0]) / 24) * totalWidth + (Float.parseFloat(startTime.split(":")[1]) / 60) * (totalWidth / 24);
						float endXPosition = (Float.parseFloat(endTime.split(":")[0]) / 24) * totalWidth + (Float.parseFloat(endTime.split(":")[1]) / 60) * (totalWidth / 24);
						if (isValidLine) {
							// Inset 1 px at top and bottom so the band's edges stay visible around
							// the bar.
							Rect lineRect = new Rect((int) startXPosition + linePadding, (int) borderRectTop + 1, (int) endXPosition + linePadding, (int) borderRectBottom - 1);
							canvas.drawRect(lineRect, linePaint);
						} else {
							Rect lineRect = new Rect((int) startXPosition + linePadding, (int) borderRectTop + 1, (int) endXPosition + linePadding, (int) borderRectBottom - 1);
							canvas.drawRect(lineRect, invalidLinePaint);
						}

						// Start marker: a triangle just below the band with its apex pointing up
						// at the start x, then the start time centred beneath it.
						if (isFirst(i)) {
							// start line
							// 三角形
							Path trianglePathStart = new Path();
							trianglePathStart.moveTo(linePadding + startXPosition, borderRectBottom + triangleHeightMargin);
							trianglePathStart.lineTo(linePadding + startXPosition - triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
							trianglePathStart.lineTo(linePadding + startXPosition + triangleHalfWidth, borderRectBottom + triangleHeightMargin + triangleHeight);
							trianglePathStart.close();
							if (isValidLine) {
								canvas.drawPath(trianglePathStart, trianglePaint);
							} else {
								canvas.drawPath(trianglePathStart, invalidLinePaint);
							}
							Rect boundsStart = new Rect();
							textPaint.getTextBounds(startTime, 0, startTime.length(), boundsStart);
							// The baseline clears a gap, the triangle and a second gap, then drops
							// by the text's own height.
							canvas.drawText(startTime, linePadding + startXPosition - textPaint.measureText(startTime) / 2, borderRectBottom + 2 * triangleHeightMargin + triangleHeight + boundsStart.height(), textPaint);
						}

						// The end marker mirrors the start marker, with a triangle above the band
						// pointing down at the end x and the end time above it. A one-entry list
						// gets both markers.
						if (isLast(i)) {
							// end line
							// 三角形
							Path trianglePathEnd = new Path();
							trianglePathEnd.moveTo(linePadding + endXPosition, borderRectTop - triangleHeightMargin);
							trianglePathEnd.lineTo(linePadding + endXPosition - triangleHalfWidth, borderRectTop - triangleHeightMargin - triangleHeight);
							trianglePathEnd.lineTo(linePadding + endXPosition + triangleHalfWidth, borderRectTop - triangleHeightMargin - triangleHeight);
							trianglePathEnd.close();
							if (isValidLine) {
								canvas.drawPath(trianglePathEnd, trianglePaint);
							} else {
								canvas.drawPath(trianglePathEnd, invalidLinePaint);
							}

							canvas.drawText(endTime, linePadding + endXPosition - textPaint.measureText(endTime) / 2, borderRectTop - 2 * triangleHeightMargin - triangleHeight, textPaint);

						}
					}
				} catch (Exception e) {
					// A failure in one entry is logged and skipped, so later entries still draw.
					Logger.verbose(TAG, e + "");
				}

			}
		}
	}

	/**
	 * Returns 0 for null or unparseable text.
	 */
	private long getLongFromString(String time) {
		long timeResult = 0;
		if (time != null) {
			try {
				timeResult = Long.parseLong(time);
			} catch (Exception e) {
			}
		}
		return timeResult;
	}

	private boolean isFirst(int position) {
		if (position == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when dataList is null, since the size call throws and is caught.
	 */
	private boolean isLast(int position) {
		try {
			if (dataList.size() - 1 == position) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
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
