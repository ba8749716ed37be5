/*
 * Carries one night-vision switch for the device in an EquipNightVisionReq made in the
 * constructor.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.EquipNightVisionReq;
import com.torneto.service.service.ServiceParam;

public class EquipNightVisionParam extends ServiceParam {

    private EquipNightVisionReq req;

    public EquipNightVisionParam() {
        req = new EquipNightVisionReq();
    }

    /**
     * Maps the boolean to the request's flag byte: true gives 1, false gives 0.
     */
    public void setSync(boolean sync) {
        req.setNightVisionFlag(sync ? (byte) 1 : (byte) 0);
    }

    public EquipNightVisionReq getReq() {
        return req;
    }
}
