/*
 * Event that wraps a server join-live request and exposes the request's phone and nick through the
 * user-name and nick-name getters.
 */
package com.torneto.service.service.event;

import com.torneto.service.net.msg.server.ServerJoinLiveTelecastReq;
import com.torneto.service.service.ServiceEvent;

/**
 * 加入直播事件
 */

public class JoinLiveTelecastEvent extends ServiceEvent{
    private ServerJoinLiveTelecastReq serverJoinTelecastReq;

    public void setServerJoinTelecastReq(ServerJoinLiveTelecastReq serverJoinTelecastReq) {
        this.serverJoinTelecastReq = serverJoinTelecastReq;
    }

    public ServerJoinLiveTelecastReq getServerJoinTelecastReq() {
        return serverJoinTelecastReq;
    }

    /**
     * Returns the request's phone value, so setServerJoinTelecastReq must be called first or this
     * throws NullPointerException.
     */
    public String getUserName(){
        return serverJoinTelecastReq.getPhone();
    }

    public String getNickName() {
        return serverJoinTelecastReq.getNick();
    }
}
