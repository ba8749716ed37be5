package com.rendalin.lingtong.ui.entity;

import java.util.Calendar;

/**
 * One month row of a calendar list: its title (e.g. "2019年03月") and a calendar set in that month.
 */
public class CalendarData {
    private String title;
    private Calendar calendar;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
}
