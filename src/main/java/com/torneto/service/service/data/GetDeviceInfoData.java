/*
 * Holds the description of one device as a string-valued bean that extends the shared response
 * base type, with two inner classes for a coordinate pair and a rail record. The outer getters
 * return fields as set, possibly null, while the inner classes' getters substitute an empty
 * string. The warning switch and the rail state are compared against fixed string codes through
 * isWarningOpen, isWarningClose and isRailStatusValid, which return false whenever the needed
 * value is absent.
 */
package com.torneto.service.service.data;

public class GetDeviceInfoData extends GeneralRailHttpData {
    private String deviceCode;
    private String deviceName;
    private String warning_sw;
    private String machine_serial;
    private String deviceState;
    private String machineType1;
    private String machineType2;
    private String machineType3;
    private String machineModule;
    private String remarks;
    /**
     * LatLon and Rail are inner (non-static) classes, so code outside this class needs an
     * enclosing GetDeviceInfoData instance to create one, for example info.new LatLon().
     */
    private LatLon location;
    private Rail rail;
    private String motrocade_id;

    public String getMotrocade_id() {
        return motrocade_id;
    }

    public void setMotrocade_id(String motrocade_id) {
        this.motrocade_id = motrocade_id;
    }

    public String getMotrocade_name() {
        return motrocade_name;
    }

    public void setMotrocade_name(String motrocade_name) {
        this.motrocade_name = motrocade_name;
    }

    private String motrocade_name;
    private String machine_state;

    public String getMachine_state() {
        return machine_state;
    }

    public void setMachine_state(String machine_state) {
        this.machine_state = machine_state;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getWarning_sw() {
        return warning_sw;
    }

    public void setWarning_sw(String warning_sw) {
        this.warning_sw = warning_sw;
    }

    public String getMachine_serial() {
        return machine_serial;
    }

    public void setMachine_serial(String machine_serial) {
        this.machine_serial = machine_serial;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public String getMachineType1() {
        return machineType1;
    }

    public void setMachineType1(String machineType1) {
        this.machineType1 = machineType1;
    }

    public String getMachineType2() {
        return machineType2;
    }

    public void setMachineType2(String machineType2) {
        this.machineType2 = machineType2;
    }

    public String getMachineType3() {
        return machineType3;
    }

    public void setMachineType3(String machineType3) {
        this.machineType3 = machineType3;
    }

    public String getMachineModule() {
        return machineModule;
    }

    public void setMachineModule(String machineModule) {
        this.machineModule = machineModule;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Rail getRail() {
        return rail;
    }

    public void setRail(Rail rail) {
        this.rail = rail;
    }

    public LatLon getLocation() {
        return location;
    }

    public void setLocation(LatLon location) {
        this.location = location;
    }

    /**
     * 报警打开
     */
    private final String WARNING_SW_OPEN = "1";
    /**
     * 报警关闭
     */
    private final String WARNING_SW_CLOSE = "2";

    /**
     * Exposes the fixed codes so callers can compare raw warning_sw values without repeating the
     * literals. These are instance fields, not static, so each object holds them itself.
     */
    public String getWARNING_SW_OPEN() {
        return WARNING_SW_OPEN;
    }

    public String getWARNING_SW_CLOSE() {
        return WARNING_SW_CLOSE;
    }

    public String getRAIL_STATE_WARNING() {
        return RAIL_STATE_WARNING;
    }

    private final String RAIL_STATE_WARNING = "1";// rail预警状态

    /**
     * True only when warning_sw is exactly "1". Null, "2" or any other value gives false, and "2"
     * makes isWarningClose true instead, so a value such as "3" leaves both checks false.
     */
    public boolean isWarningOpen() {
        return warning_sw != null && warning_sw.equals(WARNING_SW_OPEN);
    }

    public boolean isWarningClose() {
        return warning_sw != null && warning_sw.equals(WARNING_SW_CLOSE);
    }

    /**
     * True only when a rail is attached and its state equals "1" (RAIL_STATE_WARNING). An unset
     * rail state reads as "" through Rail.getState, so it yields false at the equals test.
     */
    public boolean isRailStatusValid() {
        return getRail()!=null&&rail.getState()!=null&&rail.getState().equals(RAIL_STATE_WARNING);
    }

    /**
     * Fields start as "", and the getters also turn a later null set into "", so getLon and getLat
     * never return null.
     */
    public class LatLon {
        private String lon = "";
        private String lat = "";

        public String getLon() {
            return lon != null ? lon : "";
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getLat() {
            return lat != null ? lat : "";
        }

        public void setLat(String lat) {
            this.lat = lat;
        }
    }

    /**
     * Each getter maps null to "", so an unset name, type or state reads as an empty string. The
     * state is the value isRailStatusValid tests.
     */
    public class Rail {
        private String name;
        private String type;

        public String getName() {
            return name != null ? name : "";
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type != null ? type : "";
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getState() {
            return state != null ? state : "";
        }

        public void setState(String state) {
            this.state = state;
        }

        private String state;

    }
}
