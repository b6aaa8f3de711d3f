/*
 * Configures and drives location requests on the application's shared location client and forwards
 * results to dispatch, tagged by request code. setScanSpan registers one listener lazily and then
 * starts or restarts the client; start, whatever its name, stops a running client. The stored
 * context must be the NjApplication instance, since it is cast to reach locationClient.
 */
package com.prirator.mm.eventdispatch.impl;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prirator.mm.NjApplication;
import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.event.base.HandlerBroadcaster;
import com.prirator.thirdparty.com.baidu.location.LocationLogger;

public class LocationEventHandler extends HandlerBroadcaster implements LocationService {

    private Context context;

    public LocationEventHandler(Context context) {
        this.context = context;
    }

    private LocationLogger locationListener;

    /**
     * Returns a new client on each call, while the request methods below use the application's
     * client instead.
     */
    @Override
    public LocationClient getClient() {
        return new LocationClient(context);
    }



    @Override
    public void setClient(LocationClient locationClient) {
        locationClient.setLocOption(buildOption());
    }



    //默认
    public  LocationClientOption buildOption(){

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setIgnoreKillProcess(true);//可选，默认ture，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
        return option;
    }



    // 注册监听并（重新）启动定位，结果按 requestCode 分发
    @Override
    public void setScanSpan(int requestCode){

        // The listener is created and registered only once, so repeated calls do not stack
        // listeners; later calls only change its request code.
        if(locationListener ==null ){
            locationListener = new LocationLogger(this);
            ((NjApplication)context).locationClient.registerLocationListener(locationListener);
        }
        locationListener.setRequestCode(requestCode);
        // A running client is stopped and started again so that a fresh fix is requested for the
        // new request code.
        if(!((NjApplication) context).locationClient.isStarted()){
            Log.d("aaa", "mLocationClient.start()");
            ((NjApplication) context).locationClient.start();
        } else{
            ((NjApplication) context).locationClient.stop();
            ((NjApplication) context).locationClient.start();
        }
    }




    @Override
    public void start() {
        if(((NjApplication) context).locationClient.isStarted() ){
            Log.d("aaa", "mLocationClient.stop()");
            ((NjApplication) context).locationClient.stop();
        }
    }

    /**
     * Hands a location result to the broadcaster, keyed by requestCode.
     */
    public void onLocationReceived(int requestCode, BDLocation location) {
        this.dispatch(requestCode, location);
    }
}
