/*
 * Receives location fixes, logs each one's latitude and longitude, and forwards it to the
 * LocationEventHandler. Each fix carries whichever requestCode is set at the moment it arrives.
 * requestCode is 0 until setRequestCode is called, and a later call relabels every fix that
 * follows.
 */
package com.prirator.thirdparty.com.baidu.location;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.prirator.mm.eventdispatch.impl.LocationEventHandler;

/**
 * 定位结果监听：记录每次定位结果，并按当前的 requestCode 交给 LocationEventHandler 分发。
 */
public class LocationLogger implements BDLocationListener {

    private LocationEventHandler handler;
    private int requestCode;

    public LocationLogger(LocationEventHandler handler) {
        this.handler = handler;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Log.d("location", "onReceiveLocation requestCode:" + requestCode + " latitude:"
                + location.getLatitude() + " longitude:" + location.getLongitude());
        handler.onLocationReceived(requestCode, location);
    }
}
