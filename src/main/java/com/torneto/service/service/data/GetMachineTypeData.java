package com.torneto.service.service.data;

import java.io.Serializable;

/**
 * One machine category ("getMachineType"); passed between screens, so Serializable.
 */
public class GetMachineTypeData extends GeneralRailHttpData implements Serializable {
    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
