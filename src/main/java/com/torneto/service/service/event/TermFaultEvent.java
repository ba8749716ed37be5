/*
 * Event pairing a TermFault with a boolean happen flag; the constructor fills both through the
 * setters, and both stay changeable afterwards.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.TermFault;

/**
 * 维护终端故障状态改变事件
 */
public class TermFaultEvent extends ServiceEvent {
  private TermFault termFault;
  /**
   * Copied from the constructor's second argument and readable through isHappen.
   */
  private boolean happen;

  public TermFaultEvent(TermFault termFault, boolean happen) {
    setTermFault(termFault);
    setHappen(happen);
  }

  public void setTermFault(TermFault termFault) {
    this.termFault = termFault;
  }

  public TermFault getTermFault() {
    return termFault;
  }

  public void setHappen(boolean happen) {
    this.happen = happen;
  }

  public boolean isHappen() {
    return happen;
  }


}
