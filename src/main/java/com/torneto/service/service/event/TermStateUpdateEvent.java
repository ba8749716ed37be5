/*
 * TermListUpdateEvent subtype that forwards its term list to the superclass constructor and adds
 * nothing else.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.TermInfo;

import java.util.List;

public class TermStateUpdateEvent extends TermListUpdateEvent {

  public TermStateUpdateEvent(List<TermInfo> termList) {
    super(termList);
  }
}
