/*
 * TermListUpdateEvent subtype that passes its list to the superclass and only adds its own
 * toString.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.TermInfo;

import java.util.List;

/**
 * 终端列表改变事件
 */

public class TermListChangeEvent extends TermListUpdateEvent {
    public TermListChangeEvent(List<TermInfo> termList) {
        super(termList);
    }

    @Override public String toString() {
        // String.valueOf turns a null termList into the text null instead of throwing.
        return String.format("[TermListChangeEvent, termList=%s]", String.valueOf(termList));
    }
}
