/*
 * Wraps one Baidu LocationClient, shared through a lazily created singleton, and passes each
 * received location to every listener held in a key-to-listener map. requestLocation stores its
 * listener under the fixed key "getLocation" and sets the locating flag. The next fix delivered
 * then removes that key and stops the client once no listener is left. startWithInterval keeps
 * fixes coming at the configured span until stopLocation, which also clears every listener.
 */
package com.prirator.mm.common.util;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prirator.mm.NjApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个BaiduLocationHelper默认只会开启一个locationClient
 * 
 * 添加多个监听必须使用addListener("key2",listener)
 * 
 * 获取位置使用requestLocation，获取位置且只获取一次，或者设置位置更新频率
 *
 */
public class BaiduLocationHelper {

    private static BaiduLocationHelper instance;

    private LocationClient locationClient;

    /**
     * One listener per key: addListener with a key already present replaces the earlier listener,
     * and requestLocation always writes the "getLocation" key.
     */
    private Map<String, BDLocationListener> listeners = new HashMap<String, BDLocationListener>();

    boolean locating = false;

    private BaiduLocationHelper() {
        locationClient = new LocationClient(NjApplication.getInstance());

        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                for (Map.Entry<String, BDLocationListener> entry : listeners.entrySet()) {
                    BDLocationListener listener = entry.getValue();
                    listener.onReceiveLocation(location);
                }
                // One-shot handling runs after every listener, including the "getLocation" one,
                // has received this fix; only then is that key dropped, and the client stops if
                // the map is now empty.
                if (locating) {
                    locating = false;
                    listeners.remove("getLocation");
                    if (listeners.size() == 0) {
                        stopLocation();
                    }
                }
            }
        });
    }

    public static BaiduLocationHelper getInstance() {
        if (instance == null) {
            // With no Looper on the calling thread, one is prepared before the LocationClient is
            // built. Looper.loop() then runs this thread's message loop and blocks, so the return
            // below is reached only after that loop ends.
            if (Looper.myLooper() == null) {
                Looper.prepare();
                instance = new BaiduLocationHelper();
                Looper.loop();
            }
            else {
                instance = new BaiduLocationHelper();
            }
        }
        return instance;
    }

    public BaiduLocationHelper addListener(String key, BDLocationListener listener) {
        listeners.put(key, listener);
        return instance;
    }

    public void startWithInterval(int milliSeconds) {
        configureOption(milliSeconds);
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.start();
        }

    }

    public void requestLocation(BDLocationListener listener) {
        addListener("getLocation", listener);
        locating = true;
        // A client that is already running keeps its current scan span; only a stopped client is
        // configured with the 10000 ms span and started.
        if (locationClient != null && !locationClient.isStarted()) {
            startWithInterval(10000);
        }
    }

    public BaiduLocationHelper stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        listeners.clear();
        return instance;
    }

    private void configureOption(int span) {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(span);// 设置发起定位请求的间隔时间
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 返回的定位结果包含GPS数据
        locationClient.setLocOption(option);

    }

}
