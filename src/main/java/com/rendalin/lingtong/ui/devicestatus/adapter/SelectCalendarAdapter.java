/*
 * Backs a scrolling list of month blocks for a date picker: each CalendarData row supplies a
 * Calendar and a month title, and getView binds them into a ChooseDateView plus seven weekday
 * labels. Titles show only on the first row of each month, and the same title comparison feeds the
 * pinned header through getPinnedHeaderState and configurePinnedHeader, driven from onScroll. The
 * calendar at position 0 becomes today, which each clicked day is checked against before it
 * becomes the start day. starttime and endtime are shared by all rows, so every bind marks them
 * only in the row whose title matches their year and month.
 */
package com.rendalin.lingtong.ui.devicestatus.adapter;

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

public class SelectCalendarAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {
    private Context mContext;
    private List<CalendarData> mData;
    private LayoutInflater mLayoutInflater;

    /**
     * Stays -1 until a row with a calendar is bound; Calendar day constants run from 1 for Sunday
     * to 7 for Saturday.
     */
    private int firstDayOfWeek = -1;
    /**
     * Indexed by a Calendar day constant minus one, so index 0 is Sunday.
     */
    private String[] dayOfWeek = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String TAG = SelectCalendarAdapter.class.getSimpleName();

    /**
     * Shared by all rows rather than held per row, so a pick in one month changes how every row is
     * marked.
     */
    private Day starttime = null;
    private Day endtime = null;
    /**
     * Built only when position 0 is bound, from that row's calendar; until then it is null.
     */
    private Day today = null;

    ChooseDataListenter chooseDataListenter;

    public SelectCalendarAdapter(Context pContext, List<CalendarData> pData) {
        mContext = pContext;
        mData = pData;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listview_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.firstInWeekText = (TextView) convertView.findViewById(R.id.textview_week_first);
            holder.secondInWeekText = (TextView) convertView.findViewById(R.id.textview_week_second);
            holder.thirdInWeekText = (TextView) convertView.findViewById(R.id.textview_week_third);
            holder.fourthInWeekText = (TextView) convertView.findViewById(R.id.textview_week_fourth);
            holder.fifthInWeekText = (TextView) convertView.findViewById(R.id.textview_week_fifth);
            holder.sixthInWeekText = (TextView) convertView.findViewById(R.id.textview_week_sixth);
            holder.seventhInWeekText = (TextView) convertView.findViewById(R.id.textview_week_seventh);
            holder.chooseDateView = (ChooseDateView) convertView.findViewById(R.id.chooseDateView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // data must be non-null here: getItem gives null past the end, and data.getCalendar()
        // would then throw.
        final CalendarData data = (CalendarData) getItem(position);
        Calendar cal = null;
        cal = data.getCalendar();
        if (needTitle(position)) {
            holder.title.setText(data.getTitle());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // Keeps the value from the last row bound with a calendar, so a row without one reuses it.
        if (cal != null) {
            firstDayOfWeek = cal.getFirstDayOfWeek();
        }
        // Labels are filled only while the first one is still empty, so a recycled row keeps its
        // labels. With firstDayOfWeek 2 (Monday) the first label takes index 1 and the seventh
        // takes index (2+6-1)%7 = 0, wrapping back to Sunday.
        if (-1 != firstDayOfWeek && holder.firstInWeekText.getText().toString().isEmpty()) {
            if (null != holder.firstInWeekText) {
                holder.firstInWeekText.setText(dayOfWeek[(firstDayOfWeek - 1) % 7]);
            }
            if (null != holder.secondInWeekText) {
                holder.secondInWeekText.setText(dayOfWeek[(firstDayOfWeek + 1 - 1) % 7]);
            }
            if (null != holder.thirdInWeekText) {
                holder.thirdInWeekText.setText(dayOfWeek[(firstDayOfWeek + 2 - 1) % 7]);
            }
            if (null != holder.fourthInWeekText) {
                holder.fourthInWeekText.setText(dayOfWeek[(firstDayOfWeek + 3 - 1) % 7]);
            }
            if (null != holder.fifthInWeekText) {
                holder.fifthInWeekText.setText(dayOfWeek[(firstDayOfWeek + 4 - 1) % 7]);
            }
            if (null != holder.sixthInWeekText) {
                holder.sixthInWeekText.setText(dayOfWeek[(firstDayOfWeek + 5 - 1) % 7]);
            }
            if (null != holder.seventhInWeekText) {
                holder.seventhInWeekText.setText(dayOfWeek[(firstDayOfWeek + 6 - 1) % 7]);
            }
        }

        if (null != cal) {
            // A clone is passed so the view gets its own Calendar and changes to it leave the data
            // item's calendar alone.
            holder.chooseDateView.setCalendar((Calendar) cal.clone());

        }

        // cal must be non-null for row 0, since its fields are read here without a check.
        if (0 == position) {
            today = new Day(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.DAY_OF_WEEK), false);
            holder.chooseDateView.setToday(today);
        }

        // The listener is replaced on each bind and captures this holder, so clicks act on the
        // month this view shows now; its position parameter is an index into that view's day list.
        holder.chooseDateView.setOnDaySelectedListener(new ChooseDateView.OnDaySelectedListener() {
            @Override
            public void onClick(int position) {
                // When the index is -1 or outside the day list, every check is skipped and only
                // selected is called with the current start.
                if (-1 != position && null != holder.chooseDateView && null != holder.chooseDateView.getDayList() && holder.chooseDateView.getDayList().size() > 0 && holder.chooseDateView.getDayList().size() > position) {
                    //选择的时间》当前时间
                    if (holder.chooseDateView.isDayAscn(today, holder.chooseDateView.getDayList().get(position))) {
                        // Code 1 comes from isDayAscn against today. Without a listener the click
                        // carries on. It runs before the day is stored, so a rejected day never
                        // becomes the start.
                        if (null != chooseDataListenter) {
                            chooseDataListenter.error(1);
                            return; //结束方法
                        }
                    }

                    //选择数据
                    starttime = holder.chooseDateView.getDayList().get(position);
                    //选择的时间< 开始时间
                    if (null != starttime && !holder.chooseDateView.isValid(starttime, holder.chooseDateView.getDayList().get(position))) {
                        // Code 0 reports an isValid failure; with a listener the click ends here,
                        // though starttime already holds the clicked day.
                        if (null != chooseDataListenter) {
                            chooseDataListenter.error(0);
                            return; //结束方法
                        }
                    }

                    //选择时间
                    if (null == starttime) {
                        starttime = holder.chooseDateView.getDayList().get(position);
                    } else {
                        //再次选择时间
                        if (null != chooseDataListenter) {
                            // With a listener, clean receives the new start and the view marks it;
                            // without one the view is not updated until the next bind.
                            chooseDataListenter.clean(starttime);
                            holder.chooseDateView.setStartTime(starttime); //重新选取
                        }
                    }

                }
                // Called for every click, even when the guard above failed; the value is null if
                // no day has been picked yet.
                if (null != chooseDataListenter) {
                    chooseDataListenter.selected(starttime);
                }
            }
        });

        if (null != starttime) {
            String time = "";
            // Builds the start month's title text: months are zero-based and padded to two digits,
            // so getMonth() 2 gives 03月 and getMonth() 10 gives 11月.
            if (starttime.getMonth() + 1 < 10) {
                time = starttime.getYear() + "年" + "0" + (starttime.getMonth() + 1) + "月";
            } else {
                time = starttime.getYear() + "年" + (starttime.getMonth() + 1) + "月";
            }

            // Only the row showing the start month gets the markers; any other row has start and
            // end cleared, so recycled views carry no stale marks.
            if (holder.title.getText().equals(time)) {
                holder.chooseDateView.setStartTime(starttime);
                if (null != endtime) {
                    holder.chooseDateView.setEndTime(endtime);
                }
            } else {
                holder.chooseDateView.setStartTime(null);
                holder.chooseDateView.setEndTime(null);
            }
        }
        // Same title match for the end month; the start is re-marked there too when set, but other
        // rows are not cleared in this branch.
        if (null != endtime) {
            String time = "";
            if (endtime.getMonth() + 1 < 10) {
                time = endtime.getYear() + "年" + "0" + (endtime.getMonth() + 1) + "月";
            } else {
                time = endtime.getYear() + "年" + (endtime.getMonth() + 1) + "月";
            }

            if (holder.title.getText().equals(time)) {
                if (null != starttime) {
                    holder.chooseDateView.setStartTime(starttime);
                }
                holder.chooseDateView.setEndTime(endtime);
            }
        }


        // Forces a redraw so the marker changes made above show at once.
        holder.chooseDateView.invalidate();

        return convertView;
    }

    public void setChooseDataListener(ChooseDataListenter pChooseDataListenter) {
        chooseDataListenter = pChooseDataListenter;
    }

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
    public int getCount() {
        return (mData != null ? mData.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null at or past the end instead of throwing; isMove relies on this for the last
        // row.
        return ((mData != null && position < getCount()) ? mData.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Lets the list place or push its pinned header from the first visible row.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 是否需要显示标题栏
     */
    private boolean needTitle(int position) {
        // Example: titles [A, A, B] give true, false, true for positions 0, 1, 2; a null title in
        // either row gives false.
        if (position == 0) {
            return true;
        }
        if (position < 0) {
            return false;
        }
        CalendarData currentEntity = (CalendarData) getItem(position);
        CalendarData previousEntity = (CalendarData) getItem(position - 1);
        if (null == currentEntity || null == previousEntity) {
            return false;
        }
        String currentTitle = currentEntity.getTitle();
        String previousTitle = previousEntity.getTitle();
        if (null == previousTitle || null == currentTitle) {
            return false;
        }
        return !currentTitle.equals(previousTitle);
    }


    /**
     * 是否需要移动顶部筛选栏
     */
    private boolean isMove(int position) {
        // True when the next row starts a new title; for the last row getItem(position + 1) is
        // null, so the result is false.
        CalendarData currentEntity = (CalendarData) getItem(position);
        CalendarData nextEntity = (CalendarData) getItem(position + 1);
        if (null == currentEntity || null == nextEntity) {
            return false;
        }
        String currentTitle = currentEntity.getTitle();
        String nextTitle = nextEntity.getTitle();
        if (null == currentTitle || null == nextTitle) {
            return false;
        }
        return !currentTitle.equals(nextTitle);
    }


    // 0: no header, 1: header shown, 2: header pushed up by the next section
    @Override
    public int getPinnedHeaderState(int position) {
        if (getCount() == 0 || position < 0) {
            return 0;
        }

        // The last row of a month returns 2 so its header is pushed up by the next month's.
        if (isMove(position)) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // alpha is not used; an empty title leaves the header's previous text in place.
        CalendarData itemEntity = (CalendarData) getItem(position);
        String headerValue = itemEntity.getTitle();
        Log.e(TAG, "header = " + headerValue);
        if (!TextUtils.isEmpty(headerValue)) {
            TextView headerTextView = (TextView) header.findViewById(R.id.header);
            headerTextView.setText(headerValue);
        }
    }

    /**
     * Callbacks for the date picker; this adapter calls clean, the one-day selected, and error
     * with codes 1 and 0.
     */
    public interface ChooseDataListenter {
        //清空 初始化
        public void clean(Day daySave);

        //选择时间
        public void selected(Day daySave);

        //选择时间
        public void selected(Day daySave, Day dayEnd);

        //异常
        public void error(int type);
    }
}
