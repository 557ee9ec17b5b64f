/*
 * Callback for an item click, giving the view and its position.
 */
package com.rennevex.ezhuanjiao.interfaces;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int pos);
}
