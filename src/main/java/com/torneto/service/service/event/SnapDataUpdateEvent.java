/*
 * Event carrying a list of SnapData entries, held by reference from the setter and null until one
 * is set.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.termdata.SnapData;

import java.util.List;

/**
 * <p>抓拍截图列表更新事件</p>
 */
public class SnapDataUpdateEvent extends ServiceEvent {
  /**
   * Package-private, so other classes in this package can read it without the getter.
   */
  List<SnapData> newSnapDataList = null;

  public void setNewSnapDataList(List<SnapData> newSnapDataList) {
    this.newSnapDataList = newSnapDataList;
  }

  public List<SnapData> getNewSnapDataList() {
    return newSnapDataList;
  }
}
