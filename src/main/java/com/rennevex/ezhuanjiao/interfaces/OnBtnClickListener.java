/*
 * Callback for a button click, passing the clicked view and its position.
 */
package com.rennevex.ezhuanjiao.interfaces;

import android.view.View;

public interface OnBtnClickListener{
    public void btnClick(View view, int pos);
}
