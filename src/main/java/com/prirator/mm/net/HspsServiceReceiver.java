/*
 * Builds a request sender and a user session from the given Context and fetches drug reminders
 * with them. The fields are assigned only inside onReceive and are replaced on each call.
 */
package com.prirator.mm.net;

import android.content.Context;
import android.util.Log;

import com.prirator.mm.common.util.MedicineRemindAlarmUtil;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;

public class HspsServiceReceiver{
    private RequestSender requestDispatcher;
    private UserSession sessionDispatcher;
    private Context context;
    
    public void onReceive(Context context) {
        Log.i("my", "NJ HSPSServiceReceiver onReceive");
       this.context = context;
       requestDispatcher = new HttpEventHandler(context);
       sessionDispatcher = new UserSessionManager(context);
       
       MedicineRemindAlarmUtil.fetchDrugReminders(requestDispatcher, sessionDispatcher);
    }

}
