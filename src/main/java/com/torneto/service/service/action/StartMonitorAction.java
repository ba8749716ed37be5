/*
 * Starts live monitoring in three steps, each running only if the previous one succeeded: it
 * queries the terminal's media format, sends a start-monitor request of the caller's type, then
 * starts the local P2P media thread with the audio frame value and resolution from the first
 * reply. The result code shows where it stopped: 1 if the format query failed, 10 for a missing or
 * rejected reply or no P2P client, -2 if the media thread did not start, 0 on success.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.P2PClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.GetMediaFormatReq;
import com.torneto.service.net.msg.term.GetMediaFormatRsp;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.net.msg.term.StartMonitorReq;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.StartMonitorParam;
import com.torneto.service.service.result.StartMonitorResult;
import com.torneto.service.util.Logger;

public class StartMonitorAction extends ServiceAction {

	private final boolean FORCE_AUDIO = false;
	private final boolean FORCE_DUPLEXING_AUDIO = false;

	private static final long HIGH_RESULOTION = 640;
	private static final long LOW_RESULOTION = 320;

	public StartMonitorAction() {

	}

	@Override
	public ServiceResult doAction() {
		Service service = Service.getInstance();
		StartMonitorParam param = (StartMonitorParam) getServiceParam();

		StartMonitorResult result = new StartMonitorResult();

		GetMediaFormatReq getMediaFormatReq = new GetMediaFormatReq();
		// Type 0 with an empty directory is the format query; only its audio frame value and video
		// width are used below.
		getMediaFormatReq.setType((byte) 0);
		getMediaFormatReq.setFileDir("");

		MPlanetMessage rsp = service.sendReqToTerminal(getMediaFormatReq);
		if (rsp instanceof GetMediaFormatRsp) {  // 获取媒体格式响应
			GetMediaFormatRsp getMediaFormatRsp = (GetMediaFormatRsp) rsp;

			byte retCode = getMediaFormatRsp.getResult();

			if (retCode != 0) {  // 获取媒体格式失败
				result.setResult((byte) 1);

			} else {  // 获取媒体格式成功

				int frameRate = (int) getMediaFormatRsp.getAudioFrame();

				// Only a width of exactly 640 selects high resolution, so 320 and any other width,
				// such as 480, are treated as low.
				boolean isHighResolution;
				if (getMediaFormatRsp.getVideoWidth() == LOW_RESULOTION) {
					isHighResolution = false;
				} else if (getMediaFormatRsp.getVideoWidth() == HIGH_RESULOTION) {
					isHighResolution = true;
				} else {
					isHighResolution = false;
				}

				StartMonitorReq startMonitorReq = new StartMonitorReq();
				startMonitorReq.setType(param.getMonitorType());

				rsp = service.sendReqToTerminal(startMonitorReq);

				if (rsp instanceof P2PTermGenRsp) {  // 收到监视请求的响应

					P2PTermGenRsp startMonitorRsp = (P2PTermGenRsp) rsp;

					if (startMonitorRsp.getResult() != 0) {
						result.setResult((byte) 10);

					} else {

						P2PClient p2pClient = service.getP2PClient();
						if (p2pClient == null) {
							result.setResult((byte) 10);
						} else {
							boolean withAudio;
							if (param.getMonitorType() == 1) {  // 双向音频监视
								withAudio = true;
							} else {
								withAudio = false;
							}

							// Recording follows withAudio unless the caller forces audio off, so
							// type 1 with enforceNotPlayAudio set gives withAudio true but
							// audioRecording false.
							boolean audioRecording;
							if (param.isEnforceNotPlayAudio()) {
								audioRecording = false;
							} else {
								audioRecording = withAudio;
							}

							if (!p2pClient.startMediaThread(param.getSurfaceHolder(), frameRate, isHighResolution,
								param.isWithVideo(), audioRecording, withAudio, null,
								param.getAudioStatusProcessor())) {
								result.setResult((byte) (-2));
							} else {
								result.setResult((byte) 0);
							}
						}
					}

				} else { // 未获得响应
					Logger.log("Request start monitor, receive %s", rsp);
					result.setResult((byte) 10);
				}
			}

		} else {  // 未获得响应
			Logger.log("Request media format, receive %s", rsp);
			result.setResult((byte) 10);
		}

		return result;
	}
}
