/*
 * Converts the three Duration constants to and from the byte codes 0, 1 and 2.
 */
package com.torneto.service.service;

public enum Duration {
    ONE, TWO, THREE;

    public static final byte ONE_DIGIT = 0;
    public static final byte TWO_DIGIT = 1;
    public static final byte THREE_DIGIT = 2;

    public static byte toByte(Duration time) {
        byte b;
        switch (time) {
            case ONE: {
                b = ONE_DIGIT;
                break;
            }
            case TWO: {
                b = TWO_DIGIT;
                break;
            }
            // Only THREE reaches here, and it maps to code 2.
            default: {
                b = THREE_DIGIT;
                break;
            }
        }
        return b;
    }

    public static Duration fromByte(byte v) {
        Duration duration;
        switch (v) {
            case ONE_DIGIT : {
                duration = ONE;
                break;
            }
            case TWO_DIGIT : {
                duration = TWO;
                break;
            }
            // Any unmatched byte, such as 7 or -1, decodes to THREE rather than failing, so
            // fromByte never returns null.
            default : {
                duration = THREE;
            }
        }

        return duration;
    }
}
