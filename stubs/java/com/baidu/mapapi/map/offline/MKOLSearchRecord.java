// Stands in for Baidu map SDK's MKOLSearchRecord: a city whose offline map can be downloaded.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public long size;
    public long dataSize;
    public ArrayList<MKOLSearchRecord> childCities;
}
