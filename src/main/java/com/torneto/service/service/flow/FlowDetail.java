/*
 * Holder for a SIM's flow data: a list of FlowInfo entries, total and used counters, a validity
 * date and a flag that starts true. Nothing here ties the totals to the list, so callers must keep
 * them consistent.
 */
package com.torneto.service.service.flow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlowDetail {
  /**
   * Starts true until setMplanetSIM changes it.
   */
  private boolean isMplanetSIM = true;
  /**
   * Starts as an empty list, so the getter returns non-null unless the setter is given null; the
   * setter keeps the caller's list by reference.
   */
  private List<FlowInfo> flowInfoList = new ArrayList<>();
  private int totalFlow = 0;
  private int usedFlow = 0;
  /**
   * Null until setValidityTime is called.
   */
  private Date validityTime;

  public boolean isMplanetSIM() {
    return isMplanetSIM;
  }

  public void setMplanetSIM(boolean mplanetSIM) {
    isMplanetSIM = mplanetSIM;
  }

  public List<FlowInfo> getFlowInfoList() {
    return flowInfoList;
  }

  public void setFlowInfoList(List<FlowInfo> flowInfoList) {
    this.flowInfoList = flowInfoList;
  }

  public int getTotalFlow() {
    return totalFlow;
  }

  public void setTotalFlow(int totalFlow) {
    this.totalFlow = totalFlow;
  }

  public int getUsedFlow() {
    return usedFlow;
  }

  public void setUsedFlow(int usedFlow) {
    this.usedFlow = usedFlow;
  }

  public Date getValidityTime() {
    return validityTime;
  }

  public void setValidityTime(Date validityTime) {
    this.validityTime = validityTime;
  }
}
