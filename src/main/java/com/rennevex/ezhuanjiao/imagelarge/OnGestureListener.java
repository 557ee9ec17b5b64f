/*
 * Receives a GestureDetector's results: scaling about a focus point, a fling with start and
 * velocity, or a drag delta.
 */
package com.rennevex.ezhuanjiao.imagelarge;

/**
 * 手势反馈监听器
 */
public interface OnGestureListener {

    public void onScale(float scaleFactor, float focusX, float focuxY);
    public void onFling(float startX, float startY, float velocityX, float velocityY);
    public void onDrag(float dx, float dy);

}
