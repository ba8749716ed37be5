/*
 * HTTP response holding the reply body as one String, set and read through setResponseContent and
 * getResponseContent.
 */
package com.torneto.service.net.msg.server;

public class HttpResponseMessage extends HttpMessage {
	private String responesContent;
	
	public String getResponseContent(){
		return responesContent;
	}
	
	public void setResponseContent(String content){
		responesContent = content;
	}
}
