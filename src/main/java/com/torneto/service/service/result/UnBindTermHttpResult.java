/*
 * Parses an HTTP reply of the form {code, message, data} into one UnBindTermData object, a typed
 * list or a string list, each exposed by a getter. Each method accepts only an
 * HttpResponseMessage, parses its content with Gson, and checks for a numeric code of 0 before
 * touching data. State is shared across calls: no field is cleared, and resultCode only moves from
 * -1 to 0. Reflection, parse and conversion failures are caught and printed, and the fields keep
 * their prior values.
 */
package com.torneto.service.service.result;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torneto.service.SDKInitializer;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.service.data.GeneralRailHttpData;
import com.torneto.service.service.data.UnBindTermData;
import com.torneto.service.util.Logger;

import java.lang.reflect.Type;
import java.util.List;

public class UnBindTermHttpResult extends ServerMessageResult {

    /**
     * The value every successful parse copies into resultCode, exposed through getRESULT_OK.
     */
    private final int RESULT_OK = 0;
    /**
     * Stays -1 until a parse sees code 0; none of the parse methods sets it back.
     */
    private int resultCode = -1;

    private List<String> generalStringList;
    private UnBindTermData unBindTermData;
    private String message;
    /**
     * Filled from the Gson Type passed to setDataList, which alone decides the element class.
     */
    private List<? extends UnBindTermData> unBindTermDataList;

    public UnBindTermData getUnBindTermData() {
        return unBindTermData;
    }

    public void setUnBindTermData(UnBindTermData unBindTermData) {
        this.unBindTermData = unBindTermData;
    }

    public List<? extends UnBindTermData> getUnBindTermDatalist() {
        return unBindTermDataList;
    }

    public void setUnBindTermDataList(
            List<? extends UnBindTermData> unBindTermDataList) {
        this.unBindTermDataList = unBindTermDataList;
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

    public void setResultCode(int result) {
        this.resultCode = result;
    }

    public void setData(MPlanetMessage rsp, Class<? extends UnBindTermData> data) {
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            HttpResponseMessage message = (HttpResponseMessage) rsp;
            try {
                // Built only to supply a runtime class for Gson. The class needs an accessible
                // no-argument constructor, or newInstance throws and the catch skips the rest.
                UnBindTermData unBindTermData = data.newInstance();
                Gson gson = new Gson();
                // Null content makes fromJson return null and the has call throw; content that is
                // not a JSON object throws here. The catch then leaves every field unchanged.
                JsonObject jsonObject = gson.fromJson(
                        message.getResponseContent(), JsonObject.class);

                Logger.verbose(jsonObject.toString());
                // Compares the JSON text of code: {"code":0} gives "0" and succeeds, while
                // {"code":"0"} gives a quoted "0" and fails.
                if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                    // Set before data is converted, so a conversion error still leaves resultCode
                    // at 0 with unBindTermData unchanged, as does a success reply that has no
                    // data.
                    setResultCode(getRESULT_OK());
                    if (jsonObject.has("data")) {
                        unBindTermData = gson.fromJson(jsonObject.get("data"),
                                unBindTermData.getClass());
                        setUnBindTermData(unBindTermData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list argument is only reassigned locally; getUnBindTermDatalist returns the parsed
     * result, and type decides its elements.
     */
    public void setDataList(MPlanetMessage rsp, Type type, List<? extends UnBindTermData> list) {
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            HttpResponseMessage message = (HttpResponseMessage) rsp;
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(
                        message.getResponseContent(), JsonObject.class);

                if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                    setResultCode(getRESULT_OK());
                    if (jsonObject.has("data")) {
                        list = gson.fromJson(jsonObject.get("data"),
                                type);
                        setUnBindTermDataList(list);

                    }
                } else if (jsonObject.has("message") && jsonObject.get("message").toString() != null) {
                    // The quotes that toString keeps are stripped: {"code":3,"message":"not
                    // bound"} stores not bound. Only non-zero codes reach this branch, and a JSON
                    // null message becomes the text null.
                    setMessage(jsonObject.get("message").toString().replace("\"", ""));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same flow as the typed setDataList, storing into generalStringList, so type is expected to
     * describe a list of strings.
     */
    public void setStringDataList(MPlanetMessage rsp, Type type, List<String> list) {
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            HttpResponseMessage message = (HttpResponseMessage) rsp;
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(
                        message.getResponseContent(), JsonObject.class);

                if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0")) {
                    setResultCode(getRESULT_OK());
                    if (jsonObject.has("data")) {
                        list = gson.fromJson(jsonObject.get("data"),
                                type);
                        setGeneralStringList(list);

                    }
                } else if (jsonObject.has("message") && jsonObject.get("message").toString() != null) {
                    setMessage(jsonObject.get("message").toString().replace("\"", ""));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setDataList(MPlanetMessage rsp, Class<? extends GeneralRailHttpData> data) {
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            HttpResponseMessage message = (HttpResponseMessage) rsp;
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(
                        message.getResponseContent(), JsonObject.class);

                if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0") && jsonObject.has("data")) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Success also needs "message" to contain the app's string resource named "success". If that
     * resource is absent, getString throws, the exception is printed, and the code stays -1.
     */
    public void setResultCode(MPlanetMessage rsp) {
        if (rsp != null && rsp instanceof HttpResponseMessage) {
            HttpResponseMessage message = (HttpResponseMessage) rsp;
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(
                        message.getResponseContent(), JsonObject.class);

                // The message is checked in its quoted JSON form, so contains matches despite the
                // quotes or extra text; data is ignored on this path.
                if (jsonObject.has("code") && jsonObject.get("code").toString().equals("0") && jsonObject.has("message")
                        && jsonObject.get("message").toString().contains(SDKInitializer.getContext().getResources().getString(SDKInitializer.getContext().getResources()
                        .getIdentifier("success", "string", SDKInitializer.getContext().getPackageName())))) {

                    setResultCode(getRESULT_OK());
                }
            } catch (Exception e) {
                e.printStackTrace();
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
