/*
 * Rotates an AMap marker to follow the phone's heading, using the orientation sensor. Register in
 * the screen's active phase and unregister when leaving it; the marker can be set or replaced at
 * any time. Updates are throttled by time and by angle change.
 */
package com.rennevex.ezhuanjiao.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * 方向传感器：定位图标随手机朝向旋转
 */
public class SensorEventHelper implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Marker mMarker;
    private float mAngle;
    private long lastTime = 0;

    public SensorEventHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor may be missing on a device, in which case registerSensorListener
        // does nothing.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //100毫秒内、变化小于3度不更新
        if (System.currentTimeMillis() - lastTime < 100) {
            return;
        }
        // values[0] is the heading in degrees.
        float angle = event.values[0] % 360;
        // Changes under 3 degrees are ignored, e.g. 10 to 12 is skipped. 359 to 1 differs by 358
        // here, so it is applied.
        if (Math.abs(mAngle - angle) < 3.0f) {
            return;
        }
        mAngle = angle;
        if (mMarker != null) {
            // The marker gets 360 minus the heading, e.g. heading 90 gives 270.
            mMarker.setRotateAngle(360 - mAngle);
        }
        // lastTime moves only after an applied rotation, so skipped events do not extend the 100
        // ms window.
        lastTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
