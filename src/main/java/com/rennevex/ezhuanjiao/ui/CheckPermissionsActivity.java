/*
 * Asks once for the location, storage and phone-state permissions listed in needPermissions. The
 * first onResume collects those not yet granted and requests them together, and the result
 * callback only warns with a toast when any was refused.
 */
package com.rennevex.ezhuanjiao.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查定位需要的运行时权限，缺少时申请（只申请一次）
 */
public class CheckPermissionsActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 0;
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            // Cleared before requesting because the system dialog pauses and resumes the activity;
            // without this the next onResume would request again, and a refusal would loop.
            isNeedCheck = false;
            List<String> denied = new ArrayList<>();
            for (String permission : needPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            // No request is made when every permission is already granted.
            if (denied.size() > 0) {
                ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The loop stops at the first refused permission so only one toast is shown; an empty
            // result array shows nothing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShortToast(this, "当前应用缺少定位等必要权限，请在设置中打开");
                    return;
                }
            }
        }
    }
}
