/*
 * Wraps the old orientation sensor as an on/off source of azimuth updates. start() registers this
 * object with the system SensorManager when the device has the sensor, and stop() unregisters it.
 * onSensorChanged forwards a reading only when it differs from the last forwarded one by more than
 * one degree. A single listener is held, and it is replaced by each set call.
 */
package com.priratix.zhclient.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器(旧的 Sensor.TYPE_ORIENTATION)：手机朝向变化超过1度时回调方位角(0-360，顺时针)
 */
public class OrientationSensorOld implements SensorEventListener {
    private final SensorManager mSensorManager;
    private OnOrientationListener mOnOrientationListener;
    /**
     * The last azimuth passed to the listener starts at 0, so the first reading above 1 degree is
     * forwarded.
     */
    private float lastX;

    public OrientationSensorOld(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // On devices without this sensor, start() does nothing and no callback ever arrives.
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        // A small change is ignored and a larger one is forwarded: with lastX at 10, a reading of
        // 10.8 is dropped and 11.5 is passed on. lastX only advances when a listener is set, so
        // updates are not swallowed while none is attached.
        if (Math.abs(x - lastX) > 1.0 && mOnOrientationListener != null) {
            lastX = x;
            mOnOrientationListener.onOrientationChanged(x);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        mOnOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
