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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bound service that downloads a new app version to ModComm.getAPKROOTPATH() + Config.UPDATE_APKNAME,
 * shows the progress in a notification and opens the installer when done. One download at a time.
 */
public class DownloadService extends Service {

    public static boolean isRunning = false;

    private ServiceBinder binder = new ServiceBinder();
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
        final Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.stat_sys_download)
                .setTicker(getString(R.string.update_app_title))
                .setContentTitle(appName)
                .setContentText(getString(R.string.update_app_content))
                .setOngoing(true)
                .setProgress(100, 0, false);
        ShopApp.getInstance().getNotificationManager().notify(notifyId, builder.getNotification());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(ModComm.getAPKROOTPATH(), Config.UPDATE_APKNAME);
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() == 200) {
                        long total = conn.getContentLength();
                        file.getParentFile().mkdirs();
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buf = new byte[10240];
                        long done = 0;
                        int lastPercent = 0;
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            done += len;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                builder.setProgress(100, percent, false);
                                ShopApp.getInstance().getNotificationManager().notify(notifyId, builder.getNotification());
                            }
                        }
                        fos.close();
                        is.close();
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShopApp.getInstance().getNotificationManager().cancel(notifyId);
                isRunning = false;
                final boolean succeed = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeed) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            startActivity(intent);
                        } else {
                            T.showShort(DownloadService.this, getString(R.string.dialg_update_download_error));
                        }
                    }
                });
            }
        }).start();
    }
}
