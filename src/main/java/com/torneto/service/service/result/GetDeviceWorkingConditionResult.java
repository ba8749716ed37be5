/*
 * Turns a device working-condition HTTP response into result state. The parse methods need an
 * HttpResponseMessage and read its content as a Gson JsonObject; setData, the Type-based
 * setDataList and setStringDataList set resultCode from -1 to RESULT_OK when the top-level "code"
 * is 0. setData stores "data" as one GetDeviceWorkingConditionData, the other two store it as
 * lists, and only those two copy "message" on a failure code. setResultCode(MPlanetMessage)
 * decides success alone and stores no data. Errors are printed, not thrown, so callers read
 * getResultCode() before the data getters.
 */
package com.torneto.service.service.result;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.SDKInitializer;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.GetDeviceWorkingConditionData;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 代表设备工作状态
 */
public class GetDeviceWorkingConditionResult extends ServerMessageResult {
    /**
     * Success value, 0 for every instance; copied into resultCode by the parse methods.
     */
    private final int RESULT_OK;
    /**
     * -1 until a successful parse; the parse methods never set it back, so an instance reused
     * after a success keeps 0.
     */
    private int resultCode;
    /**
     * Null until setData parses a success response with a "data" member.
     */
    private GetDeviceWorkingConditionData generalHttpData;
    /**
     * List built by Gson from the caller's Type in setDataList.
     */
    private List<? extends GetDeviceWorkingConditionData> generalHttpDatasList;
    /**
     * Strings parsed by setStringDataList.
     */
    private List<String> generalStringList;
    /**
     * Failure text with JSON quotes removed; only the Type-based list parsers write it, and only
     * when code is not 0.
     */
    private String message;

    public GetDeviceWorkingConditionResult() {
        RESULT_OK = 0;
        resultCode = -1;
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

    public GetDeviceWorkingConditionData getGeneralHttpData() {
        return generalHttpData;
    }

    public void setGeneralHttpData(GetDeviceWorkingConditionData generalHttpData) {
        this.generalHttpData = generalHttpData;
    }

    public List<? extends GetDeviceWorkingConditionData> getGeneralHttpDatasList() {
        return generalHttpDatasList;
    }

    public void setGeneralHttpDatasList(List<? extends GetDeviceWorkingConditionData> generalHttpDatasList) {
        this.generalHttpDatasList = generalHttpDatasList;
    }

    public List<String> getGeneralStringList() {
        return generalStringList;
    }

    public void setGeneralStringList(List<String> generalStringList) {
        this.generalStringList = generalStringList;
    }

    //***************************************************************************************
    //***************************************************************************************

    /**
     * 进行获取设备详细的 Data 数据
     */
    public void setData(MPlanetMessage rsp, Class<? extends GetDeviceWorkingConditionData> clazzT) {
        // A null rsp or a message of another type returns at once with no field changed.
        HttpResponseMessage getRsp = null;
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            getRsp = (HttpResponseMessage) rsp;
        } else {
            return;
        }
        try {
            // clazzT needs an accessible no-argument constructor; if creating it throws, the catch
            // prints the error before resultCode is set.
            GetDeviceWorkingConditionData d = clazzT.newInstance();
            Gson gson = new Gson();
            //获取整个Json响应串
            JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
            //进行successData 判断
            if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                // Set before "data" is read, so a "data" member Gson cannot parse still leaves the
                // result at RESULT_OK with generalHttpData unchanged.
                setResultCode(RESULT_OK);
                if (jsonObject.has("data")) {
                    // The TypeToken names GetDeviceWorkingConditionData itself, so the parsed
                    // object is of that class whatever subclass clazzT names.
                    Type type1 = new TypeToken<GetDeviceWorkingConditionData>() {
                    }.getType();
                    final GetDeviceWorkingConditionData data = gson.fromJson(jsonObject.get("data"), type1);
                    setGeneralHttpData(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //***************************************************************************************

    public void setDataList(MPlanetMessage rsp, Type type, List<? extends GetDeviceWorkingConditionData> resultList) {
        // Reads "data" with the caller's Type, such as a TypeToken for a List of a
        // GetDeviceWorkingConditionData subclass, into generalHttpDatasList.
        HttpResponseMessage getRsp = null;
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            getRsp = (HttpResponseMessage) rsp;
        } else {
            return;
        }
        try {
            Gson gson = new Gson();
            //获取整个Json响应串
            JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
            //进行successData 判断
            if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                // Reached only when code prints as the JSON text 0: a numeric 0 passes, while the
                // string "0" keeps its quotes and fails.
                setResultCode(RESULT_OK);
                if (jsonObject.has("data")) {
                    resultList = gson.fromJson(jsonObject.get("data"), type);
                    setGeneralHttpDatasList(resultList);
                }
            } else {
                // A message string busy prints as "\"busy\"" and is stored as busy; resultCode
                // stays as it was.
                if (jsonObject.has("message") && jsonObject.get("message").toString() != null) {
                    setMessage(jsonObject.get("message").toString().replace("\"", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the Type-based setDataList, but the Type should describe a list of strings,
     * for example a TypeToken for List<String>, and the result goes to generalStringList.
     */
    public void setStringDataList(MPlanetMessage rsp, Type type, List<String> resultList) {
        HttpResponseMessage getRsp = null;
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            getRsp = (HttpResponseMessage) rsp;
        } else {
            return;
        }
        try {
            Gson gson = new Gson();
            //获取整个Json响应串
            JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
            //进行successData 判断
            if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                setResultCode(RESULT_OK);
                if (jsonObject.has("data")) {
                    resultList = gson.fromJson(jsonObject.get("data"), type);
                    setGeneralStringList(resultList);
                }
            } else {
                if (jsonObject.has("message") && jsonObject.get("message").toString() != null) {
                    setMessage(jsonObject.get("message").toString().replace("\"", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataList(MPlanetMessage rsp, Class<? extends GetDeviceWorkingConditionData> clazzT) {
        HttpResponseMessage getRsp = null;
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            getRsp = (HttpResponseMessage) rsp;
        } else {
            return;
        }
        try {
            Gson gson = new Gson();
            //获取整个Json响应串
            JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
            //进行successData 判断
            if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                if (jsonObject.has("data")) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断HTTP响应是否有效
     * @param rsp
     */
    public void setResultCode(MPlanetMessage rsp) {
        // Unlike the parse methods, this stores no data and no message; only resultCode can
        // change.
        HttpResponseMessage getRsp = null;
        // Success needs both code 0 and a message containing the "success" string resource from
        // the SDKInitializer context. Any failure, including a missing resource, is printed and
        // resultCode stays as it was.
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            getRsp = (HttpResponseMessage) rsp;
        } else {
            return;
        }
        try {
            // Gson returns null for empty content, so the has() call that follows then throws and
            // ends in the catch.
            Gson gson = new Gson();
            //首先获取整个json响应串 (相当于是一个 map)
            JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
            //判断code是否为 0
            if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                //判断当前json串中是否有message这个字段
                if (jsonObject.has("message") &&
                        //同时这个字段的内容 中包含有 success
                        jsonObject.get("message").toString().
                                contains(SDKInitializer.getContext().getResources().getString(
                                        SDKInitializer.getContext().getResources().
                                                getIdentifier("success", "string", SDKInitializer.getContext().
                                                        getPackageName()))))
                    setResultCode(RESULT_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //***************************************************************************************
    //***************************************************************************************
    public String getMessage() {
        // Null unless a Type-based list parse saw a failure code with a "message" member, or
        // setMessage was called.
        return message;
    }
    //***************************************************************************************

    public void setMessage(String message) {
        this.message = message;
    }
    //***************************************************************************************
}
