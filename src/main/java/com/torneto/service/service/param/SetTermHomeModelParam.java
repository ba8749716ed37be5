/*
 * Carries a terminal home-mode request. Its only fields settable here are the Wi-Fi name and
 * password, written directly into the request returned by getReq.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.SetTermHomeModelReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetTermHomeModelParam extends ServiceParam {
    private SetTermHomeModelReq req = new SetTermHomeModelReq();

    public SetTermHomeModelReq getReq() {
        return req;
    }

    public void setWifiName(String wifiName) {
        req.setWifiName(wifiName);
    }
    public void setWifiPassword(String wifiPassword) {
        req.setWifiPassword(wifiPassword);
    }
}
