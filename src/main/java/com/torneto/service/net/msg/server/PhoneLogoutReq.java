package com.torneto.service.net.msg.server;

/**
 * 用户退出登录
 */
public class PhoneLogoutReq extends ServerRequestMessage {

}
