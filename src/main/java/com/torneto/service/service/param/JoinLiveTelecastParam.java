/*
 * Bundles a join-live-telecast request with the surface holder used for display; the surface
 * holder is kept beside the request rather than inside it.
 */
package com.torneto.service.service.param;

import android.view.SurfaceHolder;

import com.torneto.service.net.msg.server.JoinLiveTelecastReq;
import com.torneto.service.service.ServiceParam;

public class JoinLiveTelecastParam extends ServiceParam {
	
	private JoinLiveTelecastReq joinLiveTelecastReq = new JoinLiveTelecastReq();
	private SurfaceHolder surfaceHolder = null;
	
	public JoinLiveTelecastReq getJoinLiveTelecastReq(){
		return joinLiveTelecastReq;
	}
	
	/**
	 * The user name is stored in the request's phone field, so getUserName reads back the same
	 * value.
	 */
	public void setUserName(String userName){
		joinLiveTelecastReq.setPhone(userName);
	}
	
	public String getUserName(){
		return joinLiveTelecastReq.getPhone();
	}

	
	
	public void setSurfaceHolder(SurfaceHolder surfaceHolder){
		this.surfaceHolder = surfaceHolder;
	}
	
	public SurfaceHolder getSurfaceHolder(){
		return surfaceHolder;
	}
}
