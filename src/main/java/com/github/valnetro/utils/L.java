/*
 * Routes error-level logging to android.util.Log.e behind one mutable static flag, so all output
 * from these overloads can be switched off together.
 */
package com.github.valnetro.utils;

import android.util.Log;

public class L {
    public static boolean deBug = true;
    public static String TAG = "Edwin";

    public static void e(String msg) {
        if (deBug)
            Log.e(TAG, msg);
    }


    /**
     * The TAG parameter shadows the static field here and in the overloads below.
     */
    public static void e(String TAG, String msg) {
        if (deBug)
            Log.e(TAG, msg);
    }

    public static void e(String TAG, Throwable tr) {
        if (deBug)
            Log.e(TAG, "Error——", tr);
    }


    public static void e(String TAG, String msg, Throwable tr) {
        if (deBug)
            Log.e(TAG, msg, tr);
    }


}
