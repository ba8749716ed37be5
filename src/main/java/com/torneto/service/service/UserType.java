/*
 * Maps the four user types to the integer codes 3, 6, 29 and 10 and back. Decoding is lenient: any
 * code without a match becomes MPLANET, so fromInt never returns null and round-trips hold only
 * for the four listed codes.
 */
package com.torneto.service.service;

public enum UserType {
	MPLANET, ZSWL, ZHHZ,HK;
    private static final int MPLANET_DIGIT = 3;
    private static final int ZSWL_DIGIT = 6;
    private static final int ZHHZ_DIGIT = 29;
    private static final int HK_DIGIT = 10;
    public static int toInt(UserType type) {
        int i;
        switch (type) {
            case MPLANET: {
                i = MPLANET_DIGIT;
                break;
            }
            case ZSWL: {
                i = ZSWL_DIGIT;
                break;
            }
            case ZHHZ: {
                i = ZHHZ_DIGIT;
                break;
            }
            case HK : {
            	i = HK_DIGIT;
            	break;
            }
            // Each current constant has its own case, so this branch repeats the MPLANET code 3.
            default: {
                i = MPLANET_DIGIT;
                break;
            }
        }

        return i;
    }
    public static UserType fromInt(int v) {
        UserType type;
        switch (v) {
            case MPLANET_DIGIT: {
                type = UserType.MPLANET;
                break;
            }
            case ZSWL_DIGIT: {
                type = UserType.ZSWL;
                break;
            }
            case ZHHZ_DIGIT: {
                type = UserType.ZHHZ;
                break;
            }
            case HK_DIGIT: {
            	type = UserType.HK;
            	break;
            }
            // Example: 6 decodes to ZSWL, while 7 or 0 fall through to here and decode to MPLANET.
            default: {
                type = UserType.MPLANET;
                break;
            }
        }
        return type;
    }
}
