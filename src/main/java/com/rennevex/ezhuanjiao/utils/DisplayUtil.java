/*
 * Converts dp to pixels through xUtils DensityUtil, using the density known to xUtils rather than
 * the passed context.
 */
package com.rennevex.ezhuanjiao.utils;

import android.content.Context;

import org.xutils.common.util.DensityUtil;

public class DisplayUtil {
    /**
     * dp转px（xUtils DensityUtil）
     */
    public static int dip2px(Context context, int dipValue) {
        return DensityUtil.dip2px(dipValue);
    }
}
