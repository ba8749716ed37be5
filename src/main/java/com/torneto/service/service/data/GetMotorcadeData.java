package com.torneto.service.service.data;

/**
 * One fleet ("getMotorcade").
 */
public class GetMotorcadeData extends GeneralRailHttpData {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
