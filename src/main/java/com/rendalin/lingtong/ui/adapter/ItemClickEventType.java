/*
 * Kinds of row action an ItemClickEvent can report to listeners.
 */
package com.rendalin.lingtong.ui.adapter;

public enum ItemClickEventType {
    RECHAREG, DETAIL, BIND, UNBIND, DELETE, SHARE, CHECKED
}
