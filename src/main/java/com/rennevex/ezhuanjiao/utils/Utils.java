/*
 * Geometry helper that checks a candidate rectangle against a list of rectangles already placed.
 */
package com.rennevex.ezhuanjiao.utils;

import android.graphics.Rect;

import java.util.ArrayList;

public class Utils {
    /**
     * rect是否与已放置的某个区域重叠
     */
    public static boolean hasViewAt(Rect rect, ArrayList<Rect> rects) {
        // Stops at the first overlap; an empty list gives false, and rectangles that only share an
        // edge do not count as intersecting.
        for (Rect r : rects) {
            if (Rect.intersects(rect, r)) {
                return true;
            }
        }
        return false;
    }
}
