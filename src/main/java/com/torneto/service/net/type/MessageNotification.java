/*
 * Holds a pushed notification as a time, a one-byte type and a text description, with
 * DefinitionOrder numbering the three fields 1 to 3. The TYPE_ constants name values of the type
 * byte, and the plain getters and setters pass each field through unchanged.
 */
package com.torneto.service.net.type;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

import java.util.Date;
import java.util.Locale;

/**
 * 推送消息类型的载荷
 */
public class MessageNotification {
    public static final byte TYPE_VIBRATION = 0x01;
    public static final byte TYPE_LOW_BATTERY = 0x02;
    public static final byte TYPE_LOW_FLOW = 0x03;
    public static final byte TYPE_VIBRATION_IMAGE = 0x06;
    public static final byte TYPE_GROUP_MESSAGE_BEGIN = 0x0A;
    public static final byte TYPE_GENERALIZE = 0x0B;
    public static final byte TYPE_ADVERTISE = 0x0C;
    /**
     * TYPE_OTHER has the same value 0x0A as TYPE_GROUP_MESSAGE_BEGIN, so a type byte of 0x0A
     * matches both and the two cannot be separate cases of one switch.
     */
    public static final byte TYPE_OTHER = 0x0A;
    public static final String GROUP_MESSAGE_TEXT_DELIMITER = "\r";

    /**
     * 推送时间
     */
    @DefinitionOrder(order = 1)
    private Date time;

    /**
     * 推送类型:
     * 1.震动 0x01
     * 2.设备低电 0x02
     * 3.设备低流量 0x03
     * 4.震动图片 0x06
     * 5.群消息 0x0A
     */
    @DefinitionOrder(order = 2)
    private byte type;

    /**
     * 推送具体描述
     */
    @DefinitionOrder(order = 3)
    @VarStringAnnotation(length = -1)
    private String desc;

    ///////////////////////////////////////////////////////////////////////////
    // get / set
    ///////////////////////////////////////////////////////////////////////////

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Formats with the default locale; the Date prints through its own toString, the byte type in
     * decimal, and a null time or desc prints as null.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "time:%s, type:%d, desc:%s",
                this.getTime(), this.getType(), this.getDesc());
    }
}
