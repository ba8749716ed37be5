/*
 * Single flow entry whose five fields are serialized in DefinitionOrder order: name, total, used,
 * start time, end time. Changing an order value or adding a field changes the wire layout.
 */
package com.torneto.service.service.flow;

import com.torneto.service.net.util.DefinitionOrder;
import com.torneto.service.net.util.VarStringAnnotation;

/**
 * Fields are serialized in the order given by {@link DefinitionOrder}.
 */
public class FlowInfo {
  /**
   * Serialized first as a variable string; the annotation gives 80 as its length.
   */
  @DefinitionOrder(order = 1) @VarStringAnnotation(length = 80)
  private String flowName;
  @DefinitionOrder(order = 2) private int totalFlow;
  @DefinitionOrder(order = 3) private int usedFlow;
  /**
   * Start and end times are plain ints, written fourth and fifth after the two counters.
   */
  @DefinitionOrder(order = 4) private int startTime;
  @DefinitionOrder(order = 5) private int endTime;

  public String getFlowName() {
    return flowName;
  }

  public void setFlowName(String flowName) {
    this.flowName = flowName;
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

  public int getStartTime() {
    return startTime;
  }

  public void setStartTime(int startTime) {
    this.startTime = startTime;
  }

  public int getEndTime() {
    return endTime;
  }

  public void setEndTime(int endTime) {
    this.endTime = endTime;
  }
}
