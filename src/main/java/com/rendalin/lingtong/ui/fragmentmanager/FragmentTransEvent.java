/*
 * A mutable payload passed to FragmentTransListener.transferEvent: a TransEvent kind plus fields a
 * listener may read, such as the user identity, a selected position, an upgrade flag and a record
 * list type. Fields that are never set stay null, false or -1.
 */
package com.rendalin.lingtong.ui.fragmentmanager;

import com.torneto.service.service.user.UserIdentity;

public class FragmentTransEvent {
	public enum TransEvent{
		EDIT_IN,
		EDIT_OUT,
		SELECTEDALL,
		DESELECTALL,
		NOSELECTED,
		DELETE,
		CHANGE_RECORD_TYPE,
		POSITION,
		SELEC_TERM,
		SELECT_FRAGMENT,
		HAS_NEW_MESSAGE,
		REFRESH_UI,
		SHOW_SEARCH_UI,
		HIDE_SEARCH_UI,
		START_SEARCH,
		UNBIND_DEVICE
	}

	/**
	 * Read by UserFragment.transferEvent, where null means the Service's current identity is used.
	 */
	private UserIdentity userIdentity;
	/**
	 * Stays -1 until setSelectPosition is called.
	 */
	private int selectPosition = -1;
	private TransEvent transEvent;
	private boolean isNeedUpgrade = false;

	private RecorderListType recorderListType;

	public void setUserIdentity(UserIdentity userIdentity) {
		this.userIdentity = userIdentity;
	}

	public UserIdentity getUserIdentity() {
		return userIdentity;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public boolean isNeedUpgrade() {
		return isNeedUpgrade;
	}

	public void setNeedUpgrade(boolean isNeedUpgrade) {
		this.isNeedUpgrade = isNeedUpgrade;
	}

	public RecorderListType getRecorderListType() {
		return recorderListType;
	}

	public void setRecorderListType(RecorderListType recorderListType) {
		this.recorderListType = recorderListType;
	}

	public TransEvent getTransEvent() {
		return transEvent;
	}

	public void setTransEvent(TransEvent transEvent) {
		this.transEvent = transEvent;
	}
}
