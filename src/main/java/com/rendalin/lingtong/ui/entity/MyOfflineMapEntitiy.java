package com.rendalin.lingtong.ui.entity;

import java.util.List;

/**
 * One group of the offline-map city list: a province (or a city without children) and its cities.
 */
public class MyOfflineMapEntitiy {
    private String cityName;
    private List<MyMKOLSearchRecord> cityList;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<MyMKOLSearchRecord> getCityList() {
        return cityList;
    }

    public void setCityList(List<MyMKOLSearchRecord> cityList) {
        this.cityList = cityList;
    }
}
