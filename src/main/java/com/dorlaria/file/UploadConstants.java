/*
 * Holds the result codes, broadcast actions, record statuses and server action paths that the
 * upload classes share.
 */
package com.dorlaria.file;

import com.dorlaria.request.UrlConstants;

public class UploadConstants {
	
	/**
	 * Result codes are numbered 0 to 5, with 0 for success.
	 */
	public final static int ERR_CODE_SUCCESS = 0;
	public final static int ERR_CODE_BLOCK_ERROR = 1;
	public final static int ERR_CODE_COMPLETED = 2;
	public final static int ERR_CODE_CONTENT_IS_EMPTY = 3;
	public final static int ERR_CODE_NETWORK_EXCEPITON = 4;
	public final static int ERR_CODE_SERVER_EXCEPTION = 5;


	/**
	 * Action names that notifyFileStatusChange sends at each stage of an upload.
	 */
	public final static String BROADCAST_UPLOAD_TO_COMPLETE="com.sie.mp.file.upload.toComplete";
	public final static String BROADCAST_UPLOAD_COMPLETE="com.sie.mp.file.upload.complete";
	public final static String BROADCAST_UPLOAD_ERROR="com.sie.mp.file.upload.exception";
	public final static String BROADCAST_UPDATE_PROGRESS="com.sie.mp.file.upload.updateProgress";
	public final static String BROADCAST_BEGIN_UPLOAD="com.sie.mp.file.upload.beginUpload";
	public final static String BROADCAST_ADD_BLANK_FILE="com.sie.mp.file.upload.addBlankFile";
	
	/**
	 * Values stored in a record's upload status. loadPendingFiles requeues only TO_ADD, TO_UPLOAD
	 * and EXCEPTION records, so COMPLETE and TO_COMPLETE records stay out of the queue.
	 */
	public final static String UPLOAD_STATUS_TO_ADD="TO_ADD";
	public final static String UPLOAD_STATUS_COMPLETE="COMPLETE";
	public final static String UPLOAD_STATUS_EXCEPTION="EXCEPTION";
	public final static String UPLOAD_STATUS_TO_COMPLETE="TO_COMPLETE";
	public final static String UPLOAD_STATUS_TO_UPLOAD="TO_UPLOAD";

	
	/**
	 * Server action paths. Each is appended to REMOTE_HOST to form a request URL, as
	 * FilePostUploadRunnable does with UPLOAD_POST_ACTION.
	 */
	public final static String UPLOAD_QUERY_PENDING_BLOCKS="com.ybt.fileHandler.upload.queryPendingBlocks.biz.ext";
	public final static String UPLOAD_STREAM_ACTION="fileUpload";
	public final static String UPLOAD_POST_ACTION = "com.ybt.fileHandler.upload.receiveWebUpload.biz.ext";
	public final static String UPLOAD_START_ACTION = "com.sie.mp.filemgr.mobile.uploadStart.biz.ext";
	public final static String ADD_CLIENT_FILE_ACTION = "com.ybt.fileHandler.upload.prepareFileUpload.biz.ext";
	public final static String ADD_CLIENT_MULIT_FILE_ACTION = "com.sie.mp.filemgr.file.addMultiBlankClientFiles.biz.ext";
	public final static String UPLOAD_COMPLETED_ACTION = "com.sie.mp.filemgr.mobile.fileUploadCompleted.biz.ext";
	public final static String UPLOAD_ACTION = "com.sie.mp.filemgr.file.receiveBlockEx.biz.ext";
	
	/**
	 * This is copied from UrlConstants.MP_HOST once, when the class loads. It is not final, so it
	 * can be repointed at run time, but later changes to MP_HOST are not picked up.
	 */
	public static String REMOTE_HOST = UrlConstants.MP_HOST;
}
