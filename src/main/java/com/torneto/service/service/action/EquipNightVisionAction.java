/*
 * Sends the night vision request from EquipNightVisionParam to the terminal through the service
 * and stores a P2PTermGenRsp reply in the result. Any other reply, including null, leaves the
 * result's response unset.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.EquipNightVisionParam;
import com.torneto.service.service.result.EquipNightVisionResult;

public class EquipNightVisionAction extends ServiceAction {
    @Override
    public ServiceResult doAction() {
        Service service = Service.getInstance();
        EquipNightVisionParam param = (EquipNightVisionParam) getServiceParam();
        EquipNightVisionResult result = new EquipNightVisionResult();

        MPlanetMessage rsp = service.sendReqToTerminal(param.getReq());
        if (rsp instanceof P2PTermGenRsp) {
            result.setTermGenRsp((P2PTermGenRsp) rsp);
        }

        return result;
    }
}
