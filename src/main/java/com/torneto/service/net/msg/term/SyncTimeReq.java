/*
 * Request carrying one SimpleTime, the only field numbered by DefinitionOrder; time stays null
 * until setTime is called, so an unset request holds null.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.type.SimpleTime;
import com.torneto.service.net.util.DefinitionOrder;

/**
 * P2P同步时间，请求
 */
public class SyncTimeReq extends P2PRequestMessage {

    // 当前手机时间
    @DefinitionOrder(order = 1)
    private SimpleTime time = null;

    ///////////////////////////////////////////////////////////////////////////
    // get / set
    ///////////////////////////////////////////////////////////////////////////

    public void setTime(SimpleTime time) {
        this.time = time;
    }

    public SimpleTime getTime() {
        return time;
    }
}
