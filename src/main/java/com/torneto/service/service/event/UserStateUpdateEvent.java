/*
 * Event bundling a UserIdentity, a UserData and a flag saying whether VIP status changed; the
 * constructor sets all three through the setters, and each stays changeable afterwards.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class UserStateUpdateEvent extends ServiceEvent {
  private UserIdentity userIdentity;
  private UserData userData;
  /**
   * The false initializer is always overwritten by the constructor argument.
   */
  private boolean vipStatusChanged = false;

  public UserStateUpdateEvent(UserIdentity userIdentity, UserData userData,
      boolean vipStatusChanged) {
    setUserIdentity(userIdentity);
    setUserData(userData);
    setVipStatusChanged(vipStatusChanged);
  }

  public void setUserIdentity(UserIdentity userIdentity) {
    this.userIdentity = userIdentity;
  }

  public UserIdentity getUserIdentity() {
    return userIdentity;
  }

  public void setUserData(UserData userData) {
    this.userData = userData;
  }

  public UserData getUserData() {
    return userData;
  }

  public void setVipStatusChanged(boolean vipStatusChanged) {
    this.vipStatusChanged = vipStatusChanged;
  }

  public boolean isVipStatusChanged() {
    return vipStatusChanged;
  }

  /**
   * Prints only the identity and the VIP flag; userData is left out of the text.
   */
  @Override public String toString() {
    return String.format("UserStateUpdateEvent, userIdentity:%s, vipStatusChanged:%s",
        getUserIdentity(), isVipStatusChanged());
  }
}
