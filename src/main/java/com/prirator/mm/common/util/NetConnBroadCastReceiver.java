/*
 * Reacts to connectivity broadcasts by reading the Wi-Fi and mobile network states. When exactly
 * one of the two is connected, it takes one queued command from StringQueue and then runs the
 * onNetworkConnected hook. The only command handled is "001", which sends a terminal sign-in
 * request for the current user and only logs the result. The two state fields persist between
 * broadcasts on the same instance, so a type whose info is unavailable keeps its previous state.
 */
package com.prirator.mm.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.prirator.mm.MmApplication;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.ResponseCallback;
import com.lidroid.xutils.exception.HttpException;

/**
 * 网络连接监听-广播
 */
public class NetConnBroadCastReceiver extends BroadcastReceiver {
    

    NetworkInfo.State wifiState = null;
    
    NetworkInfo.State mobileState = null;

    @Override
    public void onReceive(Context context, Intent intent) {
         
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        }
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        }
        // No branch runs when both are connected or either state is still null. For example, Wi-Fi
        // CONNECTED with mobile DISCONNECTED takes the second branch.
        if (wifiState != null && mobileState != null
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED == mobileState) {
            // The queue step runs before the hook, so a subclass overriding onNetworkConnected
            // finds the command already consumed.
            dealWithQueue();
            onNetworkConnected();
        } else if (wifiState != null && mobileState != null
                && NetworkInfo.State.CONNECTED == wifiState
                && NetworkInfo.State.CONNECTED != mobileState) {
            dealWithQueue();
            onNetworkConnected();
        } else if (wifiState != null && mobileState != null
                && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED != mobileState) {
            
        }
    }

    /**
     * <p>从StringQueue取出网络连通时待处理的事件任务</p>
     * 001 向服务器发送签到信息
     */
    protected void dealWithQueue() {
        // Only one command is taken per broadcast, and a command other than "001" is removed and
        // dropped.
        String command = StringQueue.getInstance().dequeue();
        if (!Validator.isEmpty(command)) {
            if (command.equalsIgnoreCase("001")) {
                Log.i("my", "NetConnBroadCastReceiver_dealwithQueue_向服务器签到");
                initTerminalSignIn();
            }
        }
    }

    /**
     * Empty hook for subclasses, called after the queue step on each qualifying broadcast.
     */
    protected void onNetworkConnected() {
    }
    
    /**
     * 监听到网络开通，进行手机终端签到
     */
    private void initTerminalSignIn(){
        MmApplication application = MmApplication.getInstance();        
        UserSessionManager userManager = new UserSessionManager(application);
        HttpEventHandler mHttpEventHandler = new HttpEventHandler(application);        
        // With no logged-in user or a blank id, the request is sent with idNo left as the empty
        // string.
        String idNo = "";        
        if (userManager.getCurrentUser() != null) {
            String tempIdNo = userManager.getCurrentUser().getIdNo();
            if (!StringUtils.isEmpty(tempIdNo)) {
                idNo = tempIdNo;
            }
        }
        // Both callbacks only log, so a failed sign-in is not put back on the queue.
        mHttpEventHandler.send(new ApiRequests().terminalSignIn(idNo), NullResult.class,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(HttpEventHandler handler, Object responseObject, int tag, String msg) {
                        Log.i("my", "NetConnBroadCastReceiver_initTerminalSignIn_网络开通签到成功");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("my", "NetConnBroadCastReceiver_initTerminalSignIn_网络开通签到失败");
                    }

                });        
    }
}
