package com.dorlaria.file;

import com.dorlaria.beans.gen.MpPhysicalFiles;

/**
 * 同步上传线程.
 *
 */
public class SyncUploadThread extends Thread {
	

	MpPhysicalFiles file;
	/**
	 * @return the file
	 */
	public MpPhysicalFiles getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(MpPhysicalFiles file) {
		this.file = file;
	}

	/**
	 * Uploads on this thread rather than through the consumer pool; file must be set before
	 * start().
	 */
	@Override
	public void run() {
		FileUploadRunable r = new FileUploadRunable(file);
		r.run();
		super.run();
	}
	

	
}
