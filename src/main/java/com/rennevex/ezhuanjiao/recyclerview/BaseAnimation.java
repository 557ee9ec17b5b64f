/*
 * Contract for supplying the animators to run on one item view.
 */
package com.rennevex.ezhuanjiao.recyclerview;

import android.animation.Animator;
import android.view.View;

/**
 * Describe: 一个动画动画接口.
 */

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
