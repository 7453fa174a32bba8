/*
 * A process-wide singleton that creates download task records and starts them. addDownloadTask
 * skips any request that matches a stored task which is still PENDING or ACTIVE. Otherwise it
 * persists a new PENDING record, keeps it in an in-memory list and hands it to a fresh
 * DownloadRequest. That request's success and error callbacks later call closeTask to drop the
 * task from the list. The public methods are synchronized on the instance, so adding and removing
 * tasks do not interleave.
 */
package com.dorlaria.file;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述：文件下载管理器<br>
 *
 * </p>
 */
public class DownloadMgr {

    /**
     * Created lazily by getInstance.
     */
    private static DownloadMgr instance;

    /**
     * Holds the tasks started in this process that have not yet finished or failed. Its size also
     * supplies the notification id.
     */
    private List<MpDownloadTasks> queues = new ArrayList<>();

    private DownloadMgr() {

    }

    /**
     * Synchronizing on the class ensures concurrent first calls create only one instance.
     */
    public synchronized static DownloadMgr getInstance() {
        if (null == instance) {
            instance = new DownloadMgr();
        }
        return instance;
    }

    public synchronized void addDownloadTask(String sourceCode, long sourceId, String attribute, String serverUrl,
                                             String localPath, String fileName, String fileTitle, boolean isShowNotification) {
        // Only tasks in PENDING or ACTIVE state block a new request. Tasks stored as FINISH or
        // ERROR allow the same source to be downloaded again.
        boolean hasSameTask = hasSameTask(sourceCode, sourceId, attribute);
        if (hasSameTask) {
            return;
        }
        MpDownloadTasks task = new MpDownloadTasks();
        task.clientId = ClientIdGen.genIdByUserAndPrefix(BaseApp.getCurrentUserId());
        task.attribute1 = attribute;
        task.downloadProgress = 0f;
        task.endDate = null;
        task.errorCount = 0l;
        task.fileSize = 0l;
        task.localFile = fileName;
        task.localPath = localPath;
        task.serverUrl = serverUrl;
        task.showNotification = isShowNotification ? "Y" : "N";
        task.sourceCode = sourceCode;
        task.sourceId = sourceId;
        task.startDate = null;
        task.taskStatus = "PENDING";
        task.fileTitle = fileTitle;
        // Saved as PENDING first. DownloadRequest.download then rewrites the record as ACTIVE.
        DAOUtils.saveEntity(task, DBHandlerQueue.OP_ADD);
        queues.add(task);
        DownloadRequest downloadRequest = new DownloadRequest();
        // The id is the list size after adding, so it can repeat. For example, with two tasks
        // running the ids are 1 and 2; after the first closes, the next new task also gets 2.
        downloadRequest.setNotificationId(queues.size());
        downloadRequest.setTask(task);
        downloadRequest.download();
    }

    private boolean hasSameTask(String sourceCode, long sourceId, String attribute) {
        List<MpDownloadTasks> tasks = null;
        // A null or blank attribute matches on source code and id only, so stored tasks with any
        // attribute count as duplicates.
        if (attribute == null || attribute.trim().length() == 0) {
            tasks = DAOUtils.queryDataSimple(MpDownloadTasks.class, "SOURCE_CODE", sourceCode, "SOURCE_ID", sourceId);
        } else {
            tasks = DAOUtils.queryDataSimple(MpDownloadTasks.class, "SOURCE_CODE", sourceCode, "SOURCE_ID", sourceId, "ATTRIBUTE1", attribute);
        }
        if (tasks == null || tasks.size() == 0) {
            return false;
        }
        boolean hasRunning = false; //是否有正在下载队列
        int len = tasks.size();
        for (int i = 0; i < len; i++) {
            String status = tasks.get(i).taskStatus;
            if ("PENDING".equalsIgnoreCase(status) || "ACTIVE".equalsIgnoreCase(status)) {
                hasRunning = true;
                break;
            }
        }
        return hasRunning;
    }

    public synchronized void closeTask(MpDownloadTasks task) {
        // Called from DownloadRequest's completion and error callbacks. It removes by List.remove
        // object matching.
        queues.remove(task);
    }
}
