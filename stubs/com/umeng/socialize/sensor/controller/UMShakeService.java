// Stand-in for Umeng's shake service: listens to the accelerometer while started for an activity;
// a shake (acceleration over 2.5 g) takes a screenshot of the window through the adapter and
// hands it (or null) to the listener. A screenshot can also be asked for directly.
package com.umeng.socialize.sensor.controller;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.umeng.scrshot.UMScrShotController;
import com.umeng.scrshot.adapter.UMAppAdapter;

import java.util.HashMap;
import java.util.Map;

public class UMShakeService {

    private static final float SHAKE_ACCELERATION = 2.5f * SensorManager.GRAVITY_EARTH;
    /** One shake gives many readings over the threshold: one screenshot per this many ms. */
    private static final long SHAKE_GAP_MS = 1500;

    private final Map<Activity, SensorEventListener> listening = new HashMap<Activity, SensorEventListener>();

    /** Takes a screenshot now and hands it (or null) to the listener. */
    public void a(Activity activity, UMAppAdapter adapter, UMScrShotController.OnScreenshotListener listener) {
        if (listener != null) {
            listener.a(adapter != null ? adapter.getBitmap() : null);
        }
    }

    /** Listens for shakes of the phone while the activity is shown; no accelerometer, no shakes. */
    public void start(final Activity activity, final UMAppAdapter adapter, boolean vibrate,
            final UMScrShotController.OnScreenshotListener listener) {
        stop(activity);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return;
        }
        SensorEventListener shake = new SensorEventListener() {
            private long lastShake = -SHAKE_GAP_MS;

            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                long now = SystemClock.uptimeMillis();
                if (Math.sqrt(x * x + y * y + z * z) > SHAKE_ACCELERATION && now - lastShake >= SHAKE_GAP_MS) {
                    lastShake = now;
                    a(activity, adapter, listener);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensors.registerListener(shake, accelerometer, SensorManager.SENSOR_DELAY_UI);
        listening.put(activity, shake);
    }

    public void stop(Activity activity) {
        SensorEventListener shake = listening.remove(activity);
        if (shake != null) {
            ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shake);
        }
    }
}
