/*
 * Keeps a single shared spinner dialog for the whole app: show builds it only when none is held,
 * hide dismisses it and forgets it, and the back key also hides it.
 */
package com.rennevex.ezhuanjiao.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ProgressDialogUtil {
    static ProgressDialog progressDlg = null;

    public static void show(Context ctx, String content) {
        // Drops the held dialog if the activity it was built on is finishing or destroyed, so a
        // new one is built on ctx; otherwise a second call keeps the first dialog and its message.
        Context owner = progressDlg == null ? null : ((ContextWrapper) progressDlg.getContext()).getBaseContext();
        if (owner instanceof Activity && (((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed())) {
            progressDlg = null;
        }
        if (progressDlg == null) {
            progressDlg = new ProgressDialog(ctx);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDlg.setMessage(content);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
            progressDlg.show();
            progressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hide();
                    }
                    // Returns false so the key still gets normal handling; because the dialog is
                    // not cancelable, this listener is what lets back close it.
                    return false;
                }
            });
        }

    }

    public static void hide() {
        if (null != progressDlg) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }
}
