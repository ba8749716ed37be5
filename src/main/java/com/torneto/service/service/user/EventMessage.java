/*
 * A Message that carries an event category and a list of picture strings. MessageBoxManager first
 * fills the list with thumbnail URLs parsed from the description. It then replaces them with the
 * local file paths of the pictures it managed to download.
 */
package com.torneto.service.service.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventMessage extends Message {

    public enum EventType {
        VIBRATION, // 震动事件
        LOW_BATTERY, // 低电事件
        LOW_FLOW, // 低流量事件
        VIBRATION_IMAGE, // 震动事件带图片
        UNKNOWN, // 未知事件
    }

    private EventType eventType;
    /**
     * Starts empty rather than null, so iteration works until setPictures replaces the list.
     */
    private List<String> picture = new ArrayList<String>();

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public List<String> getPictures() {
        return this.picture;
    }

    public void setPictures(List<String> picture) {
        this.picture = picture;
    }

    @Override
    public String toString() {
        // Appends the event type to the base text, e.g. "<base>,type:VIBRATION".
        return String.format(Locale.getDefault(), "%s,type:%s", super.toString(), getEventType());
    }
}
