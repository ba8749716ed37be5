/*
 * Event that wraps a server live-telecast request and exposes the request's phone and nick through
 * the user-name and nick-name getters.
 */
package com.torneto.service.service.event;

import com.torneto.service.net.msg.server.ServerLiveTelecastReq;
import com.torneto.service.service.ServiceEvent;

/**
 * 开始直播
 */

public class StartLiveTelecastEvent extends ServiceEvent{
    private ServerLiveTelecastReq serverLiveTelecastReq;

    public void setServerLiveTelecastReq(ServerLiveTelecastReq serverLiveTelecastReq) {
        this.serverLiveTelecastReq = serverLiveTelecastReq;
    }

    public ServerLiveTelecastReq getServerLiveTelecastReq() {
        return serverLiveTelecastReq;
    }

    /**
     * Returns the request's phone value, so setServerLiveTelecastReq must be called first or this
     * throws NullPointerException.
     */
    public String getUserName(){
        return serverLiveTelecastReq.getPhone();
    }

    public String getNickName() {
        return serverLiveTelecastReq.getNick();
    }
}
