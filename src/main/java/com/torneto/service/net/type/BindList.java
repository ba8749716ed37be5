package com.torneto.service.net.type;

import java.util.List;

/**
 * 绑定信息列表 of the binary BindListRsp; MessageCodec reads its entries by hand.
 */
public class BindList {
    private List<BindInfo> binds;

    public List<BindInfo> getBinds() {
        return binds;
    }

    public void setBinds(List<BindInfo> binds) {
        this.binds = binds;
    }
}
