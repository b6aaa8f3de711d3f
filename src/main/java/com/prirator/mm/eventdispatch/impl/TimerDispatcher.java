/*
 * Fires one stored event repeatedly on a java.util.Timer. setEvent records the event type, data
 * and period, and start schedules a task that first runs 60 seconds later and then every
 * intervalMs. Each run passes the stored type and data to dispatchDelayed with zero delay.
 */
package com.prirator.mm.eventdispatch.impl;

import android.content.Context;

import com.prirator.mm.event.base.HandlerBroadcaster;
import com.prirator.mm.eventdispatch.api.EventCallback;

import java.util.Timer;
import java.util.TimerTask;

public class TimerDispatcher extends HandlerBroadcaster implements EventCallback {
    private Context context;
    Runnable action = null;
    TimerTask timerTask = null;
    Timer timer;
    int eventType;
    Object eventData;
    long intervalMs;

    public TimerDispatcher(Context context) {
        this.context = context;
    }

    @Override
    public void setEvent(int eventType, Object eventData, long timeInterval) {
        // The task reads these fields on each run, so a later setEvent changes what subsequent
        // runs send.
        this.eventType = eventType;
        this.eventData = eventData;
        this.intervalMs = timeInterval;
    }

    @Override
    public void start() {
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                dispatchDelayed(eventType, eventData, 0);
            }
        };
        this.timer = new Timer();
        // intervalMs must be positive, because Timer.schedule rejects a zero or negative period;
        // setEvent has to come first.
        this.timer.schedule(timerTask, 60 * 1000L, intervalMs);
    }

    @Override
    public void stop() {
        // Does nothing before the first start. A cancelled Timer cannot be reused, so start always
        // creates a new one.
        if (timer != null) {
            timer.cancel();
        }
    }

}
