/*
 * Login event that adds the connection event behind the login to the identity kept by
 * UserIdentityUpdateEvent.
 */
package com.torneto.service.service.event;

import com.torneto.service.net.util.ConnectionEventProcessor.ConnectionEvent;
import com.torneto.service.service.user.UserIdentity;

public class UserLoginEvent extends UserIdentityUpdateEvent {
  private ConnectionEvent connEvent;

  /**
   * The superclass stores the identity first, then the connection event is set.
   */
  public UserLoginEvent(UserIdentity userIdentity, ConnectionEvent connEvent) {
    super(userIdentity);
    setConnEvent(connEvent);
  }

  public void setConnEvent(ConnectionEvent connEvent) {
    this.connEvent = connEvent;
  }

  public ConnectionEvent getConnEvent() {
    return connEvent;
  }
}
