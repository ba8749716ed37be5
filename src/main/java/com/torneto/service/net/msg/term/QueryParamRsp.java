/*
 * Response carrying 24 settings, ranked by DefinitionOrder with contiguous values 1 through 24.
 * Fields 1 to 7 are plain. Fields 8 to 24 also carry NewFieldAnnotation, and each one starts with
 * a value it keeps until a setter changes it. Four string fields declare VarStringAnnotation
 * lengths: 33 for ssid and apnSet, and 63 for wifiName and wifiPassword. Most fields are single
 * bytes, and duration, sdTotalSize and sdAvailableSize are longs.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.NewFieldAnnotation;
import com.torneto.service.net.util.VarStringAnnotation;

public class QueryParamRsp extends P2PResponseMessage {
    /**
     * Fields 1 to 7 have no NewFieldAnnotation and no initializer, so they start at the Java
     * defaults: 0 for numbers and null for ssid.
     */
    @DefinitionOrder(order = 1)
    private byte recordResolution;
    @DefinitionOrder(order = 2)
    private long duration;
    @DefinitionOrder(order = 3)
    private byte wifiResolution;
    @DefinitionOrder(order = 4)
    @VarStringAnnotation(length=33)
    private String ssid;
    @DefinitionOrder(order = 5)
    private byte eventStoragePercent;
    @DefinitionOrder(order = 6)
    private byte timeBeforeSleep;
    @DefinitionOrder(order = 7)
    private byte recAudio;
    /**
     * NewFieldAnnotation starts here and continues on every field through order 24. Each of these
     * fields has an explicit or Java default until set.
     */
    @DefinitionOrder(order = 8)
    @NewFieldAnnotation
    private long sdTotalSize = 0L;
    /**
     * Together with sdTotalSize, this defaults to 0L, so an object that was never filled reports
     * zero SD card space.
     */
    @DefinitionOrder(order = 9)
    @NewFieldAnnotation
    private long sdAvailableSize = 0L;
    @DefinitionOrder(order = 10)
    @NewFieldAnnotation
    private byte voiceBroadcast = 0;
    @DefinitionOrder(order = 11)
    @NewFieldAnnotation
    private byte remoteSnapSync = 0;
    /**
     * Starts at 1, which equals HAS_INITIALIZED below, so an object left unset reports
     * initialized. Compare it against NOT_INITIALIZED and HAS_INITIALIZED rather than raw numbers.
     */
    @DefinitionOrder(order = 12)
    @NewFieldAnnotation
    private byte hasInitialized = 1;
    /**
     * Also starts at 1. The other byte settings from order 10 on start at 0, either explicitly or
     * by Java default.
     */
    @DefinitionOrder(order = 13)
    @NewFieldAnnotation
    private byte remoteConnectPrompt = 1;
    @DefinitionOrder(order = 14)
    @NewFieldAnnotation
    private byte vibrationSensitivity = 0;
    
    /**
     * Orders 15 to 20 are bytes. With no initializer, fields 15 to 19 start at 0, and termModel at
     * order 20 is set to 0 explicitly.
     */
    @DefinitionOrder(order = 15)
    @NewFieldAnnotation
    private byte waterMark;
    
    
    @DefinitionOrder(order = 16)
    @NewFieldAnnotation
    private byte nightVision;
    
    @DefinitionOrder(order = 17)
    @NewFieldAnnotation
    private byte onOffPrompt;
    
    @DefinitionOrder(order = 18)
    @NewFieldAnnotation
    private byte vibrationMessageType;
    
    @DefinitionOrder(order = 19)
    @NewFieldAnnotation
    private byte nightVisionStatus;
    
    @DefinitionOrder(order = 20)
    @NewFieldAnnotation
    private byte termModel = 0;
    
    /**
     * wifiName, wifiPassword and apnSet are strings with no initializer, so they are null until
     * set.
     */
    @DefinitionOrder(order = 21)
    @NewFieldAnnotation
    @VarStringAnnotation(length=63)
    private String wifiName;
    
    @DefinitionOrder(order = 22)
    @NewFieldAnnotation
    @VarStringAnnotation(length=63)
    private String wifiPassword;
    
    @DefinitionOrder(order = 23)
    @NewFieldAnnotation
    private byte transformStatus;
    
    @DefinitionOrder(order = 24)
    @NewFieldAnnotation
    @VarStringAnnotation(length=33)
    private String apnSet;
    
    /**
     * Values expected in hasInitialized. The field's initializer uses the same value as
     * HAS_INITIALIZED.
     */
    public static final byte NOT_INITIALIZED = 0;
    public static final byte HAS_INITIALIZED = 1;

    public byte getRecordResolution() {
        return recordResolution;
    }

    public void setRecordResolution(byte recordResolution) {
        this.recordResolution = recordResolution;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public byte getWifiResolution() {
        return wifiResolution;
    }

    public void setWifiResolution(byte wifiResolution) {
        this.wifiResolution = wifiResolution;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public byte getEventStoragePercent() {
        return eventStoragePercent;
    }

    public void setEventStoragePercent(byte eventStoragePercent) {
        this.eventStoragePercent = eventStoragePercent;
    }

    public void setTimeBeforeSleep(byte timeBeforeSleep) {
        this.timeBeforeSleep = timeBeforeSleep;
    }

    public byte getTimeBeforeSleep() {
        return timeBeforeSleep;
    }

    public byte getRecAudio() {
        return recAudio;
    }

    public void setRecAudio(byte recAudio) {
        this.recAudio = recAudio;
    }

    public long getSdTotalSize() {
        return sdTotalSize;
    }

    public void setSdTotalSize(long sdTotalSize) {
        this.sdTotalSize = sdTotalSize;
    }

    public long getSdAvailableSize() {
        return sdAvailableSize;
    }

    public void setSdAvailableSize(long sdAvailableSize) {
        this.sdAvailableSize = sdAvailableSize;
    }

    public byte getVoiceBroadcast() {
        return voiceBroadcast;
    }

    public void setVoiceBroadcast(byte broadcast) {
        this.voiceBroadcast = broadcast;
    }

    public byte getRemoteSnapSync() {
        return remoteSnapSync;
    }

    public void setRemoteSnapSync(byte remoteSnapSync) {
        this.remoteSnapSync = remoteSnapSync;
    }

    public byte getHasInitialized() {
        return hasInitialized;
    }

    public void setHasInitialized(byte hasInitialized) {
        this.hasInitialized = hasInitialized;
    }

    public void setRemoteConnectPrompt(byte remoteConnectPrompt) {
        this.remoteConnectPrompt = remoteConnectPrompt;
    }

    public byte getRemoteConnectPrompt() {
        return remoteConnectPrompt;
    }

    public void setVibrationSensitivity(byte sensitivity) {
        this.vibrationSensitivity = sensitivity;
    }

    public byte getVibrationSensitivity() {
        return vibrationSensitivity;
    }

	public byte getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(byte waterMark) {
		this.waterMark = waterMark;
	}

	public byte getNightVision() {
		return nightVision;
	}

	public void setNightVision(byte nightVision) {
		this.nightVision = nightVision;
	}

	public byte getOnOffPrompt() {
		return onOffPrompt;
	}

	public void setOnOffPrompt(byte onOffPrompt) {
		this.onOffPrompt = onOffPrompt;
	}

	public byte getVibrationMessageType() {
		return vibrationMessageType;
	}

	public void setVibrationMessageType(byte vibrationMessageType) {
		this.vibrationMessageType = vibrationMessageType;
	}

	public byte getNightVisionStatus() {
		return nightVisionStatus;
	}

	public void setNightVisionStatus(byte nightVisionStatus) {
		this.nightVisionStatus = nightVisionStatus;
	}

	public byte getTermModel() {
		return termModel;
	}

	public void setTermModel(byte termModel) {
		this.termModel = termModel;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public byte getTransformStatus() {
		return transformStatus;
	}

	public void setTransformStatus(byte transformStatus) {
		this.transformStatus = transformStatus;
	}

	public String getApnSet() {
		return apnSet;
	}

	public void setApnSet(String apnSet) {
		this.apnSet = apnSet;
	}
}
