// Stands in for Baidu map SDK's MapPoi (a tapped map label; never produced here).
package com.baidu.mapapi.map;

public class MapPoi {
}
