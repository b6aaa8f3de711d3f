/*
 * Registers the shared event handlers, keyed by interface class, and then hands off to a subclass
 * for its own handlers. initialize runs registEvents before initAllListeners, so the base bindings
 * for requests, pay navigation, hospital data, user session and timer callbacks exist before any
 * subclass registration runs. Each handler is a new instance bound to the given context.
 */
package com.prirator.mm.eventdispatch;

import android.content.Context;
import android.util.Log;

import com.prirator.mm.eventdispatch.api.EventCallback;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.eventdispatch.impl.HospitalEventHandler;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.prirator.mm.eventdispatch.impl.SystemEventHandler;
import com.prirator.mm.eventdispatch.impl.TimerDispatcher;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.prirator.mm.event.base.BaseEventBuilder;

public abstract class EventBuilder extends BaseEventBuilder {

    protected EventBuilder(Context context) {
        super(context);
    }


    @Override
    public void initialize(Context context) {
        registEvents(context);
        initAllListeners(context);
    }


    private void registEvents(Context context) {
        Log.d("EventBuilder", "registAllEvents");
        HttpEventHandler httpDispatch = new HttpEventHandler(context);
        SystemEventHandler locationDispatch = new SystemEventHandler(context);
        HospitalEventHandler hospitalListener = new HospitalEventHandler(context);
        UserSessionManager userSessionManager = new UserSessionManager(context);
        TimerDispatcher timerDispatcher = new TimerDispatcher(context);

        // PayNavigator is bound to SystemEventHandler and EventCallback to TimerDispatcher,
        // whatever the local variable names suggest.
        registerListener(RequestSender.class, httpDispatch);
        registerListener(PayNavigator.class, locationDispatch);
        registerListener(HosRepository.class, hospitalListener);
        registerListener(UserSession.class, userSessionManager);
        registerListener(EventCallback.class, timerDispatcher);
    }


    /**
     * Subclass hook called by initialize only after the base handlers are registered; it receives
     * the same context.
     */
    public abstract void initAllListeners(Context context);
}
