package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * 获取终端定位的响应
 */
public class GetPositionRsp extends P2PResponseMessage {

	// 0x00：定位成功  其他：定位失败
	@DefinitionOrder(order = 1)
	private byte result;

	// 纬度，单位百万分之一度
	@DefinitionOrder(order = 2)
	private int latitude;

	// 经度，单位百万分之一度
	@DefinitionOrder(order = 3)
	private int longitude;

	// 海拔
	@DefinitionOrder(order = 4)
	private int altitude;

	// 速度（GetPositionAction乘以36后交给Location）
	@DefinitionOrder(order = 5)
	private int speed;

	// 方向，0~359度
	@DefinitionOrder(order = 6)
	private long direction;

	// 定位时间，格式yyyy-MM-dd HH:mm:ss
	@DefinitionOrder(order = 7)
	@VarStringAnnotation(length = 20)
	private String time;

	public byte getResult() {
		return result;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public int getAltitude() {
		return altitude;
	}

	public int getSpeed() {
		return speed;
	}

	public long getDirection() {
		return direction;
	}

	public String getTime() {
		return time;
	}
}
