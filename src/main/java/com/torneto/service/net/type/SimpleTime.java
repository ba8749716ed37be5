package com.torneto.service.net.type;

import com.torneto.service.net.util.DefinitionOrder;

import java.util.Calendar;
import java.util.Date;

/**
 * 简单时间结构，由MessageCodec按字段顺序原样展开：
 * 年（2字节）、月、日、时、分、秒（各1字节），均为手机本地时间
 */
public class SimpleTime {
    @DefinitionOrder(order = 1)
    private short year;
    // 1~12
    @DefinitionOrder(order = 2)
    private byte month;
    @DefinitionOrder(order = 3)
    private byte day;
    @DefinitionOrder(order = 4)
    private byte hour;
    @DefinitionOrder(order = 5)
    private byte minute;
    @DefinitionOrder(order = 6)
    private byte second;

    /**
     * Calendar months start at 0, so 1 is added to give 1~12.
     */
    public static SimpleTime fromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleTime time = new SimpleTime();
        time.year = (short) calendar.get(Calendar.YEAR);
        time.month = (byte) (calendar.get(Calendar.MONTH) + 1);
        time.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        time.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        time.minute = (byte) calendar.get(Calendar.MINUTE);
        time.second = (byte) calendar.get(Calendar.SECOND);
        return time;
    }
}
