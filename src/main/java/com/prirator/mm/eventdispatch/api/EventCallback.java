package com.prirator.mm.eventdispatch.api;

/**
 * 事件回调。
 * 
 */
public interface EventCallback {
    /**
     * 开始时调用。
     */
    void start();

    /**
     * 设置定时分发的事件。
     * 
     * @param eventType 事件ID。
     * @param eventData 事件数据。
     * @param timeInterval 分发间隔（毫秒）。
     */
    void setEvent(int eventType, Object eventData, long timeInterval);

    /**
     * 结束时调用。
     */
    void stop();
}
