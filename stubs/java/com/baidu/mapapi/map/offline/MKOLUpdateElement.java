// Stands in for Baidu map SDK's MKOLUpdateElement: the state of one city's offline map download.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    /** Percent downloaded, 0 to 100. */
    public int ratio;
    public int status;
    /** Bytes downloaded so far. */
    public long size;
    public long serversize;
}
