/*
 * Keeps two capability sets: the phone's, fixed at construction, and the terminal's, which starts
 * all-unsupported and is replaced by synchronizeFeature, setTermFeature or resetTermFeature.
 * synchronizeFeature flattens the phone set into id/version elements, sends it to the terminal
 * through Service, and rebuilds the terminal set from the reply's list. The two static converters
 * map between Feature and element lists by annotation id, so reading a list does not depend on its
 * element order.
 */
package com.torneto.service.service.compatibility;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.FeatureSyncReq;
import com.torneto.service.net.msg.term.FeatureSyncRsp;
import com.torneto.service.net.util.ReflectExtUtil;
import com.torneto.service.service.Service;
import com.torneto.service.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeatureManager {

    /**
     * This initial object is discarded at once, because the constructor's initPhoneFeature
     * replaces it.
     */
    private Feature phoneFeature = new Feature();
    private Feature termFeature = new Feature();

    public FeatureManager() {
        initPhoneFeature();
    }

    /**
     * Every capability is advertised at version 1 except vibration sensitivity at 2, matching
     * MODIFY_VIBRATION_SENS_VER_DETAIL.
     */
    private void initPhoneFeature() {
        phoneFeature = new Feature();

        phoneFeature.setRemoteSnap((byte)0x01);
        phoneFeature.setSyncTime((byte)0x01);
        phoneFeature.setRemoteConnectPromptSwitch((byte)0x01);
        phoneFeature.setFormatTFCard((byte)0x01);
        phoneFeature.setModifyVibrationSens((byte)0x02);
        phoneFeature.setModifyVideoQuality((byte)0x01);
        phoneFeature.setWaterMark((byte)0x01);
        phoneFeature.setResetTerm((byte)0x01);
        phoneFeature.setRebootTerm((byte)0x01);
        phoneFeature.setCameraMove((byte)0x01);
        phoneFeature.setNightVision((byte)0x01);
        phoneFeature.setOnOffPrompt((byte)0x01);
        phoneFeature.setModifyVibrationMessage((byte)0x01);
        phoneFeature.setTermModel((byte)0x01);
        phoneFeature.setTransformVideo((byte)0x01);
        phoneFeature.setApnSetting((byte)0x01);
    }

    public Feature getPhoneFeature() {
        return phoneFeature;
    }

    public Feature getTermFeature() {
        return termFeature;
    }

    public void setTermFeature(Feature termFeature) {
        this.termFeature = termFeature;
    }

    public void resetTermFeature() {
        termFeature = new Feature();
    }

    public void synchronizeFeature() {
        Service service = Service.getInstance();
        FeatureSyncReq syncReq = new FeatureSyncReq();

        List<FeatureElement> phoneFeatureList = featureToList(getPhoneFeature());
        syncReq.setPhoneFeatureList(phoneFeatureList);

        MPlanetMessage rsp = service.sendReqToTerminal(syncReq);
        // A null or unexpected reply fails the instanceof test, and the terminal is then treated
        // as supporting nothing rather than keeping its previous set.
        if (!(rsp instanceof FeatureSyncRsp)) {
            Logger.error("reqeust FeatureSyncRsp, receive:%s", rsp);
            Feature defaultTermFeature = new Feature();
            setTermFeature(defaultTermFeature);
        } else {
            FeatureSyncRsp syncRsp = (FeatureSyncRsp)rsp;
            List<FeatureElement> termFeatureList = syncRsp.getTermFeatureList();
            Feature termFeature = featureFromList(termFeatureList);
            setTermFeature(termFeature);
        }
    }

    /**
     * Builds one element per annotated field, in reflected order; a field lacking the annotation
     * throws inside the try, has its stack trace printed and is left out, so every element carries
     * a real annotation id.
     */
    public static List<FeatureElement> featureToList(Feature feature) {
        List<FeatureElement> featureList = new ArrayList<FeatureElement>();

        Field[] fields = ReflectExtUtil.getDeclaredSortedFileds(Feature.class);
        for (Field field : fields) {
            try {
                FeatureAnnotation featureAnno = field.getAnnotation(FeatureAnnotation.class);
                field.setAccessible(true);
                if (featureAnno == null) {
                    throw new Exception(String.format(Locale.getDefault(), "feature(%s) hasn't FeatureAnnotation", field.getName()));
                }

                FeatureElement featureElement = new FeatureElement();
                featureElement.setId(featureAnno.id());
                featureElement.setVersion(field.getByte(feature));

                featureList.add(featureElement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return featureList;
    }

    /**
     * Starts from an all-unsupported Feature and, for each field, copies in the version of the
     * first element whose id matches; fields with no element stay at zero, later duplicates are
     * ignored, and unknown ids are dropped. A null list throws inside each field's try and yields
     * a Feature that supports nothing. Example: [{id:2, version:1}] gives syncTime = 1 and every
     * other field 0.
     */
    public static Feature featureFromList(List<FeatureElement> featureList) {
        Feature feature = new Feature();
        Field[] fields = ReflectExtUtil.getDeclaredSortedFileds(Feature.class);
        for (Field field : fields) {
            try {
                FeatureAnnotation featureAnno = field.getAnnotation(FeatureAnnotation.class);
                field.setAccessible(true);
                if (featureAnno == null) {
                    throw new Exception(String.format(Locale.getDefault(), "feature(%s) hasn't FeatureAnnotation", field.getName()));
                }

                byte id = featureAnno.id();
                for (FeatureElement element : featureList) {
                    if (id == element.getId()) {
                        field.setByte(feature, element.getVersion());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return feature;
    }

}
