/*
 * Defines byte codes 0 to 6 for a work state and maps each one to a readable label for logging,
 * with getStrDesc falling back to an unknown label for any other byte.
 */
package com.torneto.service.service;

public class WorkState {
    public static final byte OFF_LINE = 0;
    public static final byte SLEEPING = 1;
    public static final byte AWAKE = 2;
    public static final byte ON_LINE = 3;
    public static final byte GOING_TO_SLEEP = 4;
    public static final byte GOING_TO_STARTUP = 5;
    public static final byte CRUISE = 6;

    public static String getStrDesc(byte state) {
        // The default keeps the raw value visible: getStrDesc((byte) 9) returns "unknown(9)", and
        // a negative byte such as -1 gives "unknown(-1)".
        String desc = "unknown(" + state + ")";

        switch (state) {
            case OFF_LINE:
                desc = "off line";
                break;
            case SLEEPING:
                desc = "sleeping";
                break;
            case AWAKE:
                desc = "awake";
                break;
            case ON_LINE:
                desc = "on line";
                break;
            case GOING_TO_SLEEP:
                desc = "going to sleep";
                break;
            case GOING_TO_STARTUP:
                desc = "going to startup";
                break;
            case CRUISE:
                desc = "cruise";
                break;
        }

        return desc;
    }
}
