/*
 * Holds the phone number for a verification-code request inside a PhoneVerifyCodeReq. getPhoneNum
 * and setPhoneNum read and write the request's phone field directly, so no separate copy is kept
 * on this object.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.PhoneVerifyCodeReq;
import com.torneto.service.service.ServiceParam;

public class GetVerifyCodeParam extends ServiceParam {

    private PhoneVerifyCodeReq phoneVerifyCodeReq;

    public GetVerifyCodeParam() {
        phoneVerifyCodeReq = new PhoneVerifyCodeReq();
    }

    public String getPhoneNum() {
        return phoneVerifyCodeReq.getPhone();
    }

    public void setPhoneNum(String phoneNum) {
        phoneVerifyCodeReq.setPhone(phoneNum);
    }

    public PhoneVerifyCodeReq getPhoneVerifyCodeReq() {
        return phoneVerifyCodeReq;
    }
}
