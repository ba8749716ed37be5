/*
 * Maps the three sex values to and from the numeric codes 0, 1 and 2, in both byte and int forms.
 * Decoding is lenient: any code other than 1 or 2 becomes SECRET.
 */
package com.torneto.service.service.user;

public enum Sex {

    SECRET,
    MALE,
    FEMALE;

    public static final byte SECRET_DIGIT = 0;
    public static final byte MALE_DIGIT = 1;
    public static final byte FEMALE_DIGIT = 2;

    public static byte toByte(Sex sex) {
        int i;
        // Switching on a null sex throws NullPointerException here, unlike toInt, which returns
        // SECRET_DIGIT for null.
        switch (sex) {
            case MALE: {
                i = MALE_DIGIT;
                break;
            }
            case FEMALE: {
                i = FEMALE_DIGIT;
                break;
            }
            default: {
                i = SECRET_DIGIT;
            }
        }
        return (byte) i;
    }

    public static int toInt(Sex sex) {
        // Starts at SECRET_DIGIT, so a null sex skips the switch and yields 0.
        int i = SECRET_DIGIT;
        if (null != sex) {
            switch (sex) {
                case MALE: {
                    i = MALE_DIGIT;
                    break;
                }
                case FEMALE: {
                    i = FEMALE_DIGIT;
                    break;
                }
                default: {
                    i = SECRET_DIGIT;
                }
            }
        }
        return i;
    }

    public static Sex fromByte(byte b) {
        Sex sex;
        // The byte constants are compile-time values and so can serve as case labels; e.g. 2 gives
        // FEMALE, while 0 or 7 gives SECRET.
        switch (b) {
            case MALE_DIGIT: {
                sex = MALE;
                break;
            }
            case FEMALE_DIGIT: {
                sex = FEMALE;
                break;
            }
            default: {
                sex = SECRET;
            }
        }
        return sex;
    }

    /**
     * Same mapping for int codes, so negative or large values also fall back to SECRET.
     */
    public static Sex fromInt(int b) {
        Sex sex;
        switch (b) {
            case MALE_DIGIT: {
                sex = MALE;
                break;
            }
            case FEMALE_DIGIT: {
                sex = FEMALE;
                break;
            }
            default: {
                sex = SECRET;
            }
        }
        return sex;
    }

}
