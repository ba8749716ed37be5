/*
 * Wraps a list of BindInfoNew records held in the field data, exposed through getBindList and
 * setBindList, whose names differ from the field's.
 */
package com.torneto.service.net.type;

import java.util.List;

/**
 * 绑定信息列表
 */
public class BindListNew {
    ///////////////////////////////////////////////////////////////////////////
    // 字段
    ///////////////////////////////////////////////////////////////////////////
    private List<BindInfoNew> data;

    ///////////////////////////////////////////////////////////////////////////
    // get/set
    ///////////////////////////////////////////////////////////////////////////

    public List<BindInfoNew> getBindList() {
        return data;
    }

    public void setBindList(List<BindInfoNew> bindList) {
        this.data = bindList;
    }

    /**
     * A null or empty list prints a fixed marker text; otherwise the list's own toString runs,
     * which calls each record's toString.
     */
    @Override
    public String toString() {
        return (null != data && data.size() > 0) ? data.toString() : "items / data = null";
    }
}
