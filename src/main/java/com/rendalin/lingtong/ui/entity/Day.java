package com.rendalin.lingtong.ui.entity;

import java.io.Serializable;
import java.util.Locale;

/**
 * One day of a month grid. month is zero-based, as in Calendar; dayOfWeek is a Calendar.DAY_OF_WEEK
 * value. toString() gives the day as "yyyy-MM-dd", the form the server's date parameters take.
 */
public class Day implements Serializable {
    private int year;
    private int month;
    private int day;
    private int dayOfWeek;
    private boolean selected;

    public Day(int year, int month, int day, int dayOfWeek, boolean selected) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.selected = selected;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);
    }
}
