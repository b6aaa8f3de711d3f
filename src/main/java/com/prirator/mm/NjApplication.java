/*
 * Extends the shared application with location and map setup: onCreate runs all base setup first,
 * then configures the location event handler, takes its client and sets it back, and initialises
 * the Baidu map SDK.
 */
package com.prirator.mm;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.eventdispatch.impl.LocationEventHandler;

public class NjApplication extends MmApplication{
    public LocationClient locationClient;
    public LocationService eventDispatcher;

    @Override
    public void onCreate() {
        super.onCreate();

        com.umeng.fb.f.b.a(this).b(false);

        // The handler is built with the application as its context, so it lives as long as the
        // process does.
        eventDispatcher = new LocationEventHandler(this);
        locationClient = eventDispatcher.getClient();
        eventDispatcher.setClient(locationClient);

        /***
         * 初始化百度地图sdk
         */
        SDKInitializer.initialize(getApplicationContext());
    }
}
