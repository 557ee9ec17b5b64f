// Stand-in for multi-image-selector's MultiImageSelector (me.nereo, not served by any registry here):
// create(...).start(activity, requestCode) opens MultiImageSelectorActivity, which returns the
// chosen image paths as an ArrayList<String> extra EXTRA_RESULT ("select_result").
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class), requestCode);
    }
}
