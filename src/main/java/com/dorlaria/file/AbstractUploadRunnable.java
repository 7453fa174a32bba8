/*
 * Base for upload tasks that work on one MpPhysicalFiles record held in file, which setFile must
 * fill before the other methods run. prepareUploadFile registers a blank file with the server and
 * stores the returned ids. saveFileStatus persists status changes through the queue's update
 * operation, and notifyFileStatusChange posts progress on the default EventBus. checkUploadResult
 * reads a server reply. Subclasses implement run and may set reader.
 */
package com.dorlaria.file;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.utils.NetworkUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

// define base class of upload runnable

public abstract class AbstractUploadRunnable implements Runnable {
	protected MpPhysicalFiles file; // the file associated this runnable
	protected BlockReader reader = null;

	protected boolean assertNetwork() {
		return NetworkUtils.checkNet(BaseApp.getApplicationInstance());
	}

	// update the upload status of the file and persist it
	protected void saveFileStatus(String uploadStatus, String errExceptionStatus,
			long uploadSize) {
		// The status is compared ignoring case. COMPLETE and TO_COMPLETE reset the error count and
		// set uploadSize to fileSize, ignoring the argument. EXCEPTION adds one error and keeps
		// the old size, and any other status records the given size.
		file.uploadStatus = uploadStatus;
		if ("COMPLETE".equalsIgnoreCase(uploadStatus)) {
			file.setIsComplete("Y");
			file.setErrorCount(0L);
			file.setUploadSize(file.fileSize);
		} else if ("TO_COMPLETE".equalsIgnoreCase(uploadStatus)) {
			file.setIsComplete("N");
			file.setErrorCount(0L);
			file.setUploadSize(file.fileSize);
		} else if ("EXCEPTION".equalsIgnoreCase(uploadStatus)) {
			file.setErrorCount(file.errorCount + 1L);
			file.setIsComplete("N");
		} else {
			file.setIsComplete("N");
			file.setUploadSize(uploadSize);
		}
		file.setExceptionStatus(errExceptionStatus);
		DAOUtils.saveEntity(file, DBHandlerQueue.OP_UPDATE);
	}

	protected void notifyFileStatusChange(String evtType, String comment) {
		// The event carries the ids and sizes as they are at call time.
		UploadNotifyEvent evt = new UploadNotifyEvent();
		evt.fileId=file.fileId;
		evt.clientId=file.clientId;
		evt.sourceCode=file.sourceCode;
		evt.sourceId=file.sourceId;
		evt.tagId=file.tagId;
		
		evt.uploadSize=file.uploadSize;
		evt.totalSize=file.fileSize;
		evt.eventType = evtType;
		EventBus.getDefault().post(evt);
	}

	public MpPhysicalFiles getFile() {
		return file;
	}

	public void setFile(MpPhysicalFiles file) {
		this.file = file;
	}

	protected boolean prepareUploadFile() {
		boolean result = true;
		try {
			// check the file size and user id
			if (file.fileSize == 0L) {
				File localFile = new File(file.localPath);
				file.fileSize = localFile.length();
			}
			if (file.createdBy == 0L) {
				file.createdBy = BaseApp.getCurrentUserId();
			}
			file.lastUpdatedBy = file.createdBy;
			String tempReturn = UploadRequest.addBlankFile(file);
			JSONObject returnJsonObject = new JSONObject(tempReturn);
			// fileId, webPath and workspaceId are required; a missing key or a non-JSON reply
			// throws into the catch, which records TO_ADD and returns false.
			JSONObject fileInfo = returnJsonObject.getJSONObject("fileInfo");
			file.fileId = fileInfo.getLong("fileId");
			file.webPath = fileInfo.getString("webPath");
			if (fileInfo.has("thumbnailPath")) {
				file.thumbnailPath = fileInfo.getString("thumbnailPath");
			}
			file.workspaceId = fileInfo.getLong("workspaceId");
			file.uploadSize = 0L;
			file.uploadStatus = "TO_UPLOAD";
			file.errorCount = 0L;
			// An absent or JSON-null isComplete counts as not complete.
			if (fileInfo.has("isComplete") && !fileInfo.isNull("isComplete")) {
				file.isComplete = fileInfo.getString("isComplete");
			} else {
				file.isComplete = "N";
			}
			file.exceptionStatus = null;
			file.sendBlocks = 0L;

			if ("Y".equalsIgnoreCase(file.isComplete)) {
				// when pre-upload indicate the file is already complete,
				// change status to Complete
				saveFileStatus("COMPLETE", null, file.fileSize);
				notifyFileStatusChange("com.sie.mp.file.upload.complete",
						"上传完成");
			} else {
				// when pre-upload success but the file is not complete
				saveFileStatus("TO_UPLOAD", null, 0L);
			}
			DAOUtils.saveEntity(file, DBHandlerQueue.OP_UPDATE);
		} catch (Exception e) {
			saveFileStatus("TO_ADD", "创建文件失败", 0L);
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * True only when the reply is JSON with status equal to 1; null, empty, malformed or
	 * status-less replies give false.
	 */
	protected boolean checkUploadResult(String result) {
		boolean msgFlag = false;
		if (null != result && result.length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("status")) {
					int status = jsonObject.getInt("status");
					if (status == 1) {
						msgFlag = true;
					} else {
						msgFlag = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msgFlag;
	}

}
