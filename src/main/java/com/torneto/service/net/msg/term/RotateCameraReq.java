/*
 * Camera rotation request with a mode byte, x and y coordinates held as longs, and a speed byte.
 * DefinitionOrder ranks them mode, x, y, speed. The accessors below are listed in a different
 * order.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;

public class RotateCameraReq extends P2PRequestMessage {
    public static final byte MODE_AXIS = 0;
    public static final byte MODE_RETURN = 1;

    public static final byte SPEED_LOW = 0;
    public static final byte SPEED_MIDDLE = 2;
    public static final byte SPEED_HIGH = 3;

    @DefinitionOrder(order = 1)
    private byte mode;

    @DefinitionOrder(order = 2)
    private long x;

    @DefinitionOrder(order = 3)
    private long y;

    @DefinitionOrder(order = 4)
    private byte speed;

    public long getX() {
        return x;
    }

    public void setX(long x) {
        this.x = x;
    }

    public long getY() {
        return y;
    }

    public void setY(long y) {
        this.y = y;
    }

    public byte getSpeed() {
        return speed;
    }

    public void setSpeed(byte speed) {
        this.speed = speed;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }
}
