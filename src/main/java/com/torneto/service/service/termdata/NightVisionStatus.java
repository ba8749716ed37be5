/*
 * Maps night vision modes to the codes 0 for off, 1 for on and 2 for auto, and maps codes back to
 * modes. Every code other than 0 and 1 becomes NIGHT_AUTO. toInt returns the auto code for null.
 */
package com.torneto.service.service.termdata;

public enum NightVisionStatus {
	NIGHT_OFF,   // 关闭
	NIGHT_ON,    // 启用
	NIGHT_AUTO;  // 智能模式
	
	public static final byte NIGHT_OFF_DIGIT = 0;
	public static final byte NIGHT_ON_DIGIT = 1;
	public static final byte NIGHT_AUTO_DIGIT = 2;
	
	public static byte toByte(NightVisionStatus nightVisionStatus) {
		byte result = NIGHT_AUTO_DIGIT;
		switch (nightVisionStatus) {
		case NIGHT_OFF:
			result = NIGHT_OFF_DIGIT;
			break;
		case NIGHT_ON:
			result = NIGHT_ON_DIGIT;
			break;
		default:
			result = NIGHT_AUTO_DIGIT;
		}
		return result;
	}
	
	public static int toInt(NightVisionStatus nightVisionStatus) {
		int r = NIGHT_AUTO_DIGIT;
		// A switch on a null enum would throw NullPointerException, so null skips the switch and
		// keeps the auto code 2.
		if(nightVisionStatus != null)
		{
			
		
		switch (nightVisionStatus) {
		case NIGHT_OFF:
			r = NIGHT_OFF_DIGIT;
			break;
		case NIGHT_ON:
			r = NIGHT_ON_DIGIT;
			break;
		default:
			r = NIGHT_AUTO_DIGIT;
		}
		}
		return r;
	}
	
	public static NightVisionStatus fromByte(byte value) {
		NightVisionStatus nightVisionStatus = NIGHT_AUTO;
		// Unknown codes fall back to auto, so 5 or -1 both give NIGHT_AUTO.
		switch (value) {
		case NIGHT_OFF_DIGIT:
			nightVisionStatus = NIGHT_OFF;
			break;
		case NIGHT_ON_DIGIT:
			nightVisionStatus = NIGHT_ON;
			break;
		case NIGHT_AUTO_DIGIT:
			nightVisionStatus = NIGHT_AUTO;
			break;
		default:
			nightVisionStatus = NIGHT_AUTO;
		}
		return nightVisionStatus;
	}
	
	public static NightVisionStatus fromInt(int value) {
		NightVisionStatus nightVisionStatus = NIGHT_AUTO;
		// The byte constants widen to int in the case labels. An int such as 256 matches none of
		// them and gives NIGHT_AUTO.
		switch (value) {
		case NIGHT_OFF_DIGIT:
			nightVisionStatus = NIGHT_OFF;
			break;
		case NIGHT_ON_DIGIT:
			nightVisionStatus = NIGHT_ON;
			break;
		case NIGHT_AUTO_DIGIT:
			nightVisionStatus = NIGHT_AUTO;
			break;
		default:
			nightVisionStatus = NIGHT_AUTO;
		}
		return nightVisionStatus;
	}
}
