package com.prirator.mm.event.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.prirator.mm.event.listener.ServiceListener;

import java.util.List;
import java.util.Vector;

/**
 * This is used to broadcast a message to many handlers.
 */
public class HandlerBroadcaster implements ServiceListener {
    // All the handlers
    protected List<Handler> handlers = new Vector<Handler>();

    /**
     * No setup is needed; registration alone makes a handler receive dispatches.
     */
    @Override
    public void init(Context context) {}

    @Override
    public void register(Handler theHandler) {
        // The list is a Vector, so add and remove take its monitor and wait while a dispatch loop
        // holds it.
        handlers.add(theHandler);
    }

    @Override
    public void unregister(Handler theHandler) {
        handlers.remove(theHandler);
    }

    /** Only use what.
     * @param what
     */
    public void dispatchEmpty(int what) {
        // Holding the list's monitor stops register or unregister from changing it mid-loop, which
        // would throw ConcurrentModificationException.
        synchronized (handlers) {
            for (Handler hl : handlers) {
                hl.sendEmptyMessage(what);
            }
        }
    }

    /** Use what, obj.
     * @param what
     * @param obj
     */
    public void dispatch(int what, Object obj) {
        // A null obj falls back to an empty message, so receivers never see msg.obj set to null.
        if (obj == null) {
            dispatchEmpty(what);
        } else {
            synchronized (handlers) {
                for (Handler hl : handlers) {
                    // Each handler gets its own Message, because one Message instance cannot be
                    // queued on two handlers.
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = obj;
                    hl.sendMessage(msg);
                }
            }
        }
    }

    /** Use what and a delay interval.
     * @param what
     * @param delay - ms time delay before sending the message
     */
    public void dispatchEmptyDelayed(int what, long delay) {
        synchronized (handlers) {
            for (Handler hl : handlers) {
                hl.sendEmptyMessageDelayed(what, delay);
            }
        }
    }

    /** Use what, obj, and a delay interval.
     * @param what
     * @param obj
     * @param delay - ms time delay before sending the message
     */
    public void dispatchDelayed(int what, Object obj, long delay) {
        // As in dispatch, a null obj sends an empty delayed message carrying only what.
        if (obj == null) {
            dispatchEmptyDelayed(what, delay);
        } else {
            synchronized (handlers) {
                for (Handler hl : handlers) {
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = obj;
                    // The delay is in milliseconds and counts from this call, separately for each
                    // handler.
                    hl.sendMessageDelayed(msg, delay);
                }
            }
        }
    }
}
