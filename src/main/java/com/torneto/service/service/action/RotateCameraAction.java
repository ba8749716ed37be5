/*
 * Sends a camera rotation request to the terminal while allowing only one rotation to be
 * outstanding across all instances. This uses a static flag guarded by a static lock. A call that
 * finds a rotation already running returns an empty result at once instead of waiting.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.net.msg.term.RotateCameraRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.RotateCameraParam;
import com.torneto.service.service.result.RotateCameraResult;

/**
 * 转动摄像头处理函数
 */
public class RotateCameraAction extends ServiceAction {

	/**
	 * Lock and flag are static, so every RotateCameraAction shares them; true means no rotation
	 * request is in flight.
	 */
	private static Object sync = new Object();
	private static boolean canRotate = true;
	
	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();

		RotateCameraParam param = (RotateCameraParam) getServiceParam();

		RotateCameraResult result = new RotateCameraResult();
		
		// 同一时间只允许一个转动请求
		synchronized( sync) {
			// The flag is tested and cleared in one synchronized block, so two callers cannot both
			// see true.
			if (canRotate == false) {
				return result;
			}else {
				canRotate = false;
			}
		}
		
		// The request is sent outside the lock so others are not blocked for the round trip; they
		// see the flag false and return immediately.
		MPlanetMessage rsp = service.sendReqToTerminal(param.getRotateCamReq());
		
		// The flag is restored whatever reply arrives, including null.
		synchronized( sync) {
			canRotate = true;
		}
		
		// The specific rotation reply is preferred over the general terminal reply; the two
		// branches exclude each other.
		if(rsp instanceof RotateCameraRsp){
			RotateCameraRsp rotateCamRsp = (RotateCameraRsp)rsp;
			result.setRotateCamRsp(rotateCamRsp);
		}else if(rsp instanceof P2PTermGenRsp){
			result.setTermGenRsp((P2PTermGenRsp)rsp);
		}

		return result;
	}

}
