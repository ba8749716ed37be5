/*
 * Callback the upgrade state machine asks before downloading a found APK.
 */
package com.torneto.service.service.upgrade;

public interface AppUpgradeListener {

    public boolean findAppNewVersion();
}
