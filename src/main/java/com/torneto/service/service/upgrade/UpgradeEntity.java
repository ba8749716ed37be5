/*
 * Holds the description of an available upgrade: numeric terminal and MCU versions, an app version
 * split into primary and secondary numbers plus a textual form, download URLs for the app and
 * terminal packages, an upgrade log text, and a flag for app upgrades. It is a plain bean with no
 * validation or derived values. Each field is written and read only through its own accessor pair.
 */
package com.torneto.service.service.upgrade;

@Deprecated
public class UpgradeEntity {
    private int termVersion;
    private int appPrimaryVersion;
    private int appSecondaryVersion;
    private int mcuVersion;

    private String appVersion;
    private String appDownloadURL;
    private String termDownloadURL;
    private String termUpgradeLog;

    /**
     * Stays false until setAppUpgrade is called.
     */
    private boolean isAppUpgrade = false;

    public int getAppPrimaryVersion() {
        return appPrimaryVersion;
    }

    /**
     * Sets only appPrimaryVersion; the textual appVersion field is separate and is set by
     * setAppVersion.
     */
    public void setAppPrimaryVersion(int appVersion) {
        this.appPrimaryVersion = appVersion;
    }

    public int getAppSecondaryVersion() {
        return appSecondaryVersion;
    }

    public void setAppSecondaryVersion(int appVersion) {
        this.appSecondaryVersion = appVersion;
    }

    public String getAppDownloadURL() {
        return appDownloadURL;
    }

    public void setAppDownloadURL(String appDownloadURL) {
        this.appDownloadURL = appDownloadURL;
    }

    public int getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(int mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getTermDownloadURL() {
        return termDownloadURL;
    }

    public void setTermDownloadURL(String termDownloadURL) {
        this.termDownloadURL = termDownloadURL;
    }

    public boolean isAppUpgrade() {
        return isAppUpgrade;
    }

    public void setAppUpgrade(boolean isAppUpgrade) {
        this.isAppUpgrade = isAppUpgrade;
    }

    public int getTermVersion() {
        return termVersion;
    }

    public void setTermVersion(int termVersion) {
        this.termVersion = termVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTermUpgradeLog() {
        return termUpgradeLog;
    }

    public void setTermUpgradeLog(String termUpgradeLog) {
        this.termUpgradeLog = termUpgradeLog;
    }
}
