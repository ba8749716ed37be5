/*
 * Binds one list row per CalendarData month. Each row has a title, seven weekday labels ordered
 * from the calendar's first day of week, and a ChooseDateView that draws the month's days. The
 * adapter itself holds the selected range in starttime and endtime. Each day tap in any row runs a
 * three-state update (no start, start only, both) and reports the result through
 * ChooseDataListenter. Rebinding a row reapplies the range by comparing the row's title with the
 * start and end month strings. The adapter also serves PinnedHeaderListView by giving the header
 * state and text and passing on scroll positions.
 */
package com.rendalin.lingtong.ui.calendar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.entity.CalendarData;
import com.rendalin.lingtong.ui.entity.Day;
import com.rendalin.lingtong.ui.view.ChooseDateView;
import com.rendalin.lingtong.ui.view.PinnedHeaderListView;

import java.util.Calendar;
import java.util.List;

public class CustomAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * -1 until a row with a calendar is bound; after that it keeps the last bound calendar's
     * value.
     */
    private int firstDayOfWeek = -1;
    private static final String TAG = CustomAdapter.class.getSimpleName();
    /**
     * Index 0 matches Calendar.SUNDAY, which is 1, minus one. The label math in getView depends on
     * this order.
     */
    private String dayOfWeek[] = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * The selection shared by every row's click listener, so a start in one month and an end in
     * another form a single range.
     */
    private Day starttime = null;
    private Day endtime = null;

    private List<CalendarData> mData;

    /**
     * Taken from row 0's calendar, the current month built without an offset, when position 0 is
     * bound. The tap checks compare against it.
     */
    private Day today = null;

    public CustomAdapter(Context pContext, List<CalendarData> pData) {
        mContext = pContext;
        mData = pData;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, which isMove relies on for the last row.
        return mData != null && position < getCount() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(android.support.v4.R.id.title);
            viewHolder.firstInWeekText = (TextView) convertView.findViewById(R.id.textview_week_first);
            viewHolder.secondInWeekText = (TextView) convertView.findViewById(R.id.textview_week_second);
            viewHolder.thirdInWeekText = (TextView) convertView.findViewById(R.id.textview_week_third);
            viewHolder.fourthInWeekText = (TextView) convertView.findViewById(R.id.textview_week_fourth);
            viewHolder.fifthInWeekText = (TextView) convertView.findViewById(R.id.textview_week_fifth);
            viewHolder.sixthInWeekText = (TextView) convertView.findViewById(R.id.textview_week_sixth);
            viewHolder.seventhInWeekText = (TextView) convertView.findViewById(R.id.textview_week_seventh);
            viewHolder.chooseDateView = (ChooseDateView) convertView.findViewById(R.id.chooseDateView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CalendarData data = (CalendarData) getItem(position);
        Calendar calendar = data.getCalendar();
        // The title is shown only when it differs from the previous row's title.
        if (needTitle(position)) {
            viewHolder.title.setText(data.getTitle());
            viewHolder.title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }
        if (calendar != null)
            firstDayOfWeek = calendar.getFirstDayOfWeek();
        // Labels are written only while the first label is still empty, so a recycled row keeps
        // the labels from its first bind. With firstDayOfWeek 2, the first label gets index 1 and
        // the seventh gets (2+6-1)%7 = 0.
        if (-1 != firstDayOfWeek && viewHolder.firstInWeekText.getText().toString().isEmpty()) {
            if (viewHolder.firstInWeekText != null)
                viewHolder.firstInWeekText.setText(dayOfWeek[(firstDayOfWeek - 1) % 7]);
            if (viewHolder.secondInWeekText != null)
                viewHolder.secondInWeekText.setText(dayOfWeek[(firstDayOfWeek + 1 - 1) % 7]);
            if (viewHolder.thirdInWeekText != null)
                viewHolder.thirdInWeekText.setText(dayOfWeek[(firstDayOfWeek + 2 - 1) % 7]);
            if (viewHolder.fourthInWeekText != null)
                viewHolder.fourthInWeekText.setText(dayOfWeek[(firstDayOfWeek + 3 - 1) % 7]);
            if (viewHolder.fifthInWeekText != null)
                viewHolder.fifthInWeekText.setText(dayOfWeek[(firstDayOfWeek + 4 - 1) % 7]);
            if (viewHolder.sixthInWeekText != null)
                viewHolder.sixthInWeekText.setText(dayOfWeek[(firstDayOfWeek + 5 - 1) % 7]);
            if (viewHolder.seventhInWeekText != null)
                viewHolder.seventhInWeekText.setText(dayOfWeek[(firstDayOfWeek + 6 - 1) % 7]);
        }
        // Each view gets its own clone, so changes the view makes cannot move the CalendarData's
        // calendar.
        if (calendar != null)
            viewHolder.chooseDateView.setCalendar((Calendar) (calendar.clone()));
        if (position == 0) {
            today = new Day(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar
                    .get(Calendar.DAY_OF_WEEK), false);
            viewHolder.chooseDateView.setToday(today);
        }
        final ViewHolder holder = viewHolder;
        // The listener is replaced on every bind because a recycled holder can now show a
        // different month. holder is captured so the callback reads this row's day list.
        viewHolder.chooseDateView.setOnStartDaySelectedEndDayListener(new ChooseDateView.OnStartDaySelectedEndDayListener() {
            @Override
            public void onClick(int index) {
                // Out-of-range or -1 indexes skip the update, but selected is still reported below
                // with the unchanged range.
                if (-1 != index && holder.chooseDateView != null && holder.chooseDateView.getDayList() != null
                        && holder.chooseDateView.getDayList().size() > 0
                        && holder.chooseDateView.getDayList().size() > index) {

                    // A second tap that isValid rejects raises error 0. The start stays and no end
                    // is set.
                    if (starttime != null && endtime == null && !holder.chooseDateView.isValid(starttime, holder.chooseDateView.getDayList().get(index)) && chooseDataListenter != null) {
                        chooseDataListenter.error(0);
                        return;
                    }
                    // Any tap for which isDayAscn(today, day) holds raises error 1 and changes
                    // nothing.
                    if (holder.chooseDateView.isDayAscn(today, holder.chooseDateView.getDayList().get(index)) && chooseDataListenter != null) {
                        chooseDataListenter.error(1);
                        return;
                    }

                    // First tap: only the start is set.
                    if (starttime == null) {
                        starttime = holder.chooseDateView.getDayList().get(index);
                    } else if (starttime != null && endtime == null) {
                        if (holder.chooseDateView.isDayAsc(starttime, holder.chooseDateView.getDayList().get(index))) {
                            endtime = holder.chooseDateView.getDayList().get(index);
                            holder.chooseDateView.setStartTime(starttime);
                            holder.chooseDateView.setEndTime(endtime);
                        } else {
                            // A second tap that isDayAsc does not place after the start swaps
                            // them. With a start of day 20 and a tap on day 5, the start becomes 5
                            // and the end becomes 20.
                            endtime = starttime;
                            starttime = holder.chooseDateView.getDayList().get(index);
                            holder.chooseDateView.setStartTime(starttime);
                            holder.chooseDateView.setEndTime(endtime);
                        }
                    } else if (starttime != null && endtime != null) {
                        // A tap after a full range starts over. The tapped day becomes the start,
                        // and clean lets the activity reset its labels.
                        starttime = holder.chooseDateView.getDayList().get(index);
                        endtime = null;
                        holder.chooseDateView.setStartTime(starttime);
                        holder.chooseDateView.setEndTime(endtime);
                        if (chooseDataListenter != null)
                            chooseDataListenter.clean(starttime);
                    }
                }
                // Reached after every tap that raised no error, so the activity always sees the
                // current range.
                if (chooseDataListenter != null)
                    chooseDataListenter.selected(starttime, endtime);
            }
        });
        // Rebuilds the start month string, for example year 年01月 for a month value of 0, and
        // compares it with this row's title. Rows in other months have both values cleared.
        if (starttime != null) {
            String start;
            if (starttime.getMonth() + 1 < 10) {
                start = starttime.getYear() + "年0" + (starttime.getMonth() + 1) + "月";
            } else {
                start = starttime.getYear() + "年" + (starttime.getMonth() + 1) + "月";
            }
            if (viewHolder.title.getText().equals(start)) {
                viewHolder.chooseDateView.setStartTime(starttime);
                if (endtime != null)
                    viewHolder.chooseDateView.setEndTime(endtime);
            } else {
                viewHolder.chooseDateView.setStartTime(null);
                viewHolder.chooseDateView.setEndTime(null);
            }
        }
        // Runs after the start block, so a row in the end month that was cleared there (its title
        // is not the start month) gets its range back.
        if (endtime != null) {
            String end;
            if (endtime.getMonth() + 1 < 10) {
                end = endtime.getYear() + "年0" + (endtime.getMonth() + 1) + "月";
            } else {
                end = endtime.getYear() + "年" + (endtime.getMonth() + 1) + "月";
            }
            if (viewHolder.title.getText().equals(end)) {
                if (starttime != null)
                    viewHolder.chooseDateView.setStartTime(starttime);
                viewHolder.chooseDateView.setEndTime(endtime);
            }
        }
        // Forces a redraw, since the range fields may change without the calendar changing.
        viewHolder.chooseDateView.invalidate();
        return convertView;
    }

    public void setChooseDataListener(ChooseDataListenter chooseDataListener) {
        chooseDataListenter = chooseDataListener;
    }

    /**
     * Null-checked before every call, so the adapter works without a listener.
     */
    ChooseDataListenter chooseDataListenter;

    /**
     * error receives 0 for a range rejected by isValid and 1 for a day rejected against today.
     */
    public interface ChooseDataListenter {
        public void selected(Day starttime);

        public void selected(Day starttime, Day endtime);

        public void clean(Day starttime);

        public void error(int i);
    }

    /**
     * Caches the row's views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView title;
        private TextView firstInWeekText;
        private TextView secondInWeekText;
        private TextView thirdInWeekText;
        private TextView fourthInWeekText;
        private TextView fifthInWeekText;
        private TextView sixthInWeekText;
        private TextView seventhInWeekText;
        private ChooseDateView chooseDateView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Passes the first visible position, so the list can decide where to draw the pinned
        // header.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public int getPinnedHeaderState(int position) {

        // 0: header gone, 1: header visible, 2: header pushed up
        if (getCount() == 0 || position < 0) {
            return 0;
        }

        // When the next row's title differs from this one, the header is pushed up by the next
        // row. For the last row getItem gives null and the state stays 1.
        if (isMove(position)) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpaha) {
        CalendarData itemEntity = (CalendarData) getItem(position);

        // The header shows the title of the row at position. An empty title leaves the header's
        // previous text in place.
        String headerValue = itemEntity.getTitle();
        Log.e(TAG, "header = " + headerValue);
        if (!TextUtils.isEmpty(headerValue)) {
            TextView headerTextView = (TextView) header.findViewById(R.id.header);
            headerTextView.setText(headerValue);
        }
    }

    /**
     * Row 0 always shows its title. Later rows show it only when both titles are non-null and
     * differ from the previous row's title.
     */
    private boolean needTitle(int position) {
        if (position == 0) {
            return true;
        }
        if (position < 0) {
            return false;
        }
        CalendarData currentEntity = (CalendarData) getItem(position);
        CalendarData previousEntity = (CalendarData) getItem(position - 1);

        if (currentEntity == null || previousEntity == null) {
            return false;
        }
        String currentTitle = currentEntity.getTitle();
        String previousTitle = previousEntity.getTitle();
        if (previousTitle != null && currentTitle != null) {
            if (currentTitle.equals(previousTitle))
                return false;
            return true;
        }
        return false;
    }

    /**
     * True when the row after position has a different non-null title. A missing next row or a
     * null title gives false.
     */
    private boolean isMove(int position) {
        CalendarData currentEntity = (CalendarData) getItem(position);
        CalendarData nextEntity = (CalendarData) getItem(position + 1);

        if (currentEntity == null || nextEntity == null) {
            return false;
        }
        String currentTitle = currentEntity.getTitle();
        String nextTitle = nextEntity.getTitle();
        if (currentTitle != null && nextTitle != null) {
            if (currentTitle.equals(nextTitle))
                return false;
            return true;
        }
        return false;
    }
}
