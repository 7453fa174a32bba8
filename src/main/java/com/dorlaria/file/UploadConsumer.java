package com.dorlaria.file;

import com.dorlaria.beans.gen.MpPhysicalFiles;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadConsumer extends Thread  {
	/**
	 * At most four uploads run at once; further ones wait in the pool's queue.
	 */
	public static final int MAX_POOL_SIZE = 4;
	
	private UploadQueueMgr svr;
	
	private volatile boolean pause;
	
	private ExecutorService pool = Executors.newFixedThreadPool(MAX_POOL_SIZE);
	
	/**
	 * @param service
	 */
	public UploadConsumer(UploadQueueMgr  service) {
		super();
		this.svr = service;
	}
	/**
	 * @return the pause
	 */
	public boolean isPause() {
		return pause;
	}
	/**
	 * @param pause the pause to set
	 */
	public void setPause(boolean pause) {
		this.pause = pause;
	}
	@Override
	public void run() {
		
		// take() blocks until a file is queued. While paused, queued files wait in the queue.
		// Every exception is ignored, and the loop never ends.
		while(true){
			MpPhysicalFiles file=null;
			try {
				if(pause){
					Thread.sleep(1000l);
					continue;
				}
				file = svr.touploadQueue.take();
				if(file==null){
					continue;
				}
				//断点续传或超过256KB的文件分段上传
				if("Y".equalsIgnoreCase(file.breakPoint)||file.fileSize>262144L){
					//分段上传,采用新的上传线程.
					BlockUploadRunable r = new BlockUploadRunable(file);
					pool.execute(r);
				}else{
					// A file of exactly 262144 bytes still goes here as a whole-file upload.
					FileUploadRunable f = new FileUploadRunable(file);
					pool.execute(f);
				}
				
			}catch(Exception e){
				
			}
			
		}

	}

}
