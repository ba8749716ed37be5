/*
 * Forwards the record-storage percentage request taken from ModifyRecordStoragePercentParam to the
 * terminal and returns a ModifyRecordStoragePercentResult wrapping the terminal's general
 * response.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.ModifyRecordStoragePercentParam;
import com.torneto.service.service.result.ModifyRecordStoragePercentResult;

public class ModifyRecordStorageAction extends ServiceAction
{
	
	@Override
	public ServiceResult doAction()
	{
		Service service = Service.getInstance();
        
        ModifyRecordStoragePercentParam param = (ModifyRecordStoragePercentParam)getServiceParam();
		
		ModifyRecordStoragePercentResult modifyRecordStoragePercentResult = new ModifyRecordStoragePercentResult();
		
		MPlanetMessage rspMessage = service.sendReqToTerminal(param.getReq());

		// The response is attached only when it is a P2PTermGenRsp; null or another type leaves
		// the result untouched.
		if(rspMessage instanceof P2PTermGenRsp)
			modifyRecordStoragePercentResult.setTermGenRsp((P2PTermGenRsp)rspMessage);

		return modifyRecordStoragePercentResult;
	}

	
}
