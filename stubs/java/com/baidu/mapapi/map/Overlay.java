// Stands in for Baidu map SDK's Overlay: something added to a BaiduMap, until removed.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    int zIndex;

    Overlay() {
    }

    public void remove() {
        map.overlays.remove(this);
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
