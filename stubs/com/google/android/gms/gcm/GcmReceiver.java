// Stand-in for GCM's GcmReceiver (play-services-gcm): these machines can't have Google Play
// services, so no message comes from Google; a push message handed to this receiver goes to the
// app's listener service.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Receives com.google.android.c2dm.intent.RECEIVE and starts the service of this package that
 * handles that action (the app's GcmListenerService), with the message in the intent's extras and
 * without the receiver's category, which the service's filter doesn't have.
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).putExtras(intent);
        service.setPackage(context.getPackageName());
        ResolveInfo handler = context.getPackageManager().resolveService(service, 0);
        if (handler == null || handler.serviceInfo == null) {
            return;
        }
        service.setClassName(handler.serviceInfo.packageName, handler.serviceInfo.name);
        context.startService(service);
    }
}
