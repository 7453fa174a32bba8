/*
 * A client binds, gets the service from ServiceBinder and calls downNewFile. That method posts a
 * progress notification and hands the download to DownloadingTask with a callback. The callback
 * updates the notification, and on success or error it calls done, which clears the state and
 * posts the installer or an error toast to the main thread before calling stopSelf.
 */
package com.hh.welfares.utils;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.hh.welfares.R;
import com.hh.welfares.app.ModComm;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.version.DownloadingTask;

import java.io.File;

/**
 * Started and bound service that downloads a new app version to ModComm.getAPKROOTPATH() + Config.UPDATE_APKNAME,
 * shows the progress in a notification and opens the installer when done, then stops. One download at a time.
 */
public class DownloadService extends Service {

    /**
     * Static, so the one-at-a-time guard spans all instances; done resets it.
     */
    public static boolean isRunning = false;

    private ServiceBinder binder = new ServiceBinder();
    /**
     * Bound to the main looper, so done can be reached from any thread and still show a Toast and
     * start an activity.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public class ServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * @param url      the file to download
     * @param notifyId id of the progress notification
     * @param appName  title of the progress notification
     */
    public void downNewFile(final String url, final int notifyId, final String appName) {
        if (isRunning) {
            return;
        }
        isRunning = true;
        // Ongoing keeps the notification from being swiped away while downloading; progress runs
        // from 0 to 100 and is not indeterminate.
        final Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.stat_sys_download)
                .setTicker(getString(R.string.update_app_title))
                .setContentTitle(appName)
                .setContentText(getString(R.string.update_app_content))
                .setOngoing(true)
                .setProgress(100, 0, false);
        ShopApp.getInstance().getNotificationManager().notify(notifyId, builder.getNotification());

        // Uses the same directory and name as the task below, so the installer opens the file that
        // was just written.
        final File file = new File(ModComm.getAPKROOTPATH(), Config.UPDATE_APKNAME);
        DownloadingTask task = new DownloadingTask(url, ModComm.getAPKROOTPATH(), Config.UPDATE_APKNAME);
        task.setCallback(new DownloadingTask.DownloadCallback() {
            private int lastPercent = 0;

            @Override
            public void onProgressChanged(int percent) {
                // Re-notifies only when the percent changes, so there are at most 100 updates.
                // lastPercent starts at 0 to match the first notification, so a first report of 0
                // is skipped.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    builder.setProgress(100, percent, false);
                    ShopApp.getInstance().getNotificationManager().notify(notifyId, builder.getNotification());
                }
            }

            @Override
            public void onSucceed() {
                done(notifyId, file, true);
            }

            @Override
            public void onError(int code) {
                done(notifyId, file, false);
            }
        });
        task.doDownload();
    }

    /** Ends the download: drops the notification, then opens the installer or says it failed, and stops the service. */
    private void done(int notifyId, final File file, final boolean succeed) {
        ShopApp.getInstance().getNotificationManager().cancel(notifyId);
        // Cleared before the posted work runs, so a new downNewFile can start before this service
        // stops.
        isRunning = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (succeed) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Needed to start an activity from a Service context, which has no task of its
                    // own.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    T.showShort(DownloadService.this, getString(R.string.dialg_update_download_error));
                }
                // Stops the started service; while a client stays bound, the service lives on
                // until it unbinds.
                stopSelf();
            }
        });
    }
}
