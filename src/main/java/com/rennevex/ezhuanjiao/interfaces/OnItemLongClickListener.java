/*
 * Callbacks for item click and long click, each given the view and its position.
 */
package com.rennevex.ezhuanjiao.interfaces;

import android.view.View;

public interface OnItemLongClickListener {
    public void onItemClick(View view, int pos);

    public void onItemLongClick(View view, int pos);
}
