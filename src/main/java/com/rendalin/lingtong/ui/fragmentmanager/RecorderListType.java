/*
 * Kinds of record list, carried in FragmentTransEvent's recorderListType field.
 */
package com.rendalin.lingtong.ui.fragmentmanager;

public enum RecorderListType {
	TERM_RECORD,
	PHONE_RECORD,
	TERM_EVENT,//终端事件
	PHONE_EVENT
}
