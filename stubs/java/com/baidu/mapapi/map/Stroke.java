// Stands in for Baidu map SDK's Stroke: an outline's width and colour.
package com.baidu.mapapi.map;

public class Stroke {
    final int width;
    final int color;

    public Stroke(int width, int color) {
        this.width = width;
        this.color = color;
    }
}
