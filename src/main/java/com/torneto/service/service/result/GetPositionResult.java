package com.torneto.service.service.result;

import android.location.Location;

import com.torneto.service.service.ServiceResult;

/**
 * Position of the selected terminal. location and direction are only set when isLocateSucceed.
 */
public class GetPositionResult extends ServiceResult {
	private boolean locateSucceed;
	private Location location;
	// 方向，0~359度
	private int direction;

	public boolean isLocateSucceed() {
		return locateSucceed;
	}

	public void setLocateSucceed(boolean locateSucceed) {
		this.locateSucceed = locateSucceed;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
