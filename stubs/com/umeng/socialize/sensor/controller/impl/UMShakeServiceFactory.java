// Stand-in for Umeng's shake service factory: one service per descriptor.
package com.umeng.socialize.sensor.controller.impl;

import com.umeng.socialize.sensor.controller.UMShakeService;

import java.util.HashMap;
import java.util.Map;

public class UMShakeServiceFactory {

    private static final Map<String, UMShakeService> services = new HashMap<String, UMShakeService>();

    public static synchronized UMShakeService a(String descriptor) {
        UMShakeService service = services.get(descriptor);
        if (service == null) {
            service = new UMShakeService();
            services.put(descriptor, service);
        }
        return service;
    }
}
