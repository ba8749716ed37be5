/*
 * Holds one start-RTMP request created with the instance; setDeviceName writes into it and getReq
 * returns it.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.StartRtmpReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class StartRtmpParam extends ServiceParam {
    private StartRtmpReq req = new StartRtmpReq();

    public StartRtmpReq getReq() {
        return req;
    }
    public void setDeviceName(String deviceName) {
        req.setDeviceName(deviceName);
    }
}
