/*
 * Builds a phone registration request for the service layer. The constructor creates the wrapped
 * PhoneRegistReq and sets its user group from the current user type. Each setter or getter then
 * writes or reads one field of that same request, and getPhoneRegisterReq hands the request over
 * for sending. The user name is stored in the request's phone field.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.PhoneRegistReq;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceParam;
import com.torneto.service.service.UserType;

@SuppressWarnings("javadoc")
public class RegisterParam extends ServiceParam {
    // 用户注册请求消息
    private PhoneRegistReq phoneRegisterReq;
    /**
     * 创建一个空实例
     */
    public RegisterParam() {
        // The user group is read from the Service singleton only once, here, so a later change of
        // user type does not reach an instance that already exists.
        phoneRegisterReq = new PhoneRegistReq();
        // 用户类型
        phoneRegisterReq.setUserGroup(UserType.toInt(Service.getInstance().getUserType()));
    }

    public PhoneRegistReq getPhoneRegisterReq() {
        return phoneRegisterReq;
    }
    public void setUserName(String userName) {
        phoneRegisterReq.setPhone(userName);
    }
    public String getUserName() {
        return phoneRegisterReq.getPhone();
    }

    public void setPasswd(String passwd) {
        phoneRegisterReq.setPasswd(passwd);
    }
    public String getPasswd() {
        return phoneRegisterReq.getPasswd();
    }
    public void setNickname(String nickname) {
        phoneRegisterReq.setNick(nickname);
    }
    public String getNickname() {
        return phoneRegisterReq.getNick();
    }
    public void setVerifyCode(String verifyCode) {
        phoneRegisterReq.setVerifyCode(verifyCode);
    }
    public String getVerifyCode() {
        return phoneRegisterReq.getVerifyCode();
    }
}
