// Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver, the receiver
// the manifest names: hands each intent a GCM host sends on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        // Unlike the library, no wake lock.
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
