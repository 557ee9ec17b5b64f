/*
 * Popup window that wraps content size, dims the activity window as soon as it is constructed and
 * restores full brightness when it is dismissed. Touching outside or pressing back closes it. The
 * Context must be an Activity, since the dimming casts it to reach the window.
 */
package com.rennevex.ezhuanjiao.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出菜单：创建时把页面调暗，点外面或返回键关闭，关闭后恢复亮度
 */
public class CustomPopwindow extends PopupWindow {

    public CustomPopwindow(final Context context, View contentView) {
        // The last argument makes the popup focusable, which lets the back key dismiss it.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that outside touches dismiss the popup on older platform
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Dimming happens when the object is created, not when it is shown.
        backgroundAlpha(context, 0.5f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * 设置页面的透明度 0.0-1.0
     */
    public void backgroundAlpha(Context context, float bgAlpha) {
        // Alpha applies to the whole activity window, so 0.5 fades everything behind the popup and
        // 1 restores it.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
