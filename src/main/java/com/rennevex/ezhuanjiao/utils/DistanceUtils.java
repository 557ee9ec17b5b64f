/*
 * Formats a distance given in metres: negative values give 0m, values under 1000 stay in metres,
 * and larger ones become kilometres with one decimal, e.g. 2300 gives 2.3km.
 */
package com.rennevex.ezhuanjiao.utils;

import java.text.DecimalFormat;

public class DistanceUtils {
    public static String DistanceFormat(int distance) {
        String str = "0m";
        if (distance < 0) {
            str = "0m";
        } else if (distance < 1000) {
            str = distance + "m";
        } else {
            float f = (float)distance / (float)1000;
            DecimalFormat df = new DecimalFormat("0.0");
            str = df.format(f) + "km";
        }
        return str;
    }
}
