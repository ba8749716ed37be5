// Stands in for Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay makes an overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
