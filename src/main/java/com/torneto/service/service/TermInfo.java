/*
 * Terminal state model that extends BindInfo with fleet, rail, device and work-hour strings, plus
 * client-side flags for bind state, Wi-Fi and selection. Its constructors copy fields from a
 * BindInfo or another TermInfo, and each creates a fresh, empty TermFaultManager that hasFault and
 * getAllFaults forward to. Several predicates turn string codes into booleans or an enum: owner is
 * "1", RTMP live type is "1" after trimming, video present is "1", and term type 1 means POPULAR.
 */
package com.torneto.service.service;

import android.text.TextUtils;

import com.torneto.service.net.type.BindInfo;

public class TermInfo extends BindInfo{
	
	private String worked_hour;                  //已经出台
	private String work_hour_total;   //转台总时间
    
    private String warning_sw; //预警开关
    
	private String motorcade_id;                  //车队所属
	private String motorcade_name;                  //车队名
    private String rail_id;                  //轨道编号
	private String devices_id;                  //Mac 地址
	private String sn;                  //序列号
	private String car_id;                  //车牌号
	private String machine_state;   //机器运行状态
    /**
     * How the terminal relates to the current user; it stays null until setBindState is called.
     */
    public enum BindState {
        NOT_BIND,        // 未绑定
        BIND_BY_YOU,     // 被您绑定
        BIND_BY_OTHER;   // 被他人绑定
    }
    // 绑定状态
    private BindState bindState;

    /**
     * String codes for the live-type and video checks below; in both checks only the value "1"
     * gives true.
     */
    private String LIVE_TYPE_P2P = "0";
    private String LIVE_TYPE_RTMP = "1";
    private String HAS_VIDEO = "1";
    private String HAS_NO_VIDEO = "0";

    public enum TermVariety {
        POPULAR, OFFICIAL
    }

    /**
     * Client-side flags with no BindInfo counterpart. The BindInfo constructor forces isWifi to
     * false, and only the TermInfo copy constructor carries it over.
     */
    private boolean isWifi = false;

    private boolean isNewWifi = false;

    private boolean isCurrentSelected = false;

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

	public String getMachine_state() {
		return machine_state;
	}

	public void setMachine_state(String machine_state) {
		this.machine_state = machine_state;
	}

	public void setWifi(boolean isWifi) {
        this.isWifi = isWifi;
    }

    /**
     * Both final owner codes must be assigned in every constructor; the TermInfo copy constructor
     * gets them by delegating with this(...).
     */
    public TermInfo() {
        super();
        isOwner = "1";
        isNotOwner = "0";
        faultManager = new TermFaultManager();
    }

    /**
     * Copies the BindInfo fields one by one through the setters, so a field added to either class
     * is not copied unless a line is added here. Wi-Fi is reset to false and bind state stays
     * null.
     */
    public TermInfo(BindInfo bindInfo) {
        super();
        isOwner = "1";
        isNotOwner = "0";
        faultManager = new TermFaultManager();
        setUserName(bindInfo.getUserName());
        setWifiName(bindInfo.getWifiName());
        setUid(bindInfo.getUid());
        setWifi(false);
        setWorkState(bindInfo.getWorkState());
        setTermType(bindInfo.getTermType());
        setIdName(bindInfo.getIdName());
        setImsi(bindInfo.getImsi());
        setWarning(bindInfo.getWarning());
        setLatitude(bindInfo.getLatitude());
        setLongitude(bindInfo.getLongitude());
        setWork_hour(bindInfo.getWork_hour());
        setFuel(bindInfo.getFuel());

        setModule(bindInfo.getModule());
        setSerial(bindInfo.getSerial());
        setMc_type1(bindInfo.getMc_type1());
        setMc_type2(bindInfo.getMc_type2());
        setMc_type3(bindInfo.getMc_type3());
        setMc_module(bindInfo.getMc_module());

        setOwner(bindInfo.getOwner());
        setLive_type(bindInfo.getLive_type());

        setVideo(bindInfo.getVideo());
        setMachine_state(bindInfo.getMachine_state());
        setCar_id(bindInfo.getCar_id());

        setSn(bindInfo.getSn());
        setDevices_id(bindInfo.getDevices_id());
        setRail_id(bindInfo.getRail_id());

        setMotorcade_id(bindInfo.getMotorcade_id());
        setMotorcade_name(bindInfo.getMotorcade_name());

        setWarning_sw(bindInfo.getWarning_sw());

        setWorked_hour(bindInfo.getWorked_hour());
        setWork_hour_total(bindInfo.getWork_hour_total());

    }

    /**
     * The cast selects the BindInfo constructor, which reads through the given object's getters.
     * Bind state and Wi-Fi are copied afterwards, while isNewWifi, selection and faults start
     * fresh.
     */
    public TermInfo(TermInfo termInfo) {
        this((BindInfo) termInfo);
        setBindState(termInfo.getBindState());
        setWifi(termInfo.isWifi());
    }

    public BindState getBindState() {
        return bindState;
    }

    public void setBindState(BindState bindState) {
        this.bindState = bindState;
    }

    public boolean isWifi() {
        return isWifi;
    }

    public void setNewWifi(boolean isNewWifi) {
        this.isNewWifi = isNewWifi;
    }

    public boolean isNewWifi() {
        return isNewWifi;
    }

    /**
     * Owned per instance; setFaultManager replaces it, after which hasFault and getAllFaults read
     * the new manager.
     */
    private TermFaultManager faultManager;

    public boolean hasFault(TermFault fault) {
        return faultManager.hasFault(fault);
    }

    public TermFault[] getAllFaults() {
        return faultManager.getAllFaults();
    }

    public TermFaultManager getFaultManager() {
        return faultManager;
    }

    @Override
    public String toString() {
        // Appends bind state, position, module, owner and car id to the BindInfo description.
        return String.format("%s, bindState:%s," +
                        "getLatitude:%s, " +
                        "getLongitude:%s, " +
                        "getModule:%s, " +
                        "getOwner:%s, " +
                        "getCar_id:%s",
                super.toString(), getBindState(),
                getLatitude(),
                getLongitude(),
                getModule(),
                getOwner(),
                getCar_id());
    }

    public boolean isCurrentSelected() {
        return isCurrentSelected;
    }

    public void setCurrentSelected(boolean currentSelected) {
        isCurrentSelected = currentSelected;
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

	public void setFaultManager(TermFaultManager faultManager) {
		this.faultManager = faultManager;
	}

	private String imsi;
	private String warning;
	private long latitude,longitude;
	private String work_hour,fuel;
    
    private final String isOwner;
    private final String isNotOwner;
    
    public boolean isOwner(){
    	boolean result = false;
    	try{
    	// True only when getOwner is non-empty and equals "1". Null, empty or any other value such
    	// as "0" gives false, and so does any exception raised inside.
    	if (!TextUtils.isEmpty(this.getOwner()) && this.getOwner().equals(isOwner)) {
    		result = true;
    	}
    	return result;
    	}
    	catch(Exception e){
    		
    	}
    	return result;
    }

    public boolean isRtmpLiveTpye() {
        boolean result = false;
        if (this.getLive_type() == null ) {
            return result;
        }
        // Because of the trim, " 1 " counts as RTMP; a null live type returns false before the
        // trim is reached.
        if (this.getLive_type().trim().equals(LIVE_TYPE_RTMP)) {
            result = true;
        }
        return result;
    }

    public boolean hasVideo() {
        boolean result = false;
        if (this.getVideo() == null ) {
            return result;
        }
        // Unlike the live-type check, this compares without trimming, so "1 " reads as no video.
        if (this.getVideo().equals(HAS_VIDEO)) {
            result = true;
        } else if (this.getVideo().equals(HAS_NO_VIDEO)) {
            result = false;
        }
        return result;
    }

    public TermVariety getTermVariety() {
        TermVariety result = TermVariety.OFFICIAL;
        // Term type 1 gives POPULAR; 0 and every other value keep the OFFICIAL default, so 5
        // returns OFFICIAL.
        switch (getTermType()) {
            case 1:
                result = TermVariety.POPULAR;
                break;
            case 0:
                result = TermVariety.OFFICIAL;
                break;
        }
        return result;
    }
}
