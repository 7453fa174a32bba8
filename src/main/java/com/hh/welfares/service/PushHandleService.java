/*
 * Each delivered intent is taken on the worker thread and ignored; IntentService stops itself once
 * its queue is empty.
 */
package com.hh.welfares.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Service registered with the push SDK to receive its messages. The app takes no action on a push
 * message.
 */
public class PushHandleService extends IntentService {

    public PushHandleService() {
        // Names the worker thread.
        super("PushHandleService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
