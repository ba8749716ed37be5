/*
 * One id/version pair, the list form of a single Feature field that FeatureManager exchanges in
 * sync requests and responses; both bytes default to zero, and toString prints them as decimal
 * numbers.
 */
package com.torneto.service.service.compatibility;

import java.util.Locale;

public class FeatureElement {
    private byte id;
    private byte version;

    public FeatureElement() {

    }

    public void setId(byte id) {
        this.id = id;
    }

    public byte getId() {
        return this.id;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "{id:%d, version:%s}", getId(), getVersion());
    }

}
