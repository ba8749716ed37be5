/*
 * Builds a share-message operation request. Session and user go into the request itself, while
 * handle and message id go into its ext_data.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.HttpJsonRequestExt;
import com.torneto.service.net.msg.server.ShareMessageOperateReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class ShareMessageOperateParam extends ServiceParam {
    ShareMessageOperateReq req = new ShareMessageOperateReq();
    
    public ShareMessageOperateReq getReq() {
        return req;
    }
    
    /**
     * After a swap, the setters write into the new request only.
     */
    public void setReq(ShareMessageOperateReq req) {
        this.req = req;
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
     * Skipped while ext_data is null, as is setMsgId, so attach ext_data with setExt_data first.
     */
    public void setHandle(String handle) {
        if(req.getExt_data() != null) {
            req.getExt_data().setHandle(handle);
        }
    }
    
    public void setMsgId(String msgId) {
        if(req.getExt_data() != null) {
            req.getExt_data().setMsgId(msgId);
        }
    }
}
