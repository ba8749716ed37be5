/*
 * Wraps a camera rotation request whose x, y, speed and mode are written straight through by the
 * setters; getRotateCamReq returns that same request object.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.RotateCameraReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class RotateCameraParam extends ServiceParam {

    /**
     * Values meant for setMode.
     */
    public static final byte MODE_AXIS = 0;
    public static final byte MODE_RETURN = 1;
    /**
     * Values meant for setSpeed; the constructor picks SPEED_MIDDLE.
     */
    public static final byte SPEED_LOW = 0;
    public static final byte SPEED_MIDDLE = 2;
    public static final byte SPEED_HIGH = 3;

    private RotateCameraReq rotateCamReq;

    public RotateCameraParam() {
        rotateCamReq = new RotateCameraReq();
        // Speed starts at SPEED_MIDDLE, so a caller that only sets x, y and mode still sends a
        // defined speed.
        setSpeed(SPEED_MIDDLE);
    }

    public RotateCameraReq getRotateCamReq() {
        return rotateCamReq;
    }

    public void setX(long x) {
        rotateCamReq.setX(x);
    }

    public void setY(long y) {
        rotateCamReq.setY(y);
    }

    public void setSpeed(byte speed) {
        rotateCamReq.setSpeed(speed);
    }

    public void setMode(byte mode) {
        rotateCamReq.setMode(mode);
    }
}
