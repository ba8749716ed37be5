/*
 * Queries the selected terminal for its settings and copies them into a GetTermParamResult. Most
 * fields of the QueryParamRsp are copied directly, and flag bytes become booleans by comparison
 * with 1. Storage share, vibration sensitivity and terminal model are converted, and the vibration
 * value also depends on the terminal's feature level from the feature manager. Any reply other
 * than QueryParamRsp, null included, only marks the query as failed.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.ModifyVibrationSensReq;
import com.torneto.service.net.msg.term.QueryParamReq;
import com.torneto.service.net.msg.term.QueryParamRsp;
import com.torneto.service.net.msg.term.TermModel;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.compatibility.Feature;
import com.torneto.service.service.result.GetTermParamResult;
import com.torneto.service.util.Logger;

public class GetTermParamAction extends ServiceAction {

	public GetTermParamAction() {
	}

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		GetTermParamResult result = new GetTermParamResult();
		
		// 向终端发送请求
		MPlanetMessage rsp = service.sendReqToTerminal(new QueryParamReq());
		if (rsp instanceof QueryParamRsp) {
			QueryParamRsp queryRsp = (QueryParamRsp) rsp;

			result.setQuerySucceed(true);
			result.setResult((byte) 0);
			result.setDuration(queryRsp.getDuration());
			result.setRecordResolution(queryRsp.getRecordResolution());
			result.setTermName(queryRsp.getSsid());
			// Stores the share left over from event storage, e.g. an event share of 30 gives 70.
			result.setRecordStoragePercent((byte) (100 - queryRsp
					.getEventStoragePercent()));
			result.setTimeBeforeSleep(queryRsp.getTimeBeforeSleep());
			
			// 录音开关
			result.setRecAudio(queryRsp.getRecAudio());            
            // Values other than 1 or 0 leave the open flag at the result's default.
            if (queryRsp.getRecAudio() == 1) {
                result.setRecAudioOpen(true);
            } else if (queryRsp.getRecAudio() == 0) {
                result.setRecAudioOpen(false);
            }

			result.setSdTotalSize(queryRsp.getSdTotalSize());
			result.setSdAvailableSize(queryRsp.getSdAvailableSize());
			result.setVoiceBroadcast(queryRsp.getVoiceBroadcast() == 1);
			result.setRemoteSnapSync(queryRsp.getRemoteSnapSync() == 1);
			result.setHasInitialized(queryRsp.getHasInitialized() == 1);
			result.setRemoteConnectPrompt(queryRsp.getRemoteConnectPrompt() == 1);
			
			int vibSensValue = queryRsp.getVibrationSensitivity();
			Feature termFeature = service.getFeatureManager().getTermFeature();
			byte vibSens = (byte) vibSensValue;
			
			// 判断是否是新的版本
			if (termFeature.getModifyVibrationSens() >= 2 && vibSensValue >= 3) {
				vibSens = (byte) (vibSensValue - 3);
			}
			// 简单档位转换为详细档位
			if (vibSens < 3){
				result.setVibrationSensitivity(ModifyVibrationSensReq.simpleToDetail(vibSens));
			}else {
				result.setVibrationSensitivity(vibSens);
			}
			
			result.setWaterMark(queryRsp.getWaterMark() == 1);  // 设置水印, 值为开或关
			
			result.setEquiptNightVision(queryRsp.getNightVision() == 1); //是否设置夜视
			
			result.setNightVisonStatus(queryRsp.getNightVisionStatus());                      //夜视状态
			
			result.setOnOffPrompt(queryRsp.getOnOffPrompt() == 1); 
			
			result.setVibrationMessageType(queryRsp.getVibrationMessageType());      
			
			// Only 0 means the vehicle model; any other value is treated as the home model.
			result.setTermModel(queryRsp.getTermModel()==0?TermModel.VEHICEL_MODEL:TermModel.HOME_MODEL);                  
			
			result.setWifiName(queryRsp.getWifiName());  
			
			result.setWifiPassword(queryRsp.getWifiPassword());  
			
			result.setTransformStatus(queryRsp.getTransformStatus()); 
			
			result.setApnSet(queryRsp.getApnSet());
			
		} else {
			result.setQuerySucceed(false);
		}

		Logger.log("Query term param, result:%s", result);
		return result;
	}

}
