/*
 * Event carrying a list of RecordData entries, held by reference from the setter and null until
 * one is set.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.termdata.RecordData;

import java.util.List;

/**
 * <p>视频片段列表跟新事件</p>
 */
public class RecordDataUpdateEvent extends ServiceEvent {
  /**
   * Package-private, so other classes in this package can read it without the getter.
   */
  List<RecordData> newRecordData = null;

  public void setNewRecordData(List<RecordData> newRecordData) {
    this.newRecordData = newRecordData;
  }

  public List<RecordData> getNewRecordData() {
    return newRecordData;
  }
}
