/*
 * Touch-gesture contract: takes MotionEvents in, reports whether scaling is in progress, and
 * notifies an OnGestureListener.
 */
package com.rennevex.ezhuanjiao.imagelarge;

import android.view.MotionEvent;

/**
 * 手势监听器
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
