/*
 * Holds one RTMP heartbeat request created with the instance; setDeviceName writes into it and
 * getReq returns it for sending.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.RtmpHeartBeatReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class RtmpHeartBeatParam extends ServiceParam {
    private RtmpHeartBeatReq req = new RtmpHeartBeatReq();

    public RtmpHeartBeatReq getReq() {
        return req;
    }
    public void setDeviceName(String deviceName) {
        req.setDeviceName(deviceName);
    }
}
