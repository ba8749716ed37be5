/*
 * Request holding one quality byte, set by the one-argument constructor or by setQuality; the
 * no-argument constructor leaves it at 0, and the field carries no DefinitionOrder.
 */
package com.torneto.service.net.msg.term;

/**
 * 用于调整摄像头WIFI直播的视频质量
 */
public class WifiVideoQualityReq extends P2PRequestMessage {
    private byte quality;

    public WifiVideoQualityReq() {
    }

    public WifiVideoQualityReq(byte quality) {
        this.quality = quality;
    }

    public byte getQuality() {
        return quality;
    }

    public void setQuality(byte quality) {
        this.quality = quality;
    }
}
