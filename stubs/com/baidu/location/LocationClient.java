// Stand-in for Baidu location's client. There is no location device or service: once started it
// reports a set position to its listeners on the main thread, once, or every scan span (1000 ms or
// more) until stopped. The position is read from the Java system properties location.latitude,
// location.longitude, location.city and location.cityCode (defaults: central Nanjing, 32.0603,
// 118.7969, "南京市", Baidu city code "315").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private static BDLocation currentLocation() {
        return new BDLocation(
                Double.parseDouble(System.getProperty("location.latitude", "32.0603")),
                Double.parseDouble(System.getProperty("location.longitude", "118.7969")),
                System.getProperty("location.city", "南京市"),
                System.getProperty("location.cityCode", "315"));
    }
}
