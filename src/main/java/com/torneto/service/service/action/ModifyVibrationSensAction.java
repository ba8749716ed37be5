/*
 * Builds a vibration-sensitivity request for the terminal and picks its encoding from the
 * terminal's reported feature level. It sends the request through the shared Service singleton and
 * wraps any general terminal reply in the result.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.ModifyVibrationSensReq;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.compatibility.Feature;
import com.torneto.service.service.param.ModifyVibrationSensParam;
import com.torneto.service.service.result.ModifyVibrationSensResult;

/**
 * 修改震动灵敏度的处理函数
 */
public class ModifyVibrationSensAction extends ServiceAction{

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		
		ModifyVibrationSensParam param = (ModifyVibrationSensParam) getServiceParam();
		int sensitivity = param.getSensitivity();

		// 旧版终端只支持简化的灵敏度等级
		ModifyVibrationSensReq req = new ModifyVibrationSensReq();
		Feature feature = service.getFeatureManager().getTermFeature();
		// Feature levels below 2 get the value from detailToSimple. Higher levels get the raw
		// sensitivity shifted up by 3, so a sensitivity of 2 is sent as byte 5.
		if (feature.getModifyVibrationSens() < 2) {
			req.setSensitivity(ModifyVibrationSensReq.detailToSimple(sensitivity));
		} else {
			req.setSensitivity((byte) (sensitivity + 3));
		}
		
		ModifyVibrationSensResult result = new ModifyVibrationSensResult();
		MPlanetMessage rsp = service.sendReqToTerminal(req);
		// A null or differently typed reply fails instanceof, so the result is returned with no
		// response set.
		if(rsp instanceof P2PTermGenRsp){
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}
		return result;
	}

}
