// Stands in for TUTK's st_LanSearchInfo2: one terminal found by IOTC_Lan_Search2.
package com.tutk.IOTC;

public class st_LanSearchInfo2 {

    public byte[] UID;

    public st_LanSearchInfo2(byte[] uid) {
        UID = uid;
    }
}
