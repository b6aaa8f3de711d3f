/*
 * Feeds accelerometer readings to PedometerListener and saves its shared static stepCount.
 * onCreate resets the count, flags an initial sync and starts a Timer that saves the count with
 * today's range. It then registers the listener at the fastest rate and holds a wake lock.
 * onDestroy saves once more, cancels the timer, unregisters the listener and releases the lock.
 */
package com.prirator.mm.module.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.common.util.PedometerListener;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.eventdispatch.impl.PedometerManager;

import java.util.Timer;
import java.util.TimerTask;

public class PedometerCounterService extends Service {

    /**
     * true from onCreate until onDestroy; being static, it can be read without binding.
     */
    public static Boolean running = false;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private SensorManager sensorManager;
    private PedometerListener stepListener;

    private TimerTask saveTask;
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        this.initCounter();
        this.stepListener = new PedometerListener(this);
        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager.registerListener(this.stepListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);

        this.powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // This lock turns the screen on dimmed and keeps it on while held; onDestroy releases it.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "S");
        this.wakeLock.acquire();

        Log.d("pedometer", "PedometerCounterService onCreate");
    }

    private void initCounter() {
        // The count is reset before the timer starts because the first save runs immediately with
        // delay 0.
        PedometerListener.stepCount = 0;
        ComConstant.StepSyncState.initialSync = true;
        this.scheduleSaveTask();
    }

    private void scheduleSaveTask() {
        this.saveTask = new TimerTask() {
            @Override
            public void run() {
                AppPreferences.getInstance().saveStepRecord(PedometerListener.stepCount, DateUtil.getTodayRange()[0], DateUtil.getTodayRange()[1]);
            }
        };

        this.timer = new Timer();
        // Runs on the Timer's own thread every REFRESH_INTERVAL_MS, overwriting the stored record
        // for today's range.
        this.timer.schedule(this.saveTask, 0L, PedometerManager.REFRESH_INTERVAL_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("pedometer", "pedometer service onDestroy");
        running = false;
        // Saves before the timer is cancelled, which keeps the steps taken since the last tick.
        AppPreferences.getInstance().saveStepRecord(PedometerListener.stepCount, DateUtil.getTodayRange()[0], DateUtil.getTodayRange()[1]);
        if (this.timer != null) {
            this.timer.cancel();
        }

        if (this.stepListener != null) {
            this.sensorManager.unregisterListener(this.stepListener);
        }

        if (this.wakeLock != null) {
            this.wakeLock.release();
        }

        Log.d("pedometer", "PedometerCounterService onDestroy");
    }
}
