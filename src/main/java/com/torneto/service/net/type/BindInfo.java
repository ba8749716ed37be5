/*
 * Holds one user-to-device binding record: the first group of fields carries DefinitionOrder,
 * VarStringAnnotation or NewFieldAnnotation markers, while the rest are plain properties read and
 * written through getters and setters. Identity rests on userName and uid alone, which equals and
 * hashCode both use, so records that differ in any other field still count as the same entry in
 * lists and hash sets. Some string getters turn null into an empty string while others return the
 * raw value, so callers must check which kind they use. getTermName picks a display name from
 * idName or wifiName.
 */
package com.torneto.service.net.type;

import android.text.TextUtils;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.NewFieldAnnotation;
import com.torneto.service.net.util.VarStringAnnotation;

import java.util.Locale;

/**
 * 用户和物联信息绑定信息
 */
public class BindInfo {

    ///////////////////////////////////////////////////////////////////////////
    // 字段
    ///////////////////////////////////////////////////////////////////////////
    @DefinitionOrder(order = 1)
    @VarStringAnnotation(length = 21)
    private String userName;
    /**
     * wifiName is marked with length 33, while userName above and uid below are marked with 21.
     */
    @DefinitionOrder(order = 2)
    @VarStringAnnotation(length = 33)
    private String wifiName;
    @DefinitionOrder(order = 3)
    @VarStringAnnotation(length = 21)
    private String uid;

    /**
     * workState is a single byte with DefinitionOrder 4 and no string marker; it defaults to 0 and
     * toString prints it in decimal.
     */
    @DefinitionOrder(order = 4)
    private byte workState;
    /**
     * idName carries only NewFieldAnnotation and no DefinitionOrder, while termType below carries
     * both with order 6; getTermName prefers idName over wifiName whenever idName is non-empty.
     */
    @NewFieldAnnotation
    private String idName;

    @DefinitionOrder(order = 6)
    @NewFieldAnnotation
    private byte termType;

    /**
     * imsi and every field below have no annotations; they take no part in equals, hashCode or
     * toString.
     */
    private String imsi;

    /**
     * Latitude and longitude start at -1 rather than 0, so a record whose position was never set
     * reads -1 from both getters.
     */
    private long latitude = -1;
    private long longitude = -1;

    private String warning;
    private String work_hour;
    private String fuel;

    private String state;

    private String motorcade_id;
    private String motorcade_name;

    private String rail_id;
    private String devices_id;
    private String sn;//采集器编号

    private String car_id;
    private String machine_state;

    private String module;    // 设备模块 1、Wilink4	2、ESP8266
    private String serial;    // 设备序列号
    // 铁路绑定信息
    private String mc_type1;

    private String mc_type2;

    private String mc_type3;

    private String mc_module;
    private String owner;
    private String live_type;
    private String video;

    // 运行时间管理
    private String worked_hour;
    private String work_hour_total;

    // 报警方案是否应用到物联标识:0 关闭 1开启
    private String warning_sw;

    public String getWorked_hour() {
        return worked_hour;
    }

    public void setWorked_hour(String worked_hour) {
        this.worked_hour = worked_hour;
    }

    public String getWork_hour_total() {
        return work_hour_total;
    }

    public void setWork_hour_total(String work_hour_total) {
        this.work_hour_total = work_hour_total;
    }

    public String getWarning_sw() {
        return warning_sw;
    }

    public void setWarning_sw(String warning_sw) {
        this.warning_sw = warning_sw;
    }

    ///////////////////////////////////////////////////////////////////////////
    // get/set
    ///////////////////////////////////////////////////////////////////////////

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMotorcade_id() {
        return motorcade_id;
    }

    public void setMotorcade_id(String motorcade_id) {
        this.motorcade_id = motorcade_id;
    }

    public String getMotorcade_name() {
        return motorcade_name;
    }

    public void setMotorcade_name(String motorcade_name) {
        this.motorcade_name = motorcade_name;
    }

    public String getRail_id() {
        return rail_id;
    }

    public void setRail_id(String rail_id) {
        this.rail_id = rail_id;
    }

    public String getDevices_id() {
        return devices_id;
    }

    public void setDevices_id(String devices_id) {
        this.devices_id = devices_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMachine_state() {
        return machine_state;
    }

    public void setMachine_state(String machine_state) {
        this.machine_state = machine_state;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public byte getWorkState() {
        return workState;
    }

    public void setWorkState(byte workState) {
        this.workState = workState;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public byte getTermType() {
        return termType;
    }

    public void setTermType(byte termType) {
        this.termType = termType;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public long getLatitude() {
        return latitude;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public long getLongitude() {
        return longitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public String getWork_hour() {
        return work_hour;
    }

    public void setWork_hour(String work_hour) {
        this.work_hour = work_hour;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    /**
     * Returns an empty string instead of null; serial, the mc_type fields, mc_module and video
     * follow the same rule, while the getters above return null when unset.
     */
    public String getModule() {
        return module == null ? "" : module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getSerial() {
        return serial == null ? "" : serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getMc_type1() {
        return mc_type1 == null ? "" : mc_type1;
    }

    public void setMc_type1(String mc_type1) {
        this.mc_type1 = mc_type1;
    }

    public String getMc_type2() {
        return mc_type2 == null ? "" : mc_type2;
    }

    public void setMc_type2(String mc_type2) {
        this.mc_type2 = mc_type2;
    }

    public String getMc_type3() {
        return mc_type3 == null ? "" : mc_type3;
    }

    public void setMc_type3(String mc_type3) {
        this.mc_type3 = mc_type3;
    }

    public String getMc_module() {
        return mc_module == null ? "" : mc_module;
    }

    public void setMc_module(String mc_module) {
        this.mc_module = mc_module;
    }

    /**
     * getOwner and getLive_type return the raw value, which may be null, unlike the neighbouring
     * mc_ and video getters.
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Uses idName when it is neither null nor empty, otherwise wifiName: with idName "" and
     * wifiName "cam1" it returns "cam1"; if both are unset it returns null.
     */
    public String getTermName() {
        return TextUtils.isEmpty(idName) ? wifiName : idName;
    }

    public String getLive_type() {
        return live_type;
    }

    public void setLive_type(String live_type) {
        this.live_type = live_type;
    }

    public String getVideo() {
        return video == null ? "" : video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Only userName and uid are compared, through TextUtils.equals, which treats two nulls as
     * equal; a null or non-BindInfo argument yields false because instanceof fails on it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BindInfo) {
            BindInfo another = (BindInfo) o;
            return TextUtils.equals(getUserName(), another.getUserName())
                    && TextUtils.equals(getUid(), another.getUid());
        }

        return false;
    }

    /**
     * Mixes the same two fields as equals, with null counted as 0, so equal records hash alike:
     * userName null and uid "a" give 31 * 0 + 97 = 97.
     */
    @Override
    public int hashCode() {
        int result = userName == null ? 0 : userName.hashCode();
        return 31 * result + (uid == null ? 0 : uid.hashCode());
    }

    /**
     * Prints five of the fields, formatted with the device's default locale; workState is a byte
     * shown with %d and unset strings print as null.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "(userName:%s, wifiName:%s, uid:%s, workState:%d, idName:%s)",
                userName, wifiName, uid, workState, idName);
    }
}
