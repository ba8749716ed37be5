package com.rendalin.lingtong.ui.devicestatus.entity;

import java.util.List;

/**
 * One category of the device filter panel: its title and the options offered under it.
 */
public class Data {
    private String type;
    private List<String> listdata;

    public Data() {
    }

    public Data(String type, List<String> listdata) {
        this.type = type;
        this.listdata = listdata;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getListdata() {
        return listdata;
    }

    public void setListdata(List<String> listdata) {
        this.listdata = listdata;
    }
}
