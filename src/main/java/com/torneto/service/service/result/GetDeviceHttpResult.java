/*
 * Turns a device-query HTTP response into result state. Each parse method takes an MPlanetMessage,
 * goes on only for an HttpResponseMessage and reads its content with Gson as a JsonObject.
 * setData, the Type-based setDataList and setStringDataList treat a top-level "code" of 0 as
 * success, which moves resultCode from its starting -1 to RESULT_OK. setData stores "data" as one
 * object, the other two store it as a list, and only those two list parsers copy "message" when
 * the code is not 0. A parse error is printed and leaves the remaining fields untouched, so
 * callers check getResultCode() before reading the data getters.
 */
package com.torneto.service.service.result;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.SDKInitializer;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.GeneralRailHttpData;
import com.torneto.service.service.data.GetDeviceInfoData;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Http请求的Model层
 */
public class GetDeviceHttpResult extends ServerMessageResult {
    /**
     * Fixed at 0 in the constructor; the parse methods copy this value into resultCode on success.
     */
    private final int RESULT_OK;
    /**
     * Starts at -1, and the parse methods only ever assign RESULT_OK, so after one success a later
     * failed parse on the same instance does not reset it.
     */
    private int resultCode;
    /**
     * Written only by the Type-based list parsers when code is not 0, with the JSON quotes
     * stripped; null otherwise.
     */
    private String message;
    private JsonObject obj;
    /**
     * Null until setData parses a success response that has a "data" member.
     */
    private GetDeviceInfoData getDeviceInfoData;
    private List<String> generalStringList;
    /**
     * Holds whatever list Gson built from the caller's Type in setDataList.
     */
    private List<? extends GetDeviceInfoData> deviceInfoDataList;

    public GetDeviceHttpResult() {
        RESULT_OK = 0;
        resultCode = -1;
    }

    public JsonObject getObj() {
        return obj;
    }

    public void setObj(JsonObject obj) {
        this.obj = obj;
    }

    public GetDeviceInfoData getDeviceInfoData() {
        return getDeviceInfoData;
    }

    public void setDeviceInfoData(GetDeviceInfoData getDeviceInfoData) {
        this.getDeviceInfoData = getDeviceInfoData;
    }

    public List<? extends GetDeviceInfoData> getDeviceInfoDataList() {
        return deviceInfoDataList;
    }

    public void setDeviceInfoDatasList(List<? extends GetDeviceInfoData> deviceInfoDataList) {
        this.deviceInfoDataList = deviceInfoDataList;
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
     * A code of 0 sets RESULT_OK even when "data" is missing, and deviceInfoData then keeps its
     * earlier value; a failure code sets nothing, not even message.
     */
    public void setData(MPlanetMessage rsp, Class<? extends GetDeviceInfoData> clazzT) {
        HttpResponseMessage getRsp = null;
        // A null rsp also fails the instanceof test, so both cases return with no field changed.
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            getRsp = (HttpResponseMessage) rsp;
        } else {
            return;
        }
        try {
            GetDeviceInfoData d = clazzT.newInstance();
            Gson gson = new Gson();
            //获取整个Json响应串
            JsonObject jsonObject = gson.fromJson(getRsp.getResponseContent(), JsonObject.class);
            //进行successData 判断
            if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                // Reached only when code prints as the JSON text 0: a numeric 0 passes, while the
                // string "0" keeps its quotes and fails.
                setResultCode(RESULT_OK);
                // resultCode is already RESULT_OK at this point, so if Gson throws on a bad "data"
                // member the result reads as success while deviceInfoData is unchanged.
                if (jsonObject.has("data")) {
                    // Gson fills an instance of the class clazzT names.
                    final GetDeviceInfoData data = gson.fromJson(jsonObject.get("data"), clazzT);
                    setDeviceInfoData(data);
                }
            }
        } catch (Exception e) {
            // Content that is empty or not a JSON object ends here: Gson either throws or returns
            // null so that has() throws, and only the stack trace records it.
            e.printStackTrace();
        }
    }

    /**
     * Parses "data" with the caller's Type, for example a TypeToken for a List of a
     * GetDeviceInfoData subclass, and stores the resulting list in deviceInfoDataList.
     */
    public void setDataList(MPlanetMessage rsp, Type type, List<? extends GetDeviceInfoData> resultList) {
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
                    //通过Type泛型type进行List
                    resultList = gson.fromJson(jsonObject.get("data"), type);
                    setDeviceInfoDatasList(resultList);
                }
            } else {
                // On a failure code the message is copied: a JSON string offline prints as
                // "\"offline\"" and the replace leaves offline.
                if (jsonObject.has("message") && jsonObject.get("message").toString() != null) {
                    //通过添加替换.replace("\"","")用于消除无用的字符去除用户的message提示
                    setMessage(jsonObject.get("message").toString().replace("\"", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the Type-based setDataList, but the Type should describe a list of strings,
     * such as a TypeToken for List<String>, and the result goes to generalStringList.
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
                    //通过Type泛型type进行List
                    resultList = gson.fromJson(jsonObject.get("data"), type);
                    setGeneralStringList(resultList);
                }
            } else {
                if (jsonObject.has("message") && jsonObject.get("message").toString() != null) {
                    //通过添加替换.replace("\"","")用于消除无用的字符去除用户的message提示
                    setMessage(jsonObject.get("message").toString().replace("\"", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataList(MPlanetMessage rsp, Class<? extends GeneralRailHttpData> clazzT) {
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
     * resultCode becomes 0 only when code is 0 and the message contains the app string resource
     * named "success". That resource is looked up by name in the SDKInitializer context's package.
     * If it is missing, getString throws, and the exception is printed.
     */
    public void setResultCode(MPlanetMessage rsp) {
        // Unlike the parse methods, code 0 alone does not give RESULT_OK here, and no data or
        // message is stored.
        HttpResponseMessage getRsp = null;
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            getRsp = (HttpResponseMessage) rsp;
        } else {
            return;
        }
        try {
            // The message member is tested as JSON text with its surrounding quotes; contains()
            // looks inside them, so the quotes do not stop a match.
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

    public String getMessage() {
        // Null unless a Type-based list parse saw a failure code with a "message" member, or
        // setMessage was called.
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


}
