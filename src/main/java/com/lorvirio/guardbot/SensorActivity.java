/*
 * Sorts accelerometer and light readings into two subclass callbacks, onShake and onLightChange.
 * Readings arrive only between onStart, which registers with whichever of the two default sensors
 * exist, and onStop, which unregisters. The last light reading is the only state kept from one
 * event to the next.
 */
package com.lorvirio.guardbot;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * An activity that is told when the phone is moved and when the light around it changes, while
 * it is started.
 */
public abstract class SensorActivity extends Activity implements SensorEventListener {

    /**
     * How far, in m/s^2, the acceleration must leave the rest value (gravity) to count as a shake.
     */
    static final float SHAKE_THRESHOLD = 2.5f;
    /**
     * How far, in lux, a light reading must differ from the last one to count as a change.
     */
    static final float LIGHT_THRESHOLD = 20f;

    /**
     * False until the first light reading arrives, so that reading only sets lightLevel and never
     * counts as a change.
     */
    private boolean hasLightLevel = false;
    private float lightLevel;

    /**
     * Called when the phone is moved.
     */
    public abstract boolean onShake();

    /**
     * Called when the light level changes.
     */
    public abstract boolean onLightChange();

    public boolean hasAccSensor() {
        return sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public boolean hasLightSensor() {
        return sensorManager().getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    private SensorManager sensorManager() {
        return (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering again while started (MainActivity.setupArmSound calls onStart again) is
        // ignored by the SensorManager, so events are not doubled.
        SensorManager sensors = sensorManager();
        // A missing sensor is skipped, so on a phone with neither sensor nothing is registered and
        // no callback ever fires.
        for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT }) {
            Sensor sensor = sensors.getDefaultSensor(type);
            if (sensor != null) {
                sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes this listener from every sensor at once, so no shake or light callbacks arrive
        // while the activity is stopped.
        sensorManager().unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // The magnitude of the acceleration ignores its direction. A reading of (10, 0, 9.81)
            // gives about 14.0, which is 4.2 from gravity and fires onShake. A reading of (1, 0,
            // 9.81) gives about 9.86, only 0.05 off, and does not.
            double acceleration = Math.sqrt(x * x + y * y + z * z);
            if (Math.abs(acceleration - SensorManager.GRAVITY_EARTH) > SHAKE_THRESHOLD) {
                onShake();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            float level = event.values[0];
            // Compared with the previous reading, not with a fixed baseline. 100 then 400 lux
            // differ by 300 and fire; 400 then 410 differ by 10 and don't. A light that drifts by
            // 20 lux or less per reading never fires.
            boolean changed = hasLightLevel && Math.abs(level - lightLevel) > LIGHT_THRESHOLD;
            hasLightLevel = true;
            lightLevel = level;
            if (changed) {
                onLightChange();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
