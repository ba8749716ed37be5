/*
 * Event carrying one UserIdentity, given at construction and still replaceable through the setter.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.user.UserIdentity;

public class UserIdentityUpdateEvent extends ServiceEvent {
  private UserIdentity userIdentity;

  /**
   * Goes through setUserIdentity, so a subclass that overrides the setter also sees this first
   * value.
   */
  public UserIdentityUpdateEvent(UserIdentity userIdentity) {
    setUserIdentity(userIdentity);
  }

  public void setUserIdentity(UserIdentity userIdentity) {
    this.userIdentity = userIdentity;
  }

  public UserIdentity getUserIdentity() {
    return userIdentity;
  }
}
