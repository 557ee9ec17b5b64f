/*
 * Callbacks for a list with headers: a header click by position, plus item click and long click.
 */
package com.rennevex.ezhuanjiao.interfaces;

import android.view.View;

public interface OnItemHeadClickListener {
    public void onHeadClick(int pos);

    public void onItemClick(View view, int positon);

    public void onItemLongClick(View view, int positon);

}
