/*
 * Describes an upgrade group: its name plus the main firmware version, download URL and log text,
 * each a plain string. getMainfwUrl turns a null or empty URL into an empty string so callers need
 * no null check, while the other getters return fields as stored.
 */
package com.torneto.service.service.upgrade;

import android.text.TextUtils;

public class Group {

    private String group;
    private String mainfw_ver;
    private String mainfw_url;
    private String mainfw_log;

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public String getMainfw_ver() {
        return mainfw_ver;
    }

    public void setMainfw_ver(String mainfw_ver) {
        this.mainfw_ver = mainfw_ver;
    }

    public String getMainfwUrl() {
        return TextUtils.isEmpty(mainfw_url) ? "" : mainfw_url;
    }

    public void setMainfwUrl(String mainfwUrl) {
        this.mainfw_url = mainfwUrl;
    }

    public String getMainfwLog() {
        return mainfw_log;
    }

    public void setMainfwLog(String mainfwLog) {
        this.mainfw_log = mainfwLog;

    }
}
