/*
 * Turns an HTTP JSON reply into a result. Each parse method requires an HttpResponseMessage and
 * reads its body with Gson. A numeric code of 0 counts as success, and the data element is then
 * stored as one object, a list of SetMachineData or a list of strings. resultCode starts at -1,
 * and the parse methods only ever move it to RESULT_OK. Parse errors are caught, so a bad body
 * leaves the earlier fields as they were.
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

public  class BindDeviceHttpResult extends ServerMessageResult {
	
	/** json对象对应类型 */
	private SetMachineData setMachineData;

	/** json数组对于类型 */
	private List<? extends SetMachineData> setMachineDatasList;

	/** json中data参数为字符串类型 */
	private List<String> generalStringList;
	/** json中的messaage信息 */
	private String message;
	
	private final int RESULT_OK = 0;


	/** 返回码，默认-1 */
	private int resultCode = -1;

	public BindDeviceHttpResult() {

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
	 * Gson deserializes data into the runtime class of a fresh instance of data, so that class
	 * needs a public no-argument constructor. The instance is used only for its class and is then
	 * replaced.
	 */
	public void setData(MPlanetMessage rsp, Class<? extends SetMachineData>  data ) {

		if (rsp == null) {
			return;
		}

		if (!(rsp instanceof HttpResponseMessage)) {
			return;
		}

		HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
		try {
			SetMachineData  setMachineData = data.newInstance();
			Gson gson = new Gson();
			JsonObject jsonObject = null;
			// An empty body parses to null, so the log call below throws and the catch leaves this
			// result unchanged.
			jsonObject = gson.fromJson(getRsp.getResponseContent(),
					JsonObject.class);

			Logger.verbose(jsonObject.toString());

			// toString gives the element's JSON text, so {"code":0} matches but {"code":"0"}
			// yields a quoted "0" and does not.
			if (jsonObject.has("code")
					&& jsonObject.get("code").toString().equals("0")) {

				// Success is recorded even without a data element, in which case setMachineData
				// keeps its earlier value.
				setResultCode(getRESULT_OK());
				if (jsonObject.has("data")) {
					setMachineData = gson.fromJson(
							jsonObject.get("data"),
							setMachineData.getClass());

					setSetMachineData(setMachineData);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * type must describe a list of SetMachineData subtypes. The list argument is only reassigned
	 * locally, so callers read the result through getSetMachineDatasList and not from the list
	 * they passed in.
	 */
	public void setDataList(MPlanetMessage rsp, Type type , List<? extends SetMachineData> list) {

		if (rsp == null) {
			return;
		}

		if (!(rsp instanceof HttpResponseMessage)) {
			return;
		}

		HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
		try {
			Gson gson = new Gson();
			JsonObject jsonObject = null;
			jsonObject = gson.fromJson(getRsp.getResponseContent(),
					JsonObject.class);

			if (jsonObject.has("code")
					&& jsonObject.get("code").toString().equals("0")) {

				setResultCode(getRESULT_OK());
				if (jsonObject.has("data")) {
					list = gson.fromJson(
							jsonObject.get("data"), type);
					setSetMachineDatasList(list);

				}
			} else {
				if (jsonObject.has("message")) {
					if (jsonObject.get("message").toString()!=null) {
						// Every double-quote character is removed from the JSON text, so a string
						// message "failed" is stored as failed.
						setMessage(jsonObject.get("message").toString().replace("\"", ""));
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 针对Json字符串则考虑到有些只有 “message” 标签的结果json信息进行了处理 */			
	public  void setStringDataList(MPlanetMessage rsp, Type type , List<String> list){
		if (rsp == null) {
			return;
		}

		if (!(rsp instanceof HttpResponseMessage)) {
			return;
		}

		HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
		try {
			Gson gson = new Gson();
			JsonObject jsonObject = null;
			jsonObject = gson.fromJson(getRsp.getResponseContent(),
					JsonObject.class);

			if (jsonObject.has("code")
					&& jsonObject.get("code").toString().equals("0")) {

				setResultCode(getRESULT_OK());
				if (jsonObject.has("data")) {
					list = gson.fromJson(
							jsonObject.get("data"), type);
					setGeneralStringList(list);

				}
			} else {
				if (jsonObject.has("message")) {
					if (jsonObject.get("message").toString()!=null) {
						setMessage(jsonObject.get("message").toString().replace("\"", ""));
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/** 仅解析返回的json，不保存任何结果 */
	public  void setDataList(MPlanetMessage rsp ,  Class<? extends GeneralRailHttpData>  data ) {

		if (rsp == null) {
			return;
		}

		if (!(rsp instanceof HttpResponseMessage)) {
			return;
		}

		HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
		try {
			Gson gson = new Gson();
			JsonObject jsonObject = null;
			jsonObject = gson.fromJson(getRsp.getResponseContent(),
					JsonObject.class);

			if (jsonObject.has("code")
					&& jsonObject.get("code").toString().equals("0")) {

				jsonObject.has("data");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/** code为0且message含有"success"字符串资源时，返回码设为成功 */
	public  void setResultCode(MPlanetMessage rsp) {

		if (rsp == null ){
			return;
		}

		if (!(rsp instanceof HttpResponseMessage)) {
			return;
		}

		HttpResponseMessage getRsp = (HttpResponseMessage) rsp;

		try {
			Gson gson = new Gson();
			JsonObject jsonObject = null;
			jsonObject = gson.fromJson(getRsp.getResponseContent(),
					JsonObject.class);

			if (jsonObject.has("code")
					&& jsonObject.get("code").toString().equals("0")) {

				// If no such resource exists, getIdentifier returns 0 and getString throws; the
				// empty catch then leaves resultCode at its previous value.
				if (jsonObject.has("message") && jsonObject.get("message").toString().contains(SDKInitializer.getContext().getResources().getString(SDKInitializer.getContext().getResources().getIdentifier("success", "string", SDKInitializer.getContext().getPackageName())))) {
					setResultCode(getRESULT_OK());
				}
			}

		} catch (Exception e) {

		}

	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
}
