package com.rendalin.lingtong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Day grid of one month, in columns starting at the calendar's first day of the week. A tap on
 * a day reports its index in getDayList() (-1 off the days) to the listeners; the owner sets the
 * start and end days, which are drawn as marks with the days between them shaded. Days after
 * today (when set) are greyed.
 */
public class ChooseDateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Day> dayList = new ArrayList<Day>();
    private int firstColumn;
    private Day today, startTime, endTime;
    private int maxRange = 31;
    protected final int cellHeight;
    /** Height drawn above the grid by subclasses. */
    protected int headerHeight;
    private OnDaySelectedListener onDaySelectedListener;
    private OnStartDaySelectedEndDayListener onStartDaySelectedEndDayListener;
    private ErrorListener errorListener;

    public interface OnDaySelectedListener {
        void onClick(int position);
    }

    public interface OnStartDaySelectedEndDayListener {
        void onClick(int position);
    }

    public interface ErrorListener {
        void error(String reason);
    }

    public ChooseDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cellHeight = (int) (44 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        setCalendar(Calendar.getInstance());
    }

    /**
     * Shows the month the calendar is set to.
     */
    public void setCalendar(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        firstColumn = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        dayList.clear();
        for (int i = 1, count = day.getActualMaximum(Calendar.DAY_OF_MONTH); i <= count; i++) {
            day.set(Calendar.DAY_OF_MONTH, i);
            dayList.add(new Day(day.get(Calendar.YEAR), day.get(Calendar.MONTH), i, day.get(Calendar.DAY_OF_WEEK), false));
        }
        requestLayout();
        invalidate();
    }

    public List<Day> getDayList() {
        return dayList;
    }

    public void setToday(Day today) {
        this.today = today;
    }

    public Day getStartTime() {
        return startTime;
    }

    public void setStartTime(Day startTime) {
        this.startTime = startTime;
    }

    public Day getEndTime() {
        return endTime;
    }

    public void setEndTime(Day endTime) {
        this.endTime = endTime;
    }

    /**
     * The longest span, in days counting both ends, that isValid accepts.
     */
    public void setMaxRange(int maxRange) {
        this.maxRange = maxRange;
    }

    /**
     * Whether the set start and end make a range in order and within the maximum span; if not, the
     * ErrorListener gets the reason.
     */
    public boolean isValid() {
        String reason = null;
        if (startTime == null || endTime == null || !isDayAsc(startTime, endTime)) {
            reason = getResources().getString(R.string.choosedate_error5);
        } else if (!isValid(startTime, endTime)) {
            reason = getResources().getString(R.string.choosedate_error8) + maxRange + getResources().getString(R.string.choosedate_error7);
        }
        if (reason != null && errorListener != null) {
            errorListener.error(reason);
        }
        return reason == null;
    }

    /**
     * Whether the two days, in either order, lie within the maximum span.
     */
    public boolean isValid(Day start, Day end) {
        return Math.abs(toEpochDay(end) - toEpochDay(start)) < maxRange;
    }

    /**
     * Whether first is on or before second.
     */
    public boolean isDayAsc(Day first, Day second) {
        return toEpochDay(first) <= toEpochDay(second);
    }

    /**
     * Whether first is strictly before second (false if either is missing).
     */
    public boolean isDayAscn(Day first, Day second) {
        return first != null && second != null && toEpochDay(first) < toEpochDay(second);
    }

    private static long toEpochDay(Day day) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(day.getYear(), day.getMonth(), day.getDay());
        return calendar.getTimeInMillis() / (24 * 60 * 60 * 1000L);
    }

    private static int order(Day day) {
        return (day.getYear() * 12 + day.getMonth()) * 32 + day.getDay();
    }

    public OnDaySelectedListener getOnDaySelectedListener() {
        return onDaySelectedListener;
    }

    public void setOnDaySelectedListener(OnDaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }

    public void setOnStartDaySelectedEndDayListener(OnStartDaySelectedEndDayListener onStartDaySelectedEndDayListener) {
        this.onStartDaySelectedEndDayListener = onStartDaySelectedEndDayListener;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (firstColumn + dayList.size() + 6) / 7;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(headerHeight + rows * cellHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        int accent = getResources().getColor(R.color.yellow_view);
        boolean range = startTime != null && endTime != null;
        for (int i = 0; i < dayList.size(); i++) {
            Day day = dayList.get(i);
            float centerX = ((firstColumn + i) % 7 + 0.5f) * cellWidth;
            float top = headerHeight + (firstColumn + i) / 7 * cellHeight;
            int textColor = getResources().getColor(R.color.level_one_text_color);
            if (range && order(day) > order(startTime) && order(day) < order(endTime)) {
                paint.setColor(getResources().getColor(R.color.rail_yellow_light));
                canvas.drawRect(centerX - cellWidth / 2, top + 2, centerX + cellWidth / 2, top + cellHeight - 2, paint);
            }
            if ((startTime != null && order(day) == order(startTime)) || (endTime != null && order(day) == order(endTime))) {
                paint.setColor(accent);
                canvas.drawCircle(centerX, top + cellHeight / 2f, Math.min(cellWidth, cellHeight) / 2f - 2, paint);
                textColor = Color.WHITE;
            } else if (isDayAscn(today, day)) {
                textColor = getResources().getColor(R.color.grey_cccccc);
            } else if (today != null && order(day) == order(today)) {
                textColor = accent;
            }
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(day.getDay()), centerX, top + cellHeight / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    /**
     * Index in getDayList() of the day at (x, y), or -1.
     */
    protected int dayIndexAt(float x, float y) {
        if (y < headerHeight || getWidth() == 0) {
            return -1;
        }
        int index = (int) ((y - headerHeight) / cellHeight) * 7 + (int) (x * 7 / getWidth()) - firstColumn;
        return index >= 0 && index < dayList.size() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTouchUp(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    protected void onTouchUp(float x, float y) {
        int index = dayIndexAt(x, y);
        if (onDaySelectedListener != null) {
            onDaySelectedListener.onClick(index);
        }
        if (onStartDaySelectedEndDayListener != null) {
            onStartDaySelectedEndDayListener.onClick(index);
        }
    }
}
