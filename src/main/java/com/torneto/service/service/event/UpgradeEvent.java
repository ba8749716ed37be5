/*
 * Event holding upgrade-available and downloading flags for both the app and the terminal, all
 * false by default, plus an upload-success flag that starts true. Each flag has its own getter and
 * setter, and isHaveUpgrade combines the two availability flags.
 */
package com.torneto.service.service.event;

import com.torneto.service.service.ServiceEvent;

public class UpgradeEvent extends ServiceEvent {
  private boolean isAppHaveUpgrade = false;
  private boolean isTermHaveUpgrade = false;
  private boolean isAppDownloading = false;
  private boolean isTermDownloading = false;
  /**
   * Starts true, so an event that never calls setUploadPackageSuccess reports success.
   */
  private boolean isUploadPackageSuccess = true;

  public boolean isAppHaveUpgrade() {
    return isAppHaveUpgrade;
  }

  public void setAppHaveUpgrade(boolean appHaveUpgrade) {
    isAppHaveUpgrade = appHaveUpgrade;
  }

  public boolean isTermHaveUpgrade() {
    return isTermHaveUpgrade;
  }

  public void setTermHaveUpgrade(boolean termHaveUpgrade) {
    isTermHaveUpgrade = termHaveUpgrade;
  }

  /**
   * True when either side has an upgrade; for example, app false and terminal true gives true, and
   * only both false gives false.
   */
  public boolean isHaveUpgrade() {
    return isAppHaveUpgrade || isTermHaveUpgrade;
  }

  public boolean isAppDownloading() {
    return isAppDownloading;
  }

  public void setAppDownloading(boolean appDownloading) {
    isAppDownloading = appDownloading;
  }

  public boolean isTermDownloading() {
    return isTermDownloading;
  }

  public void setTermDownloading(boolean termDownloading) {
    isTermDownloading = termDownloading;
  }

  public boolean isUploadPackageSuccess() {
    return isUploadPackageSuccess;
  }

  public void setUploadPackageSuccess(boolean uploadPackageSuccess) {
    isUploadPackageSuccess = uploadPackageSuccess;
  }
}
