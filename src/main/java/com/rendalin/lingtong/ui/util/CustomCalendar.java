package com.rendalin.lingtong.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.Day;
import com.rendalin.lingtong.ui.view.ChooseDateView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar with its own title row ("<", month, ">") and weekday row above the day grid of
 * ChooseDateView. Taps go to the onClickListener; the day set by setRenwu is marked.
 */
public class CustomCalendar extends ChooseDateView {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Calendar month = Calendar.getInstance();
    private onClickListener listener;

    public interface onClickListener {
        void onLeftRowClick();

        void onRightRowClick();

        void onTitleClick(String str, Date date);

        void onWeekClick(int position, String str);

        void onDayClick(int position, String str);
    }

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = 2 * cellHeight;
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        headerPaint.setColor(getResources().getColor(R.color.level_two_text_color));
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    public void monthChange(int change) {
        month.add(Calendar.MONTH, change);
        setCalendar(month);
    }

    /**
     * Marks the day given as text in the date_format_year2day form.
     */
    public void setRenwu(String renwu) {
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat(getResources().getString(R.string.date_format_year2day)).parse(renwu));
            setStartTime(new Day(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.DAY_OF_WEEK), false));
            invalidate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private String getTitle() {
        return new SimpleDateFormat(getResources().getString(R.string.choosedate_format)).format(month.getTime());
    }

    private String getWeek(int column) {
        return WEEK[(month.getFirstDayOfWeek() - 1 + column) % 7];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float offset = -(headerPaint.ascent() + headerPaint.descent()) / 2;
        canvas.drawText("<", cellWidth / 2, cellHeight / 2f + offset, headerPaint);
        canvas.drawText(getTitle(), getWidth() / 2f, cellHeight / 2f + offset, headerPaint);
        canvas.drawText(">", getWidth() - cellWidth / 2, cellHeight / 2f + offset, headerPaint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(getWeek(i), (i + 0.5f) * cellWidth, cellHeight * 1.5f + offset, headerPaint);
        }
    }

    @Override
    protected void onTouchUp(float x, float y) {
        if (listener == null) {
            return;
        }
        int column = Math.min(6, (int) (x * 7 / getWidth()));
        if (y < cellHeight) {
            if (column == 0) {
                listener.onLeftRowClick();
            } else if (column == 6) {
                listener.onRightRowClick();
            } else {
                listener.onTitleClick(getTitle(), month.getTime());
            }
        } else if (y < headerHeight) {
            listener.onWeekClick(column, getWeek(column));
        } else {
            int index = dayIndexAt(x, y);
            if (index != -1) {
                Day day = getDayList().get(index);
                Calendar date = Calendar.getInstance();
                date.set(day.getYear(), day.getMonth(), day.getDay());
                listener.onDayClick(index, new SimpleDateFormat(getResources().getString(R.string.date_format_year2day)).format(date.getTime()));
            }
        }
    }
}
