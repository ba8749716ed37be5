/*
 * Event carrying a UserData and a DataType value; both are null until their setters are called.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.user.UserData;

public class UserDataUpdateEvent extends ServiceEvent {
  private UserData userData;

  /**
   * The dataType field is null until setDataType is called, so readers must handle that case as
   * well as these three constants.
   */
  public enum DataType {
    TEXT,
    HEAD,
    BOTH
  };

  private DataType dataType;

  public void setDataType(DataType dataType) {
    this.dataType = dataType;
  }

  public DataType getDataType() {
    return dataType;
  }

  public void setUserData(UserData userData) {
    this.userData = userData;
  }

  public UserData getUserData() {
    return userData;
  }
}
