/*
 * Carries a server-initiated live telecast start through its handler: the server request, the
 * surface to render on, and a result-notify request whose result byte records the outcome. Fill it
 * from a StartLiveTelecastEvent and attach the surface holder separately before handling.
 */
package com.torneto.service.service.param;

import android.view.SurfaceHolder;

import com.torneto.service.net.msg.server.LiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastReq;
import com.torneto.service.service.ServiceParam;
import com.torneto.service.service.event.StartLiveTelecastEvent;

/**
 * @see StartLiveTelecastEvent
 */
public class HandleStartLiveTelecastParam extends ServiceParam {
	private ServerLiveTelecastReq serverLiveTelecastReq = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Created up front so getResult and setResult work at any time; the result is held only inside
	 * this request.
	 */
	private LiveTelecastResultNotifyReq liveTelecastResultNotifyReq = new LiveTelecastResultNotifyReq();
	
	public byte getResult(){
		return liveTelecastResultNotifyReq.getResult();
	}
	
	public void setResult(byte result){
		liveTelecastResultNotifyReq.setResult(result);
	}
	
	
	public void setSurfaceHolder(SurfaceHolder surfaceHolder){
		this.surfaceHolder = surfaceHolder;
	}
	
	public SurfaceHolder getSurfaceHolder(){
		return surfaceHolder;
	}
	
	public void setServerLiveTelecastReq(ServerLiveTelecastReq serverLiveTelecastReq){
		this.serverLiveTelecastReq = serverLiveTelecastReq;
	}
	
	public ServerLiveTelecastReq getServerLiveTelecastReq(){
		return serverLiveTelecastReq;
	}
	
	public LiveTelecastResultNotifyReq getLiveTelecastResultNotifyReq(){
		return liveTelecastResultNotifyReq;
	}
	
	/*使用StartLiveTelecastEvent构建*/
	public void setStartLiveTelecastEvent(StartLiveTelecastEvent event){
		// Copies only the server request from the event.
		setServerLiveTelecastReq(event.getServerLiveTelecastReq());
	}
}
