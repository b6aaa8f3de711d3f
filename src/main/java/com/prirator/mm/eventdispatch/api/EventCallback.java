package com.prirator.mm.eventdispatch.api;

/**
 * 事件回调。
 * 
 */
public interface EventCallback {
    /**
     * 开始时调用。
     */
    void onStart();

    /**
     * 每个事件触发后调用。
     * 
     * @param event_id 事件ID。
     * @param result 结果数据。
     * @param errCode 错误码。
     */
    void onEvent(int event_id, Object result, long errCode);

    /**
     * 结束时调用。
     */
    void onStop();
}
