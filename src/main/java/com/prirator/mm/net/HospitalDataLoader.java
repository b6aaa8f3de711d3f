/*
 * Refreshes the app's base hospital data and reports, by broadcast, when that is done. refreshData
 * first fetches the service list when no server JSON is held. That fetch, whether it succeeds or
 * fails, notifies observers, signs the terminal in and runs loadAll; otherwise loadAll runs at
 * once. loadAll resets two shared counters and sends the hospital-list and hospital-parameter
 * requests. Each of their callbacks decrements pendingRequests, and the callback that brings it to
 * zero sends one intent, carrying SUCCESS if at least one request saved data and FAILED otherwise.
 */
package com.prirator.mm.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.common.util.StringQueue;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.HSPSService;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.hosdata.DataRspReceiver;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.entity.hosdata.HosParamInfo;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class HospitalDataLoader extends Observable {
    /**
     * Set to true by sendRefreshBroadcast once both loads have replied; nothing in this class sets
     * it back to false.
     */
    public static boolean hosListRefreshed = false;
    private AppPreferences appConfig;
    private RequestSender requester;
    private HosRepository listConsumer;
    private UserSession userSession;
    private Context context;
    private String terminalId = "";
    /**
     * Number of load replies still awaiting; loadAll resets it to 2, one for the hospital list and
     * one for the hospital parameters.
     */
    private int pendingRequests = 2;
    /**
     * Counts loads whose reply had resultType 1; any value above zero makes the broadcast report
     * SUCCESS.
     */
    private int successCount = 0;
    private String serviceUrl = "";
    
    public HospitalDataLoader(Context context, RequestSender requester, 
            HosRepository DAO, UserSession userSession, String terminalId) {
        this.context = context;
        this.requester = requester;
        this.listConsumer = DAO;
        this.userSession = userSession;
        this.terminalId = terminalId;
        this.appConfig = AppPreferences.getInstance();
    }
    
    public void fetchServiceList() {
        // The URL is built from the timestamp of the currently held service JSON, or from an empty
        // string when that JSON does not parse.
        this.requester.upload(UrlConstant.buildCoreServiceUrl(this.getServiceTimestamp()), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String data = responseInfo.result.trim();
                Log.i("url", "getServiceList:" + data);
                
                // A response that is empty or does not parse into an HSPSService leaves the stored
                // preference unchanged.
                if (!StringUtils.isEmpty(data)) {
                    HSPSService result = UrlConstant.parseServerJson(data);
                    if (null != result) {
                        UrlConstant.serverJson = "";
                        appConfig.setHspsService(data);
                    }
                }
                finishLoading();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.w("url", "getServiceList onFailure:" + msg);
                // A failure still goes through finishLoading, so sign-in and the hospital loads
                // run even without a new service list.
                finishLoading();
            }
        });
        
    }
    
    /**
     * Observers are notified before the sign-in and the two loads are sent, so they learn only
     * that the service-list step finished, not that the data is loaded.
     */
    private void finishLoading() {
        setChanged();
        notifyObservers();
        this.signInTerminal();
        this.loadAll();
    }
    
    public void refreshData() {
        // An empty server JSON means no service list is held yet; that branch reaches loadAll
        // through finishLoading, so it does not call loadAll itself.
        if (StringUtils.isEmpty(UrlConstant.getServerJson())) {
            Log.i("url", "get getSeverJson() first, then upDateBase()");
            this.fetchServiceList();
        } else {
            this.loadAll();
        }
        
    }
    
    private void loadAll() {
        // Reset before sending, so the two callbacks count down from 2 to 0 and the broadcast
        // fires once, after the second reply.
        pendingRequests = 2;
        successCount = 0;
        this.loadHospitals();
        this.loadHospitalParams();
    }
    
    /**
     * 终端登陆.
     */
    public void signInTerminal() {
        String idNo = userSession.getCurrentUser().getIdNo();
        requester.send(new ApiRequests().terminalSignIn(idNo), NullResult.class, new ResponseCallback() {
            @Override
            public void onSuccess(HttpEventHandler eventHandler, Object data, int code, String msg) {
                Log.i("my", "initTerminalSignIn_onResponseSuccess");
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Log.i("my", "initTerminalSignIn_onResponseFailure");
                // A failed sign-in is recorded by enqueuing into the shared StringQueue; a
                // successful one is only logged.
                StringQueue.getInstance().enqueue("001");
            }
        });
    }
    
    /**
     * 加载医院列表.
     */
    public void loadHospitals() {
        String cityCode = AppPreferences.getInstance().getCurrentCityCode();
        requester.send(new ApiRequests().searchHospitalInfoNew(cityCode, terminalId), DataRspReceiver.class, new ResponseCallback() {
            @Override
            public void onSuccess(HttpEventHandler eventHandler, Object data, int resultType, String msg) {
                // A resultType other than 1 counts as a reported load but not as a success.
                if (1 == resultType) {
                    List<Hos> hosList = (List<Hos>) JsonUtil.parseBody((DataRspReceiver) data, Hos.class);
                    listConsumer.saveAll(hosList);
                    
                    successCount++;
                }
                // Decremented on every reply, even one with resultType other than 1, so the
                // broadcast is never held back by an unusable result.
                pendingRequests--;
                sendRefreshBroadcast();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                pendingRequests--;
                sendRefreshBroadcast();
            }
        });
    }
    
    /**
     * 加载医院参数表.
     */
    public void loadHospitalParams() {
        String cityCode = AppPreferences.getInstance().getCurrentCityCode();
        requester.send(new ApiRequests().searchHospitalParam(terminalId, cityCode), DataRspReceiver.class, new ResponseCallback() {
            @Override
            public void onSuccess(HttpEventHandler eventHandler, Object data, int resultType, String msg) {
                if (1 == resultType) {
                    List<HosParamInfo> hosParamInfoList = (List<HosParamInfo>) JsonUtil.parseBody((DataRspReceiver) data, HosParamInfo.class);
                    
                    // 存储所有的医院参数
                    List<HosParam> allHospitalParamList = new ArrayList<HosParam>(); 
                    // 遍历所有医院的参数信息
                    if (hosParamInfoList != null) {
                        // Flattens the per-hospital lists into one, stamping each HosParam with
                        // its hospital's code; e.g. hospital A with 3 params and B with none gives
                        // a list of 3, all coded A.
                        for (int i = 0; i < hosParamInfoList.size(); i++) {
                            String hosCode = hosParamInfoList.get(i).getHospitalCode();
                            
                            // 获取每个医院的参数列表
                            List<HosParam> hosParamList = hosParamInfoList.get(i).getHospitalParamList();
                            if (hosParamList != null && hosParamList.size() > 0) {
                                for (HosParam hosParam : hosParamList) {
                                    // 将相应的医院编码设置到 HosParam 中
                                    hosParam.setHospitalCode(hosCode);
                                    allHospitalParamList.add(hosParam);
                                }
                            }
                        }
                    }
                    // A null info list or all-empty inner lists still saves an empty list and
                    // still counts as a success.
                    listConsumer.saveAll(allHospitalParamList);
                    
                    successCount++;
                }
                pendingRequests--;
                sendRefreshBroadcast();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                pendingRequests--;
                sendRefreshBroadcast();
            }
        });
    }
    
    private void sendRefreshBroadcast() {
        // Example: the hospital list fails (2 to 1, nothing sent), then the params reply with
        // resultType 1 (successCount 1, 1 to 0), so the intent carries SUCCESS.
        if (pendingRequests <= 0) {
            Log.i("aaa", "HSPS service: sendHosListRefreshBoardCast");
            hosListRefreshed = true; // 基础数据刷新完毕
            Intent intent = new Intent();
            intent.setAction("action.home.hoslist.refresh");
            intent.putExtra("resultType",
                    successCount > 0 ? ComConstant.ResultType.SUCCESS : ComConstant.ResultType.FAILED);
            context.sendBroadcast(intent);
        }
    }
    
    private String getServiceTimestamp() {
        // Returns an empty string when the held JSON does not parse into an HSPSService.
        HSPSService result = UrlConstant.parseServerJson(UrlConstant.getServerJson());
        if (null != result) {
            return result.getTimestamp();
        } else {
            return "";
        }
    }
}
