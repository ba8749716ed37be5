/*
 * Lists two terminal fault kinds with byte codes 0x01 and 0x02, and looks a fault up from its
 * code.
 */
package com.torneto.service.service;

public enum TermFault {
    TF_CARD((byte)0x01),
    FIRMWARE_INCOMPLETE((byte)0x02);

    private byte type;

    private TermFault(byte type) {
        setType(type);
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    /**
     * Scans the constants in order; an unknown code such as 0x03 returns null.
     */
    public static TermFault typeToTermFault(byte type) {
        for (TermFault fault :TermFault.class.getEnumConstants()){
            if (fault.getType() == type) {
                return fault;
            }
        }
        return null;
    }
}
