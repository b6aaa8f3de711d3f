/*
 * Contract for a listener that is set up with a Context and then has Handlers registered and
 * unregistered.
 */
package com.prirator.mm.event.listener;

import android.content.Context;
import android.os.Handler;

public interface ServiceListener {
    void init(Context context);
    void register(Handler handler);
    void unregister(Handler handler);
}
