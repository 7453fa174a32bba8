/*
 * Runs one download task: an OkHttpUtils GET to task.serverUrl whose FileCallBack writes into
 * localPath/localFile. Progress is mirrored into the task record, which is saved in steps, and
 * into a single DownloadEvent posted on the default EventBus. It can also drive an ongoing
 * progress notification. setTask and setNotificationId must be called before download, as
 * DownloadMgr does. On error or completion the record's status is saved, the notification is
 * cancelled, the task is removed from DownloadMgr's list and a final event is posted with progress
 * -1 or 100.
 */
package com.dorlaria.file;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 描述：文件下载类<br>
 *
 * </p>
 */
public class DownloadRequest {

    /**
     * The progress value that was last written to the database, used to throttle saves.
     */
    private float lastProgress = 0f;
    private float lastNotify = 0f;
    private int notificationId;
    private MpDownloadTasks task;
    /**
     * The same event object is posted every time, so subscribers always see its latest fields.
     */
    private DownloadEvent event;
    private NotificationManager nm;
    private Notification notification;
    private RemoteViews remoteViews;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public MpDownloadTasks getTask() {
        return task;
    }

    public void setTask(MpDownloadTasks task) {
        this.task = task;
    }

    /**
     * Marks the task ACTIVE and saves it before the request starts, so a stored record is never
     * left PENDING once the download begins.
     */
    public void download() {
        if (null == event) {
            event = new DownloadEvent();
        }
        event.task = task;
        event.progress = 0f;
        task.downloadProgress = 0f;
        task.endDate = null;
        task.taskStatus = "ACTIVE";
        task.startDate = new Date();
        DAOUtils.saveEntity(task, DBHandlerQueue.OP_CREATE_OR_UPDATE);
        // This same showNotification check guards the update and close calls, which depend on the
        // notification objects created here.
        if ("Y".equalsIgnoreCase(task.showNotification)) {
            initNotification();
        }
        OkHttpUtils.get().url(task.serverUrl).build()
                .execute(new FileCallBack(task.localPath, task.localFile) {
                    @Override
                    public void inProgress(float progress, long total) {
                        DownloadRequest.this.task.downloadProgress = progress;
                        DownloadRequest.this.event.progress = progress;
                        // Writes to the database only after progress has risen by more than 10
                        // since the last save. For example, starting from 0, the first save
                        // happens at 10.5 and the next above 20.5.
                        if (progress - lastProgress > 10) {
                            lastProgress = progress;
                            DAOUtils.saveEntity(DownloadRequest.this.task, DBHandlerQueue.OP_CREATE_OR_UPDATE);
                        }
                        // The notification refresh and the EventBus post share this gate. The
                        // event already carries the progress set above.
                        if ((progress - lastNotify) * 100 > 1) {
                            if ("Y".equalsIgnoreCase(DownloadRequest.this.task.showNotification)) {
                                updateNotification(progress);
                            }
                            EventBus.getDefault().post(DownloadRequest.this.event);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // An ERROR task no longer counts as running in DownloadMgr.hasSameTask, so
                        // the same source can be queued again.
                        DownloadRequest.this.task.errorCount = DownloadRequest.this.task.errorCount + 1L;
                        DownloadRequest.this.task.taskStatus = "ERROR";
                        DAOUtils.saveEntity(DownloadRequest.this.task, DBHandlerQueue.OP_CREATE_OR_UPDATE);
                        // A progress of -1 tells subscribers that the download failed.
                        DownloadRequest.this.event.progress = -1f;
                        if ("Y".equalsIgnoreCase(DownloadRequest.this.task.showNotification)) {
                            closeNotification();
                        }
                        // The task is removed from the manager's list before subscribers are
                        // notified.
                        DownloadMgr.getInstance().closeTask(DownloadRequest.this.task);
                        EventBus.getDefault().post(DownloadRequest.this.event);
                    }

                    @Override
                    public void onResponse(File response) {
                        DownloadRequest.this.event.progress = 100f;
                        if ("Y".equalsIgnoreCase(DownloadRequest.this.task.showNotification)) {
                            closeNotification();
                        }
                        // FINISH, like ERROR, frees the source for a later addDownloadTask.
                        DownloadRequest.this.task.taskStatus = "FINISH";
                        DownloadRequest.this.task.downloadProgress = 100f;
                        DAOUtils.saveEntity(DownloadRequest.this.task, DBHandlerQueue.OP_CREATE_OR_UPDATE);
                        DownloadMgr.getInstance().closeTask(DownloadRequest.this.task);
                        EventBus.getDefault().post(DownloadRequest.this.event);
                    }
                });
    }

    private void updateNotification(float progress) {
        // Returns when initNotification has not run.
        if (remoteViews == null || nm == null) return;
        // The bar's maximum is 100 and progress is truncated, so 57.9 shows as 57%.
        remoteViews.setProgressBar(R.id.update_notification_progressbar, 100, (int) progress, false);
        remoteViews.setTextViewText(R.id.update_notification_progresstext, (int) progress + "%");
        // Re-posting the same Notification object under the same id replaces the shown
        // notification instead of adding a new one.
        nm.notify(notificationId, notification);
    }

    private void closeNotification() {
        // Cancels by the id that DownloadMgr assigned.
        nm.cancel(notificationId);
    }

    private void initNotification() {
        nm = (NotificationManager) BaseApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(BaseApp.getInstance().getPackageName(), R.layout.layout_notification_progress);
        remoteViews.setTextViewText(R.id.update_notification_title, "程序更新");
        remoteViews.setTextViewText(R.id.update_notification_progresstext, "0%");
        // The bar is indeterminate until the first progress update sets real values.
        remoteViews.setProgressBar(R.id.update_notification_progressbar, 0, 0, true);
        notification = new NotificationCompat.Builder(BaseApp.getInstance().getApplicationContext())
                .setSmallIcon(R.drawable.stat_sys_download)
                .setContentTitle(task.fileTitle).setContentText("0%")
                .setOngoing(true).setContent(remoteViews).build();
        // These flags keep the user from clearing the notification, so only closeNotification
        // removes it.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        }
    }
}
