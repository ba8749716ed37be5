/*
 * Carries seven string values as a bean under the shared response base type. Every getter turns an
 * unset or null field into an empty string, so callers reading these values never get null back.
 */
package com.torneto.service.service.data;

public class Data extends GeneralRailHttpData {
    private String upload_time;
    private String engine_rpm;
    private String water_temperature;
    private String oil_temperature;
    private String fuel_position;
    private String voltage;
    private String signal;

    /**
     * Returns "" instead of null when the field was never set or was set to null. Every getter
     * below keeps the same rule, so a stored empty string and a missing value look identical to
     * callers.
     */
    public String getUpload_time() {
        return upload_time==null?"":upload_time;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public String getEngine_rpm() {
        return engine_rpm==null?"":engine_rpm;
    }

    public void setEngine_rpm(String engine_rpm) {
        this.engine_rpm = engine_rpm;
    }

    public String getWater_temperature() {
        return water_temperature==null?"":water_temperature;
    }

    public void setWater_temperature(String water_temperature) {
        this.water_temperature = water_temperature;
    }

    public String getOil_temperature() {
        return oil_temperature==null?"":oil_temperature;
    }

    public void setOil_temperature(String oil_temperature) {
        this.oil_temperature = oil_temperature;
    }

    public String getFuel_position() {
        return fuel_position==null?"":fuel_position;
    }

    public void setFuel_position(String fuel_position) {
        this.fuel_position = fuel_position;
    }

    public String getVoltage() {
        return voltage==null?"":voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getSignal() {
        return signal==null?"":signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
}
