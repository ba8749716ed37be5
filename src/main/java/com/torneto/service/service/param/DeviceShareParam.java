/*
 * Fills a DeviceShareReq created in the constructor with a share type byte, a device serial and an
 * account. Each setter writes directly into the current request. setReq swaps that request, and
 * later setters then target the new one.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.DeviceShareReq;
import com.torneto.service.service.ServiceParam;

public class DeviceShareParam extends ServiceParam {
    public DeviceShareParam(){
        req = new DeviceShareReq();
    }
    public DeviceShareReq getReq() {
        return req;
    }

    public void setReq(DeviceShareReq req) {
        this.req = req;
    }

    DeviceShareReq req;

    public void setType(byte type) {
        req.setType(type);
    }

    public void setSn(String sn) {
        req.setSn(sn);
    }
    public void setAccount(String account) {
        req.setAccount(account);
    }

}
