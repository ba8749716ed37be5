/*
 * Holds the settings for starting a monitor session rather than a network request. These are the
 * Android surface to draw video on, an audio status processor, whether video is wanted, whether
 * audio playback is forced off, and a monitor type byte. Each field is a plain value with a getter
 * and a setter.
 */
package com.torneto.service.service.param;

import android.view.SurfaceHolder;

import com.torneto.service.net.util.AudioStatusProcessor;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class StartMonitorParam extends ServiceParam {
    
    /**
     * monitorType stays 0 unless it is set, which equals NO_AUDIO.
     */
    public static final byte WITH_AUDIO = 1;
    
    public static final byte NO_AUDIO = 0;

    /**
     * The defaults ask for video with audio playback allowed, so a caller changes only what
     * differs.
     */
    private boolean withVideo = true;
    
    private boolean enforceNotPlayAudio = false;

    private AudioStatusProcessor audioStatusProcessor;
    
    /**
     * Kept as the reference that was passed in.
     */
    private SurfaceHolder surfaceHolder;
    
    private byte monitorType;
    
    public void setMonitorType(byte monitorType) {
        this.monitorType = monitorType;
    }

    public byte getMonitorType() {
        return monitorType;
    }
    
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }
    
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }
    
    public void setAudioStatusProcessor(AudioStatusProcessor audioStatusProcessor) {
        this.audioStatusProcessor = audioStatusProcessor;
    }
    
    public AudioStatusProcessor getAudioStatusProcessor() {
        return audioStatusProcessor;
    }

    public boolean isWithVideo() {
        return withVideo;
    }

    public void setWithVideo(boolean withVideo) {
        this.withVideo = withVideo;
    }
    
    public boolean isEnforceNotPlayAudio() {
        return enforceNotPlayAudio;
    }

    public void setEnforceNotPlayAudio(boolean enforceNotPlayAudio) {
        this.enforceNotPlayAudio = enforceNotPlayAudio;
    }

}
