/*
 * Sets motion detection sensitivity as a simple level (0 low, 1 medium, 2 high) and maps between
 * that level and a 0–100 detail scale.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

/**
 * 修改移动侦测灵敏度请求
 * 该请求消息对应的终端响应消息为ModifyVibrationSensRsp
 *
 */
public class ModifyVibrationSensReq extends P2PRequestMessage {
	
	/**
	 * 移动侦测灵敏度
	 * 0x00：低，
	 * 0x01：中，
	 * 0x02：高
	 */
	public static final byte SENS_LOW = 0;
	public static final byte SENS_MEDIUM = 1;
	public static final byte SENS_HIGH = 2;
	/**
	 * No method in this class uses SENS_DETAIL_BEGIN.
	 */
	public static final byte SENS_DETAIL_BEGIN = 3;


	@DefinitionOrder(order = 1)
	private byte sensitivity;




	public byte getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(byte sensitivity) {
		this.sensitivity = sensitivity;
	}

	/**
	 * 灵敏度简单值转换为详细值
	 * @param simplePos
	 * @return
	 */
	public static int simpleToDetail(byte simplePos) {
		// Any level other than 0, 1 or 2 falls through to default and returns 0.
		int vibrationDegree = 0;

		// Each level maps to the top of its band, so detailToSimple turns 33, 66 and 100 back into
		// 0, 1 and 2.
		switch (simplePos) {
			case SENS_LOW:
				vibrationDegree = 33;
				break;
			case SENS_MEDIUM:
				vibrationDegree = 66;
				break;
			case SENS_HIGH:
				vibrationDegree = 100;
				break;
			default:

				break;
		}
		return vibrationDegree;
	}

	/**
	 * 灵敏度详细值转换为简单值
	 * @param value
	 * @return
	 */
	public static byte detailToSimple(int value) {
		byte vibrationDegree = 0;

		// Bands are inclusive at the top: 50 gives SENS_MEDIUM, and negative values give SENS_LOW.
		if (value <= 33) {
			vibrationDegree = SENS_LOW;
		} else if (value <= 66) {
			vibrationDegree = SENS_MEDIUM;
		} else {
			// Anything above 66, including values over 100, gives SENS_HIGH.
			vibrationDegree = SENS_HIGH;
		}
		return vibrationDegree;
	}

}
