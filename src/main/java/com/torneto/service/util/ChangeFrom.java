/*
 * Turns a numeric string into text with exactly two decimals, for example "3.14159" to "3.14" or
 * "2" to "2.00". Null or unparsable input gives an empty string.
 */
package com.torneto.service.util;

import java.text.DecimalFormat;

public class ChangeFrom {
    public static String getDoubleFromString(String data){
        String result = "";
        try {
            if (data != null){
                double temp;
                temp = Double.parseDouble(data);
                DecimalFormat df = new DecimalFormat("0.00");
                result = df.format(temp);
            }
        }catch (Exception e){

        }
        return result;

    }
}
