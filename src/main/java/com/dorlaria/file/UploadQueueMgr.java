/*
 * Keeps one process-wide queue of file records waiting to upload. The queue is fed from three
 * places: database records found by loadPendingFiles, records built here from a local path, and
 * records passed in directly. Creating the single instance starts an UploadConsumer thread, which
 * takes records from the queue and hands each one to a thread pool for upload. New records are
 * saved through DAOUtils before they are queued. clear only empties the queue, so uploads already
 * handed to the pool keep running.
 */
package com.dorlaria.file;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class UploadQueueMgr {
	
	/**
	 * UploadConsumer reads this queue, blocking on take(). A PriorityBlockingQueue is unbounded,
	 * keeps duplicates and orders records by their natural ordering. MpPhysicalFiles must
	 * therefore be Comparable, and a null record is refused with a NullPointerException.
	 */
	PriorityBlockingQueue<MpPhysicalFiles> touploadQueue = new PriorityBlockingQueue<MpPhysicalFiles>();
	
	UploadConsumer consumer;

	ArrayList<MpPhysicalFiles> toCompletes = new ArrayList<MpPhysicalFiles>();
	
	private static UploadQueueMgr instance;
	
	/**
	 * The consumer thread starts as soon as the instance exists, and its loop never ends, so it
	 * runs for the life of the process.
	 */
	private UploadQueueMgr(){
		consumer = new UploadConsumer(this);
		consumer.setPriority(Thread.MAX_PRIORITY);
		consumer.start();
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances and start two
	 * consumer threads.
	 */
	public synchronized static UploadQueueMgr getIntance(){
		if(instance==null){
			instance = new UploadQueueMgr();
		}
		return instance;
	}
	
	
	public void loadPendingFiles(){
		
		// Only auto-upload records with at most 8 errors are requeued. The three queries differ
		// only in status: TO_ADD, TO_UPLOAD and EXCEPTION. If this runs again while a record is
		// still queued, for example on each connectivity broadcast, that record is added a second
		// time.
		List<MpPhysicalFiles> pendingFiles = DAOUtils.queryDataWithOperator(MpPhysicalFiles.class, "AUTO_UPLOAD", "Y", DAOUtils.DAO_OPERATOR_EQ,"UPLOAD_STATUS", UploadConstants.UPLOAD_STATUS_TO_ADD, DAOUtils.DAO_OPERATOR_EQ,"ERROR_COUNT", 8, DAOUtils.DAO_OPERATOR_LE);
		if(pendingFiles!=null){
			for (int i = 0; i < pendingFiles.size(); i++) {
				this.touploadQueue.add(pendingFiles.get(i));
			}
		}
		
		pendingFiles = DAOUtils.queryDataWithOperator(MpPhysicalFiles.class, "AUTO_UPLOAD", "Y", DAOUtils.DAO_OPERATOR_EQ,"UPLOAD_STATUS", UploadConstants.UPLOAD_STATUS_TO_UPLOAD, DAOUtils.DAO_OPERATOR_EQ,"ERROR_COUNT", 8, DAOUtils.DAO_OPERATOR_LE);
		if(pendingFiles!=null) {
			for (int i = 0; i < pendingFiles.size(); i++) {
				this.touploadQueue.add(pendingFiles.get(i));
			}
		}
		pendingFiles = DAOUtils.queryDataWithOperator(MpPhysicalFiles.class, "AUTO_UPLOAD", "Y", DAOUtils.DAO_OPERATOR_EQ,"UPLOAD_STATUS", UploadConstants.UPLOAD_STATUS_EXCEPTION, DAOUtils.DAO_OPERATOR_EQ,"ERROR_COUNT", 8, DAOUtils.DAO_OPERATOR_LE);
		if(pendingFiles!=null) {
			for (int i = 0; i < pendingFiles.size(); i++) {
				this.touploadQueue.add(pendingFiles.get(i));
			}
		}
		UploadUtils.syncUploadFileStatus();
	}
	
	synchronized public void clear(){
		this.touploadQueue.clear();
	}
	
	public void addPendingFile(MpPhysicalFiles file){
		// put never blocks because the queue is unbounded. The consumer picks up the record on its
		// next take().
		this.touploadQueue.put(file);
	}
	
	public void addPendingFiles(MpPhysicalFiles[] files){
		if(files!=null){
			for (MpPhysicalFiles f : files) {
				this.addPendingFile(f);
			}
		}
	}
	
	public void addPendingFiles(List<MpPhysicalFiles> files){
		if(files!=null){
			for (MpPhysicalFiles f : files) {
				this.addPendingFile(f);
			}
		}
	}
	

	/**
	 * Builds an unsaved TO_ADD record for the file at filePath, with a new client id for the
	 * current user. A missing file gives fileSize 0. A null autoUpload means Y and a null
	 * breakPoint means N. A breakPoint of N still goes to block upload when the file exceeds
	 * 262144 bytes, because UploadConsumer also routes on size.
	 */
	public static MpPhysicalFiles preparePendingFile(String filePath,
	    String sourceCode, String sourceId, String tagId, String attribute1,
	    String attribute2, String attribute3, String attribute4,
	    String attribute5, String breakPoint, String autoUpload){
	  
	  MpPhysicalFiles file = new MpPhysicalFiles();

    file.clientId = ClientIdGen.genIdByUserAndPrefix(BaseApp.getCurrentUserId());
    file.filePath = filePath;
    file.localPath = filePath;
    file.localPath = filePath;
    file.sourceCode = sourceCode;
    file.sourceId = sourceId;
    file.tagId = tagId;
    file.creationDate = new Date();
    file.lastUpdateDate = file.creationDate;
    file.attribute1 = attribute1;
    file.attribute2 = attribute2;
    file.attribute3 = attribute3;
    file.attribute4 = attribute4;
    file.attribute5 = attribute5;
    file.setExceptionStatus("NONE");
    file.createdBy = BaseApp.getCurrentUserId();
    file.lastUpdatedBy = BaseApp.getCurrentUserId();
    file.uploadStatus = UploadConstants.UPLOAD_STATUS_TO_ADD;
    File f = new File(filePath);
    file.fileSize = f.length();
    file.setAutoUpload(autoUpload==null?"Y":autoUpload);
    file.setBreakPoint(breakPoint==null?"N":breakPoint);
    file.isDelete = "N";
    file.totalBlock = BlockReader.getBlockCount(f);
    file.fileName = f.getName();
    file.isComplete = "N";
    return file;
	  
	}
	
	public MpPhysicalFiles addPendingFile(String filePath, String sourceCode,
			String sourceId, String tagId, String attribute1, String attribute2,
			String attribute3, String attribute4, String attribute5,
			String breakPoint, String autoUpload) {
	  
	  MpPhysicalFiles file = preparePendingFile(filePath, sourceCode, sourceId,
	      tagId, attribute1, attribute2, attribute3, attribute4, attribute5,
	      breakPoint, autoUpload);

    // The record is saved first, then queued. The caller gets the same object the upload thread
    // works on, so it later sees fields such as fileId and webPath that the upload fills in.
    DAOUtils.saveEntity(file, DBHandlerQueue.OP_ADD);
    addPendingFile(file);
    return file;
    
	}
	
	
public MpPhysicalFiles addPendingFile(String filePath, String sourceCode,
      String sourceId, String tagId,
      String breakPoint, String autoUpload) {
    
    // Same as the eleven-argument form, with all five attributes left null.
    MpPhysicalFiles file = preparePendingFile(filePath, sourceCode, sourceId,
        tagId, null, null, null, null, null,
        breakPoint, autoUpload);

    DAOUtils.saveEntity(file, DBHandlerQueue.OP_ADD);
    addPendingFile(file);
    return file;
    
  }
	
/**
 * Builds the record inline with the same field values as preparePendingFile, then two flags decide
 * what happens to it.
 */
public MpPhysicalFiles addPendingFile(String filePath, String sourceCode,
		String sourceId, String tagId, String attribute1, String attribute2,
		String attribute3, String attribute4, String attribute5,
		String breakPoint, String autoUpload, boolean saveToDB,
		boolean addToQueue){
	  
	  MpPhysicalFiles file = new MpPhysicalFiles();

    file.clientId = ClientIdGen.genIdByUserAndPrefix(BaseApp.getCurrentUserId());
    file.filePath = filePath;
    file.localPath = filePath;
    file.sourceCode = sourceCode;
    file.sourceId = sourceId;
    file.tagId = tagId;
    file.attribute1 = attribute1;
    file.attribute2 = attribute2;
    file.attribute3 = attribute3;
    file.attribute4 = attribute4;
    file.attribute5 = attribute5;
    file.setExceptionStatus("NONE");
    file.createdBy = BaseApp.getCurrentUserId();
    file.lastUpdatedBy = BaseApp.getCurrentUserId();
    file.uploadStatus = UploadConstants.UPLOAD_STATUS_TO_ADD;
    File f = new File(filePath);
    file.fileSize = f.length();
    file.setAutoUpload(autoUpload==null?"Y":autoUpload);
    file.setBreakPoint(breakPoint==null?"N":breakPoint);
    file.totalBlock = BlockReader.getBlockCount(f);
    file.fileName = f.getName();
    file.isDelete = "N";
    file.isComplete = "N";
    file.creationDate = new Date();
    file.lastUpdateDate = file.creationDate;
    // With both flags false the record is returned unsaved, and with saveToDB alone it is only
    // saved. With addToQueue true it is saved and queued, whatever saveToDB says.
    if(saveToDB&&!addToQueue)
    	DAOUtils.saveEntity(file, DBHandlerQueue.OP_ADD);
    if(addToQueue){
    	DAOUtils.saveEntity(file, DBHandlerQueue.OP_ADD);
	    addPendingFile(file);
    }
    return file;
	}
	
	public void addPendingFile(long fileId) {
		// If no record has this fileId and the query yields null, put throws a
		// NullPointerException.
		MpPhysicalFiles f = (MpPhysicalFiles) DAOUtils.queryForEQ(MpPhysicalFiles.class, "FILE_ID", fileId);
		addPendingFile(f);
	}
}
