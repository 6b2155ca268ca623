/*
 * Formats a float with exactly two decimals, e.g. 2f becomes "2.00".
 */
package com.calradex.utils;

import java.text.DecimalFormat;

public class NumberUtils {
    public static String converterFloat(float number){
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(number);
    }
}
