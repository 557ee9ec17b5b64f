/*
 * A vertical, non-reversed LinearLayoutManager, the kind AnimRFRecyclerView casts its layout
 * manager to.
 */
package com.cydario.rfview.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * AnimRFRecyclerView 用的竖直列表布局
 */
public class AnimRFLinearLayoutManager extends LinearLayoutManager {

    public AnimRFLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
