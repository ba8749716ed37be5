/*
 * Parses the JSON body of an HttpResponseMessage, an object with code, data and message members,
 * into this result. Each parse method builds a JsonObject from getResponseContent and treats a
 * code whose JSON text is exactly 0 as success. On success it sets resultCode to RESULT_OK and
 * stores the deserialized data in the matching field. Otherwise resultCode keeps its earlier
 * value, which starts at -1. Exceptions are printed and swallowed, so callers compare
 * getResultCode with getRESULT_OK instead of catching errors. A null or non-HTTP message leaves
 * every field unchanged.
 */
package com.torneto.service.service.result;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.SDKInitializer;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.GeneralRailHttpData;
import com.torneto.service.service.data.SetMachineData;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.List;

/**
 * http短连接返回结果
 */
public class MaintainHttpResult extends ServerMessageResult{
	private String message;
	private SetMachineData setMachineData;
	private List<? extends SetMachineData> setMachineDatasList;
	private List<String> generalStringList;
	private final int RESULT_OK = 0;
	/**
	 * Starts at -1, so a result counts as failed until a parse method sees code 0; nothing here
	 * resets it.
	 */
	private int resultCode = -1;
	private int httpError = -2;

	public int getHttpError() {
		return httpError;
	}

	public void setHttpError(int httpError) {
		this.httpError = httpError;
	}

	public SetMachineData getSetMachineData() {
		return setMachineData;
	}

	public void setSetMachineData(SetMachineData setMachineData) {
		this.setMachineData = setMachineData;
	}

	public List<? extends SetMachineData> getSetMachineDatasList() {
		return setMachineDatasList;
	}

	public void setSetMachineDatasList(
			List<? extends SetMachineData> setMachineDatasList) {
		this.setMachineDatasList = setMachineDatasList;
	}

	public List<String> getGeneralStringList() {
		return generalStringList;
	}

	public void setGeneralStringList(List<String> generalStringList) {
		this.generalStringList = generalStringList;
	}

	public int getRESULT_OK() {
		return RESULT_OK;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * clazz needs an accessible no-arg constructor. The instance is built only to read its runtime
	 * class, and a failing newInstance skips the whole parse.
	 */
	public void setData(MPlanetMessage msg,Class<? extends SetMachineData> clazz){
		if(msg != null){
			if(msg instanceof HttpResponseMessage){
				HttpResponseMessage rsp = (HttpResponseMessage) msg;
				try {
					SetMachineData  object = (SetMachineData) clazz.newInstance();
					Gson gson = new Gson();
					JsonObject objJson = gson.fromJson(rsp.getResponseContent(),
							JsonObject.class);
					Logger.verbose(objJson.toString());
					// JsonElement.toString yields JSON text, so only a numeric 0 matches; a code
					// sent as the string "0" keeps its quotes and counts as failure.
					if(objJson.has("code") && objJson.get("code").toString().equals("0")){
						setResultCode(getRESULT_OK());
						if(objJson.has("data")){
							SetMachineData machineData = gson.fromJson(objJson.get("data"),object.getClass());
							setSetMachineData(machineData);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes a Type, such as a Gson TypeToken for a List of a SetMachineData subtype, because
	 * erasure hides the element type. On a non-zero code it copies message instead.
	 */
	public void setDataList(MPlanetMessage msg, Type type, List<? extends SetMachineData> data){
		if(msg != null){
			if(msg instanceof HttpResponseMessage){
				HttpResponseMessage rsp = (HttpResponseMessage) msg;
				try {
					Gson gson = new Gson();
					JsonObject objJson = gson.fromJson(rsp.getResponseContent(),
							JsonObject.class);
					if(objJson.has("code") && objJson.get("code").toString().equals("0")){
						setResultCode(getRESULT_OK());
						if(objJson.has("data")){
							setSetMachineDatasList(gson.fromJson(objJson.get("data"), type));
						}
					}else{
						if(objJson.has("message") && objJson.get("message").toString() != null){
							// toString of a JSON string keeps its quotes, so every double quote is
							// stripped: "bad token" becomes bad token.
							setMessage(objJson.get("message").toString().replace("\"", ""));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same flow as setDataList above, but the data array goes to generalStringList, so type should
	 * describe a List of String.
	 */
	public void setStringDataList(MPlanetMessage msg, Type type, List<String> data){
		if(msg != null){
			if(msg instanceof HttpResponseMessage){
				HttpResponseMessage rsp = (HttpResponseMessage) msg;
				try {
					Gson gson = new Gson();
					JsonObject objJson = gson.fromJson(rsp.getResponseContent(),
							JsonObject.class);
					if(objJson.has("code") && objJson.get("code").toString().equals("0")){
						setResultCode(getRESULT_OK());
						if(objJson.has("data")){
							setGeneralStringList(gson.fromJson(objJson.get("data"), type));
						}
					}else{
						if(objJson.has("message") && objJson.get("message").toString() != null){
							setMessage(objJson.get("message").toString().replace("\"", ""));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setDataList(MPlanetMessage msg,Class<? extends GeneralRailHttpData> clazz){
		if(msg != null){
			if(msg instanceof HttpResponseMessage){
				HttpResponseMessage rsp = (HttpResponseMessage) msg;
				try {
					Gson gson = new Gson();
					JsonObject objJson = gson.fromJson(rsp.getResponseContent(),
							JsonObject.class);
					if(objJson.has("code") && objJson.get("code").toString().equals("0")){
						if(objJson.has("data")){

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setResultCode(MPlanetMessage msg){
		if(msg != null){
			if(msg instanceof HttpResponseMessage){
				HttpResponseMessage rsp = (HttpResponseMessage) msg;
				try {
					Gson gson = new Gson();
					JsonObject objJson = gson.fromJson(rsp.getResponseContent(),
							JsonObject.class);
					if(objJson.has("code") && objJson.get("code").toString().equals("0")){
						// Success also needs message to contain the string resource named success,
						// looked up in the SDKInitializer context's package; a missing resource
						// throws, and resultCode stays unchanged.
						if(objJson.has("message") && objJson.get("message").toString().contains(SDKInitializer.getContext().getResources().getString(SDKInitializer.getContext().getResources().getIdentifier("success", "string", SDKInitializer.getContext().getPackageName())))){
							setResultCode(getRESULT_OK());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
