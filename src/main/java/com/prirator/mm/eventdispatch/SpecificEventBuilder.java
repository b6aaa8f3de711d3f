/*
 * Process-wide EventBuilder that adds schedule, location and pedometer handlers on top of the base
 * set. getInstance creates the single instance on its first call. initAllListeners runs after the
 * base registration and binds each of the three service interfaces to a new handler built from the
 * context.
 */
package com.prirator.mm.eventdispatch;

import android.content.Context;
import android.util.Log;

import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.eventdispatch.api.PedometerService;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.prirator.mm.eventdispatch.impl.EventDispatcher;
import com.prirator.mm.eventdispatch.impl.LocationEventHandler;
import com.prirator.mm.eventdispatch.impl.PedometerManager;

public class SpecificEventBuilder extends EventBuilder {

    private static SpecificEventBuilder instance;

    private SpecificEventBuilder(Context context) {
        super(context);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static SpecificEventBuilder getInstance(final Context context) {
        if (instance == null) {
            instance = new SpecificEventBuilder(context);
        }
        return instance;
    }

    @Override
    public void initAllListeners(Context context) {
        registSpecificHandlers(context);
    }

    private void registSpecificHandlers(Context context) {
        Log.d("SpecificEventBuilder", "registAllSpecificEvents");

        EventDispatcher scheduleDispatcher = new EventDispatcher(context);
        LocationEventHandler locationHandler = new LocationEventHandler(context);
        PedometerManager pedometerManager = new PedometerManager(context);

        registerListener(ScheduleService.class, scheduleDispatcher);
        registerListener(LocationService.class, locationHandler);
        registerListener(PedometerService.class, pedometerManager);
    }

}
