/*
 * Runs as an Android service that keeps the upload queue in step with connectivity and lets bound
 * clients add files. onCreate loads pending records from the database and registers a receiver for
 * connectivity changes. On each change the queue is reloaded when a network is available and
 * emptied when not, and onDestroy unregisters the receiver. Every add method forwards to the
 * UploadQueueMgr singleton, so the first use also starts its consumer thread.
 */
package com.dorlaria.file;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.dorlaria.beans.gen.MpPhysicalFiles;

import java.util.List;

public class UploadService extends Service {
	
	public static final String UPLOAD_START_SERVICE_ACTION = "std.app.upload.uploadservice.start";
	public static final String UPLOAD_BIND_SERVICE_ACTION = "std.app.upload.uploadservice.bind";
	
	private final IBinder binder = new UploadBinder();
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				//监听网络广播
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// With a usable network, stored records are queued again. With none, queued
				// records are dropped, and on reconnect loadPendingFiles brings back those still
				// in a requeued status.
				if (info != null && info.isAvailable()) {
					
					UploadQueueMgr.getIntance().loadPendingFiles();
				} else {
					UploadQueueMgr.getIntance().clear();
				}
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same binder, and its getService hands clients in the same process
		// the service object itself.
		return binder;
	}

	public class UploadBinder extends Binder{
		
		public  UploadService getService(){
			
			return UploadService.this;
		}
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		// Stored records are queued at once, without waiting for the first connectivity change.
		UploadQueueMgr.getIntance().loadPendingFiles();
		//创建广播接收者对象  
		IntentFilter mFilter = new IntentFilter();  
		//添加接收网络变化的Action  
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
		//注册广播  
		registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		//服务销毁时注销广播  
		unregisterReceiver(mReceiver);
	}
	
	public void addPendingFile(MpPhysicalFiles file){
		UploadQueueMgr.getIntance().addPendingFile(file);
	}
	
	public void addPendingFiles(MpPhysicalFiles[] array){
		
		UploadQueueMgr.getIntance().addPendingFiles(array);
	}
	
	public void addPendingFiles(List<MpPhysicalFiles> list){
		UploadQueueMgr.getIntance().addPendingFiles(list);
	}
	
	public MpPhysicalFiles addPendingFile(String filePath, String sourceCode,
			String sourceId, String tagId, String attribute1, String attribute2,
			String attribute3, String attribute4, String attribute5,
			String breakPoint, String autoUpload) {
		
		return UploadQueueMgr.getIntance().addPendingFile(filePath, sourceCode, sourceId, tagId, attribute1, attribute2, attribute3, attribute4, attribute5, breakPoint, autoUpload);
	}
	
	
public MpPhysicalFiles addPendingFile(String filePath, String sourceCode,
		String sourceId, String tagId, String attribute1, String attribute2,
		String attribute3, String attribute4, String attribute5,
		String breakPoint, String autoUpload,boolean saveToDB,boolean addToQueue) {
		
		// See UploadQueueMgr for how saveToDB and addToQueue combine.
		return UploadQueueMgr.getIntance().addPendingFile(filePath, sourceCode, sourceId, tagId, attribute1, attribute2, attribute3, attribute4, attribute5, breakPoint, autoUpload,saveToDB,addToQueue);
}
	
	
	public void addPendingFile(long fileId){
		UploadQueueMgr.getIntance().addPendingFile(fileId);
	}
}
