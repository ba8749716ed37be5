/*
 * Holds a binding record in a flat form with no annotations, keyed by sn and uid instead of
 * userName. equals and hashCode both read sn and uid through their getters, which map null to an
 * empty string, so a null value and an empty one are treated as the same. Most string getters
 * apply that mapping, but the id, motorcade, rail, device, machine_state, live_type, running-time
 * and warning_sw getters return raw values. toString reads the fields directly and so can print
 * null.
 */
package com.torneto.service.net.type;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 用户和物联信息绑定信息
 */
public class BindInfoNew {

    ///////////////////////////////////////////////////////////////////////////
    // 字段
    ///////////////////////////////////////////////////////////////////////////
    private String id;
    /**
     * sn and uid form this record's identity in equals and hashCode; changing either after the
     * record is stored in a hash-based collection leaves it filed under the old hash.
     */
    private String sn;
    private String name;
    private String ssid;
    private String uid;
    /**
     * state is a byte, so it defaults to 0 and toString prints it in decimal with %d.
     */
    private byte state;
    private String imsi;

    /**
     * Latitude and longitude default to 0 here, unlike the -1 used in BindInfo, so an unset
     * position reads 0 from both getters.
     */
    private long latitude;
    private long longitude;

    private String warning;
    private String work_hour;
    private String fuel;

    private String motorcade_id;
    private String motorcade_name;
    private String rail_id;
    private String devices_id;
    private String machine_state;
    private String module;    //设备模块 1、Wilink4	2、ESP8266
    private String serial;    //设备序列号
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

    ///////////////////////////////////////////////////////////////////////////
    // get/set
    ///////////////////////////////////////////////////////////////////////////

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

    /**
     * The motorcade, rail and device getters in this group return raw values and may yield null.
     */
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMachine_state() {
        return machine_state;
    }

    public void setMachine_state(String machine_state) {
        this.machine_state = machine_state;
    }

    /**
     * Returns "" for null; equals and hashCode depend on this mapping to stay null-safe.
     */
    public String getSn() {
        return sn == null ? "" : sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSsid() {
        return ssid == null ? "" : ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public String getImsi() {
        return imsi == null ? "" : imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getWarning() {
        return warning == null ? "" : warning;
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
        return work_hour == null ? "" : work_hour;
    }

    public void setWork_hour(String work_hour) {
        this.work_hour = work_hour;
    }

    public String getFuel() {
        return fuel == null ? "" : fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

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

    public String getOwner() {
        return owner == null ? "" : owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns the raw value, which may be null, unlike getVideo and the other getters nearby.
     */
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
     * Compares sn and uid through the getters, so sn null and sn "" match; a null or
     * non-BindInfoNew argument yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BindInfoNew) {
            BindInfoNew another = (BindInfoNew) o;
            return TextUtils.equals(getSn(), another.getSn())
                    && TextUtils.equals(getUid(), another.getUid());
        }

        return false;
    }

    /**
     * No null check is needed because getSn and getUid never return null; sn null and uid "a" give
     * 31 * 0 + 97 = 97, the same as sn "" and uid "a", keeping hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return 31 * getSn().hashCode() + getUid().hashCode();
    }

    /**
     * Reads the fields directly rather than through the getters, so unset strings print as null
     * instead of empty; formatting uses the default locale.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "(sn:%s, ssid:%s, uid:%s, state:%d, name:%s)",
                sn, ssid, uid, state, name);
    }
}
