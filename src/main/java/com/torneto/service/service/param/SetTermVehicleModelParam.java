/*
 * Holds a terminal vehicle-mode request created with the instance; nothing is set here, and getReq
 * returns it to the caller.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.SetTermVehicleModelReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetTermVehicleModelParam  extends ServiceParam {
    private SetTermVehicleModelReq req = new SetTermVehicleModelReq();

    public SetTermVehicleModelReq getReq() {
        return req;
    }
}
