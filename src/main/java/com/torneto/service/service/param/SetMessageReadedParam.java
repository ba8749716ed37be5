/*
 * Prepares a request that marks messages as read. Device, time range, session and user go directly
 * into the wrapped request, while message id, type and user group go into its ext_data.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.HttpJsonRequestExt;
import com.torneto.service.net.msg.server.SetMessageReadedReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetMessageReadedParam extends ServiceParam {
    SetMessageReadedReq req = new SetMessageReadedReq();
    
    public SetMessageReadedReq getReq() {
        return req;
    }
    
    public void setSN(String sn) {
        req.setDevice_sn(sn);
    }
    
    /**
     * Swapping the request drops every value set on the previous one from what getReq returns.
     */
    public void setReq(SetMessageReadedReq req) {
        this.req = req;
    }
    
    public void setStartTime(long startTime) {
        req.setStartTime(startTime);
    }
    
    public void setEndTime(long endTime) {
        req.setEndTime(endTime);
    }
    
    public void setSession(long session) {
        req.setSession(session);
    }
    
    public void setUserID(String userID) {
        req.setUser_id(userID);
    }
    
    public void setExt_data(HttpJsonRequestExt ext_data) {
        req.setExt_data(ext_data);
    }
    
    /**
     * Does nothing until setExt_data has attached an ext object. setType and setUserGroup follow
     * the same rule, so the ext setters must run after it.
     */
    public void setMsgId(String msgId) {
        if(req.getExt_data() != null) {
            req.getExt_data().setMsgId(msgId);
        }
    }
    
    public void setType(byte type) {
        if(req.getExt_data() != null) {
            req.getExt_data().setType(type);
        }
    }
    
    public void setUserGroup(int user_group) {
        if(req.getExt_data() != null) {
            req.getExt_data().setUser_group(user_group);
        }
    }
}
