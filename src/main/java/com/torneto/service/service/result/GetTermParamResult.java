/*
 * Holds a terminal's parameter values, one plain field with a setter and getter per setting, plus
 * a querySucceed flag. No accessor checks or converts its value: byte settings keep raw codes,
 * sizes and durations keep whatever units the caller supplies, and unset fields keep Java defaults
 * of 0, false or null. toString prints a fixed subset of the fields, and only when querySucceed is
 * true.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.msg.term.TermModel;
import com.torneto.service.service.ServiceResult;

import java.util.Locale;

public class GetTermParamResult extends ServiceResult
{
    /**
     * Null until set; printed first by toString.
     */
    private String termName;

    /**
     * Stored as given with no range check.
     */
    private int recordStoragePercent;

    /**
     * Raw byte kept apart from recAudioOpen; setting one does not change the other.
     */
    private byte recAudio;

    private boolean recAudioOpen;

    /**
     * Both are raw bytes with no mapping in this class; a value never set reads as 0.
     */
    private byte timeBeforeSleep, recordResolution;
    private byte vibrationMessageType;
    private byte transformStatus;


    /**
     * Printed by toString with %d; nothing here compares it with sdAvailableSize.
     */
    private long sdTotalSize;

    private long sdAvailableSize;

    /**
     * The boolean settings default to false, so an unset one reads the same as one set to false.
     */
    private boolean voiceBroadcast;

    private boolean remoteSnapSync;
    private boolean waterMark;
    private boolean remoteConnectPrompt;

    /**
     * Read through isHasInitialized, the getter toString also calls.
     */
    private boolean hasInitialized;

    /**
     * Not part of toString.
     */
    private long duration;

    /**
     * Printed last by toString.
     */
    private int vibrationSensitivity;

    /**
     * Accessed through setEquiptNightVision and isEquiptNightVision, names that differ from the
     * field.
     */
    private boolean equipNightVision;
    private byte nightVisonStatus;
    private boolean onOffPrompt;

    /**
     * Controls toString: false prints only {query fail}.
     */
    private boolean querySucceed;

    private String apnSet;

    /**
     * Held as given; null until set.
     */
    private TermModel termModel;
    private String wifiName;
    /**
     * Stored and returned as a plain String and never printed by toString.
     */
    private String wifiPassword;

    //***************************************************************************************
    //***************************************************************************************
    public void setQuerySucceed(boolean succeed)
    {
        this.querySucceed = succeed;
    }
    public boolean isQuerySucceed()
    {
        return this.querySucceed;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    //***************************************************************************************
    //***************************************************************************************
    public void setTermName(String termName)
    {
        this.termName = termName;
    }

    public String getTermName()
    {
        return this.termName;
    }

    //***************************************************************************************
    public void setRecordStoragePercent(int recordStoragePercent)
    {
        this.recordStoragePercent = recordStoragePercent;
    }

    public int getRecordStoragePercent()
    {
        return this.recordStoragePercent;
    }

    //***************************************************************************************
    public void setTimeBeforeSleep(byte timeBeforeSleep)
    {
        this.timeBeforeSleep = timeBeforeSleep;
    }

    public byte getTimeBeforeSleep()
    {
        return this.timeBeforeSleep;
    }

    public byte getRecAudio() {
        return recAudio;
    }

    public void setRecAudio(byte recAudio) {
        this.recAudio = recAudio;
    }

    public boolean isRecAudioOpen() {
        return recAudioOpen;
    }

    public void setRecAudioOpen(boolean recAudioOpen) {
        this.recAudioOpen = recAudioOpen;
    }

    //***************************************************************************************
    public void setSdTotalSize(long sdTotalSize)
    {
        this.sdTotalSize = sdTotalSize;
    }
    public long getSdTotalSize()
    {
        return this.sdTotalSize;
    }

    //***************************************************************************************
    public void setSdAvailableSize(long sdAvailableSize)
    {
        this.sdAvailableSize = sdAvailableSize;
    }
    public long getSdAvailableSize()
    {
        return this.sdAvailableSize;
    }

    //***************************************************************************************
    public void setVoiceBroadcast(boolean voiceBroadcast)
    {
        this.voiceBroadcast = voiceBroadcast;
    }
    public boolean isVoiceBroadcast()
    {
        return this.voiceBroadcast;
    }

    //***************************************************************************************
    public void setRemoteSnapSync(boolean remoteSnapSync)
    {
        this.remoteSnapSync = remoteSnapSync;
    }
    public boolean isRemoteSnapSync()
    {
        return this.remoteSnapSync;
    }

    //***************************************************************************************
    public void setHasInitialized(boolean hasInitialized)
    {
        this.hasInitialized = hasInitialized;
    }
    public boolean isHasInitialized()
    {
        return this.hasInitialized;
    }

//***************************************************************************************
    public void setRemoteConnectPrompt(boolean remoteConnectPrompt)
    {
        this.remoteConnectPrompt = remoteConnectPrompt;
    }
    public boolean isRemoteConnectPrompt()
    {
        return this.remoteConnectPrompt;
    }

    //***************************************************************************************
    public void setVibrationSensitivity(int vibrationSensitivity)
    {
        this.vibrationSensitivity = vibrationSensitivity;
    }
    public int getVibrationSensitivity()
    {
        return this.vibrationSensitivity;
    }

    public void setRecordResolution(byte resolution) {
        this.recordResolution = resolution;
    }

    public byte getRecordResolution() {
        return this.recordResolution;
    }

    public void setWaterMark(boolean waterMark) {
        this.waterMark = waterMark;
    }

    /**
     * Uses the get prefix, while the other boolean getters here use is.
     */
    public boolean getWaterMark() {
        return this.waterMark;
    }

    public void setEquiptNightVision(boolean isEquipt) {
        this.equipNightVision = isEquipt;
    }

    public boolean isEquiptNightVision() {
        return this.equipNightVision;
    }

    public void setNightVisonStatus(byte nightVisonStatus) {
        this.nightVisonStatus = nightVisonStatus;
    }

    public byte getNightVisonStatus() {
        return this.nightVisonStatus;
    }
    public boolean isOnOffPrompt() {
        return onOffPrompt;
    }

    public void setOnOffPrompt(boolean onOffPrompt) {
        this.onOffPrompt = onOffPrompt;
    }

    public byte getVibrationMessageType() {
        return vibrationMessageType;
    }

    public void setVibrationMessageType(byte vibrationMessageType) {
        this.vibrationMessageType = vibrationMessageType;
    }

    public void setTermModel(TermModel termModel){
        this.termModel = termModel;
    }

    public TermModel getTermModel(){
        return termModel;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getWifiPassword() {
        return wifiPassword;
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
    //***************************************************************************************
    //***************************************************************************************

    @Override
    public String toString()
    {
        // With querySucceed true this formats eight fields in the default locale, e.g.
        // {termName:cam, sdTotalSize:32000, sdAvaiSize:1200, voiceBroadcast:true, ...}; that
        // locale also decides the digits %d prints. The keys sdAvaiSize and remoteConnectPromt are
        // spelled as shown.
        return this.isQuerySucceed() ? String.format(Locale.getDefault(),
                "{termName:%s, sdTotalSize:%d, sdAvaiSize:%d, voiceBroadcast:%s, remoteSnapSync:%s, " +
                        "hasInitialized:%s, remoteConnectPromt:%s, vibrationSensitivity:%d}",
                this.getTermName(), this.getSdTotalSize(), this.getSdAvailableSize(),
                this.isVoiceBroadcast(), this.isRemoteSnapSync(),
                this.isHasInitialized(), this.isRemoteConnectPrompt(),
                this.getVibrationSensitivity()) : "{query fail}";
    }
}
