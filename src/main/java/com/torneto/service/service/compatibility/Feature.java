/*
 * Holds one version byte per optional device capability, each field tagged with the capability's
 * numeric id through FeatureAnnotation. The byte VERSION_NOT_SUPPORT (zero) means absent and any
 * other value means present, so a fresh instance supports nothing. The getters and setters give
 * typed access per field, while isSupport and toString find fields by reflection over the
 * annotation. FeatureManager builds and reads these objects through the same annotation ids.
 */
package com.torneto.service.service.compatibility;

import com.torneto.service.net.util.ReflectExtUtil;

import java.lang.reflect.Field;

public class Feature {
    /**
     * The zero version; isSupportByVersion treats exactly this value as unsupported, and every
     * tagged field starts at it.
     */
    public static final byte VERSION_NOT_SUPPORT            = (byte)0x00;
    /**
     * Ids are declared int but must fit in a byte, because FeatureAnnotation.id is a byte and a
     * constant out of byte range would not compile there; the first three are cast explicitly, the
     * rest rely on small literals.
     */
    public static final int  REMOTE_SNAP_ID                 = (byte)1;
    public static final int  SYNC_TIME_ID                   = (byte)2;
    public static final int  REMOTE_CONNECT_PROMPT_SWITCH_ID= (byte)3;

    public static final int  FORMAT_TF_CARD                 = 4;
    public static final int  MODIFY_VIBRATION_SENS          = 5;
    public static final int  MODIFY_VIDEO_QUALITY           = 6;
    public static final int  WATER_MARK                     = 7;
    public static final int  REBOOT_TERM                    = 8;
    public static final int  RESET_TERM                     = 9;
    public static final int  CAMERA_MOVE                    = 10;
    public static final int  NIGHT_VISION                   = 11;
    public static final int  ON_OFF_PROMPT                  = 12;
    public static final int  MODIFY_VIBRATION_MESSAGE       = 13;
    public static final int  TERM_MODEL                     = 14;
    public static final int  TRANSFORM_VIDEO                = 15;
    public static final int  APN_SETTING                    = 16;

    /**
     * Equals the version FeatureManager assigns to the phone's vibration-sensitivity field.
     */
    public static final int MODIFY_VIBRATION_SENS_VER_DETAIL = 2;

    /**
     * Each tagged field must stay a byte because isSupport reads it with getByte; if two fields
     * shared an id, isSupport would only ever see the first one in reflected order.
     */
    @FeatureAnnotation(id = REMOTE_SNAP_ID)
    private byte remoteSnap = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = SYNC_TIME_ID)
    private byte syncTime   = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = REMOTE_CONNECT_PROMPT_SWITCH_ID)
    private byte remoteConnectPromptSwitch = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id =FORMAT_TF_CARD)
    private byte formatTFCard = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = MODIFY_VIBRATION_SENS)
    private byte modifyVibrationSens = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = MODIFY_VIDEO_QUALITY)
    private byte modifyVideoQuality = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = REBOOT_TERM)
    private byte rebootTerm = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = RESET_TERM)
    private byte resetTerm = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = WATER_MARK)
    private byte waterMark = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = CAMERA_MOVE)
    private byte cameraMove = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = NIGHT_VISION)
    private byte nightVision = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = ON_OFF_PROMPT)
    private byte onOffPrompt = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = MODIFY_VIBRATION_MESSAGE)
    private byte modifyVibrationMessage = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = TERM_MODEL)
    private byte termModel = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = TRANSFORM_VIDEO)
    private byte transformVideo = VERSION_NOT_SUPPORT;

    @FeatureAnnotation(id = APN_SETTING)
    private byte apnSetting = VERSION_NOT_SUPPORT;

    public Feature() {

    }

    public byte getRemoteSnap() {
        return remoteSnap;
    }

    public void setRemoteSnap(byte remoteSnap) {
        this.remoteSnap = remoteSnap;
    }

    public byte getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(byte syncTime) {
        this.syncTime = syncTime;
    }

    public byte getRemoteConnectPromptSwitch() {
        return remoteConnectPromptSwitch;
    }

    public void setRemoteConnectPromptSwitch(byte remoteConnectPromptSwitch) {
        this.remoteConnectPromptSwitch = remoteConnectPromptSwitch;
    }

    public void setFormatTFCard(byte formatTFCard) {
        this.formatTFCard = formatTFCard;
    }

    public byte getFormatTFCard() {
        return this.formatTFCard;
    }

    public void setModifyVibrationSens(byte modifyVibrationSens) {
        this.modifyVibrationSens = modifyVibrationSens;
    }

    public byte getModifyVibrationSens() {
        return this.modifyVibrationSens;
    }

    /**
     * Any non-zero version, positive or negative, counts as supported; for example 0x02 gives true
     * and 0x00 gives false.
     */
    public static boolean isSupportByVersion(byte featureVersion) {
        return featureVersion == VERSION_NOT_SUPPORT ? false : true;
    }

    public void setModifyVideoQuality(byte modifyVideoQuality) {
        this.modifyVideoQuality = modifyVideoQuality;
    }

    public byte getModifyVideoQuality() {
        return this.modifyVideoQuality;
    }

    public byte getRebootTerm() {
        return rebootTerm;
    }

    public void setRebootTerm(byte rebootTerm) {
        this.rebootTerm = rebootTerm;
    }

    public byte getResetTerm() {
        return resetTerm;
    }

    public void setResetTerm(byte resetTerm) {
        this.resetTerm = resetTerm;
    }

    public byte getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(byte waterMark) {
        this.waterMark = waterMark;
    }

    public byte getCameraMove() {
        return cameraMove;
    }

    public void setCameraMove(byte cameraMove) {
        this.cameraMove = cameraMove;
    }

    public byte getNightVision() {
        return nightVision;
    }

    public void setNightVision(byte nightVision) {
        this.nightVision = nightVision;
    }

    /**
     * Unlike the other getters this returns int; the byte is sign-widened, so the numeric value is
     * unchanged.
     */
    public int getOnOffPrompt() {
        return onOffPrompt;
    }

    public void setOnOffPrompt(byte onOffPrompt) {
        this.onOffPrompt = onOffPrompt;
    }

    public byte getModifyVibrationMessage() {
        return modifyVibrationMessage;
    }

    public void setModifyVibrationMessage(byte modifyVibrationMessage) {
        this.modifyVibrationMessage = modifyVibrationMessage;
    }

    public byte getTermModel() {
        return termModel;
    }

    public void setTermModel(byte termModel) {
        this.termModel = termModel;
    }

    public byte getTransformVideo() {
        return transformVideo;
    }

    public void setTransformVideo(byte transformVideo) {
        this.transformVideo = transformVideo;
    }

    public byte getApnSetting() {
        return apnSetting;
    }

    public void setApnSetting(byte apnSetting) {
        this.apnSetting = apnSetting;
    }

    /**
     * Scans the reflected fields for the one whose annotation id equals the given id and reports
     * whether its version is non-zero. The byte id is promoted to int for the comparison, so ids
     * match by numeric value. An unknown id gives false, as does a reflection failure after its
     * stack trace is printed. Example: on a new Feature, isSupport(SYNC_TIME_ID) reads syncTime =
     * 0 and returns false; after setSyncTime((byte)1) it returns true.
     */
    public boolean isSupport(int id) {
        Field[] fields = ReflectExtUtil.getDeclaredSortedFileds(Feature.class);
        for (Field field : fields) {
            FeatureAnnotation anno = field.getAnnotation(FeatureAnnotation.class);
            if (anno == null) {
                continue;
            }

            if (anno.id() == id) {
                // Needed because the fields are private; without it getByte throws
                // IllegalAccessException, which would be caught and reported as unsupported.
                field.setAccessible(true);
                try {
                    byte version = field.getByte(this);
                    return isSupportByVersion(version);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Lists only annotated fields as name:value pairs, each followed by a comma including the
     * last, e.g. remoteSnap:1,syncTime:0, in the order the reflected array gives.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Field[] fields = ReflectExtUtil.getDeclaredSortedFileds(this.getClass());
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                FeatureAnnotation featureAnno = field.getAnnotation(FeatureAnnotation.class);
                if (featureAnno != null) {
                    buffer.append(field.getName() + ":" + field.get(this) + ",");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

}
