/*
 * Event carrying a list of Message objects together with a flag marking the batch as offline.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.user.Message;

import java.util.List;
import java.util.Locale;

public class MessageEvent extends ServiceEvent {
  /**
   * Null until setMessageList is called; the setter keeps the caller's list by reference.
   */
  private List<Message> messageList = null;
  private boolean isOffline;

  public void setMessageList(List<Message> messageList) {
    this.messageList = messageList;
  }

  public List<Message> getMessageList() {
    return messageList;
  }

  public void setOffline(boolean offline) {
    isOffline = offline;
  }

  public boolean isOffline() {
    return isOffline;
  }

  /**
   * Formats with the default locale; a null list appears as the text null.
   */
  @Override public String toString() {
    return String.format(Locale.getDefault(), "%s: messsageList:%s", getClass(), getMessageList());
  }
}
