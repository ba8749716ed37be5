/*
 * Chooses at construction between a video snapshot request and a picture snapshot request, and
 * exposes it through their common P2PRequestMessage type.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.P2PRequestMessage;
import com.torneto.service.net.msg.term.SnapPictureReq;
import com.torneto.service.net.msg.term.SnapVideoReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SnapParam extends ServiceParam {
    private P2PRequestMessage snapReq = null;

    /**
     * true yields a SnapVideoReq and false a SnapPictureReq; the choice cannot change afterwards
     * because there is no setter.
     */
    public SnapParam(boolean snapVideo) {
        if (snapVideo) {
            snapReq = new SnapVideoReq();
        } else {
            snapReq = new SnapPictureReq();
        }
    }

    public P2PRequestMessage getSnapReq() {
        return snapReq;
    }
}
