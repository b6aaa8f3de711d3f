/*
 * Broadcast receiver whose onReceive is empty, so delivering a broadcast to it has no effect.
 */
package com.prirator.mm.module.service.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopUpServiceBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
  }
}
