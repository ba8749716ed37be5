package com.rendalin.lingtong.ui.devicestatus.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The device filter the user picked, one list per group: machine types, working states and rail
 * options. An empty group places no limit.
 */
public class UserSreach {
    private List<String> list = new ArrayList<>();
    private List<String> status = new ArrayList<>();
    private List<String> rail = new ArrayList<>();

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public List<String> getStatus() {
        return status;
    }

    public void setStatus(List<String> status) {
        this.status = status;
    }

    public List<String> getRail() {
        return rail;
    }

    public void setRail(List<String> rail) {
        this.rail = rail;
    }
}
