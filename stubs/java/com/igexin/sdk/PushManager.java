/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which can't be had here: no push
 * service exists. initialize() does nothing; registerPushIntentService() starts the app's push
 * service, as the SDK does when it hands the service its events.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; the SDK starts its push connection on this call.
     */
    public void initialize(Context context, Class<? extends Service> userServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends Service> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }
}
