/*
 * Checks in a fixed order whether the connected terminal can be used, and on the first failed
 * check appends one localized reason to the caller's buffer and returns false. The order matters:
 * a missing terminal is reported before anything else, and a Wi-Fi terminal passes before the
 * server's state is examined.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

/**
 * Description: 需要终端可用才能进行某些操作的限制条件类
 * -网络连接正常（有网络连接或者可以连接的Wifi终端）（<code>Network Ready</code>）
 * -终端在线（<code>Term Online</code>）
 * -终端工作（<code>Term Work</code>）
 */
public class TerminalAvailableCondition extends AuthorityCondition {

    public TerminalAvailableCondition() {
        // No label id is given here; instead, each failed check writes its own reason into
        // errorMsgBuffer.
        super(null);
    }

    @Override
    public boolean match(UserIdentity userIdentity, UserData userData, ConnectionModule.ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
        // Stays false on every failing path; errorMsgBuffer must be non-null whenever a check can
        // fail.
        boolean result = false;

        if (connTerm == null) {
            // 没有绑定终端
            String msg = loadString(SDKInitializer.getContext().getResources().getIdentifier("sdk_bind_a_term", "string", SDKInitializer.getContext().getPackageName()));
            errorMsgBuffer.append(msg);
            return result;
        }

        if (connTerm.isWifi()) {
            // 是Wifi终端，默认为可用状态
            return true;
        }

        if (userIdentity != UserIdentity.ONLINE) {
            // 当前服务器离线
            String msg = loadString(SDKInitializer.getContext().getResources().getIdentifier("sdk_server_offline", "string", SDKInitializer.getContext().getPackageName()));
            errorMsgBuffer.append(msg);
            return result;
        }

        // Only codes 0 and 4 are refusals; any other work-state value, including unknown ones,
        // counts as available.
        switch (connTerm.getWorkState()) {
            case 0:
                // 终端离线
                String msg = loadString(SDKInitializer.getContext().getResources().getIdentifier("sdk_term_offline", "string", SDKInitializer.getContext().getPackageName()));
                errorMsgBuffer.append(msg);
                break;
            case 4:
                // 定时休眠
                String msg1 = loadString(SDKInitializer.getContext().getResources().getIdentifier("sdk_term_going_to_sleep", "string", SDKInitializer.getContext().getPackageName()));
                errorMsgBuffer.append(msg1);
                break;
            default:
                // 其他状态：终端可用
                result = true;
                break;
        }
        return result;
    }
}
