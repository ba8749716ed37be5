/*
 * A plain mutable holder for one point: a string value, a long time and two flags about its
 * neighbours. All four are filled by the constructor and can be replaced through the setters, and
 * no method here checks or links them.
 */
package com.rendalin.lingtong.ui.entity;

public class DeviceWorkCoditionPoints {
    private String value;
    private long time;
    private boolean isPreConnect;// 前面的是否一样
    private boolean isNextConnect;// 后面的是否一样

    /**
     * Arguments are stored exactly as given with no validation, so a null value is kept and later
     * returned by getValue.
     */
    public DeviceWorkCoditionPoints(String value,long time,boolean isPreConnect,boolean isNextConnect){
        this.value=value;
        this.time=time;
        this.isPreConnect=isPreConnect;
        this.isNextConnect=isNextConnect;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public boolean isPreConnect() {
        return isPreConnect;
    }
    public void setPreConnect(boolean isPreConnect) {
        this.isPreConnect = isPreConnect;
    }
    public boolean isNextConnect() {
        return isNextConnect;
    }
    public void setNextConnect(boolean isNextConnect) {
        this.isNextConnect = isNextConnect;
    }



}
