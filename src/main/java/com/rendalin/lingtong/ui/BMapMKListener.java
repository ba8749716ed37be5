/*
 * Callback type through which one component hands an MKOfflineMap to another.
 */
package com.rendalin.lingtong.ui;

import com.baidu.mapapi.map.offline.MKOfflineMap;

public interface BMapMKListener {

	public void transferMK(MKOfflineMap offline);

}
