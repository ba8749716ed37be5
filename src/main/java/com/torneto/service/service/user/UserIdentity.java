/*
 * Enumerates the user's login states, including online, kicked and anonymous.
 */
package com.torneto.service.service.user;

public enum UserIdentity {
    UNKNOWN,

    OFFLINE,

    /**
     *  已经在线
     */
    ONLINE,

    /**
     *  被踢下线
     */
    KICKED,

    /**
     *  游客
     */
    ANONYMOUS,

    NOUSE,


}
