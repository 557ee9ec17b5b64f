/*
 * Each constant carries the horizontal gravity that is combined with BOTTOM for the dot row.
 */
package com.github.valnetro.modle;

import android.view.Gravity;

/**
 * 指示圆点的位置
 */
public enum IndicatorLocation {
    Center(Gravity.CENTER_HORIZONTAL);

    public final int gravity;

    IndicatorLocation(int gravity) {
        this.gravity = gravity;
    }
}
