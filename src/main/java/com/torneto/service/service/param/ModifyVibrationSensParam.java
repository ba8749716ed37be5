/*
 * Holds a vibration sensitivity as a plain int, with no wrapped request and no range check.
 */
package com.torneto.service.service.param;

import com.torneto.service.service.ServiceParam;

public class ModifyVibrationSensParam extends ServiceParam {
	private int sensitivity;

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getSensitivity() {
		return sensitivity;
	}

}
