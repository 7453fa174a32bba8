/*
 * Sends a small file to the server as a single block: a hand-built 20-byte header followed by the
 * whole file content. run checks the network, clears earlier completion state and lets the
 * inherited preparation step set up the record. It then saves and broadcasts the start, and
 * afterwards the completion or the failure.
 */
package com.dorlaria.file;

import com.dorlaria.beans.gen.MpPhysicalFiles;

public class FileUploadRunable extends AbstractUploadRunnable{
	
	public FileUploadRunable(MpPhysicalFiles file) {
		super();
		this.file = file;
	}

	@Override
	public void run() {
		if(!assertNetwork()){
			return;
		}
		
		// Clearing these first means a record retried after an error starts out unfinished.
		file.setExceptionStatus("NONE");
		file.completeDate = null;
		file.isComplete = "N";
		
		boolean b = prepareUploadFile();
		if(!b){
			return;
		}
		// If preparation left the record marked complete, nothing is sent.
		if("Y".equalsIgnoreCase(file.isComplete)){
			return;
		}

		try {
			byte[] fileblockIds = ByteConvert.longToBytes(file.fileId);
			byte[] filesizes = ByteConvert.intToBytes((int)file.fileSize);
			byte[] blockFlags = ByteConvert.intToBytes(0);
			byte[] blocks = ByteConvert.intToBytes(0);
			byte[] buf = BlockReader.readFile2Bytes(file.localPath);
			// Header layout: bytes 0-7 hold the file id, 8-11 the size, and 12-15 and 16-19 a flag
			// and a block number, both 0, followed by the data. A 1000-byte file gives a 1020-byte
			// buffer.
			byte[] b1 = new byte[20+buf.length];
			
			System.arraycopy(fileblockIds, 0, b1, 0, fileblockIds.length);
			System.arraycopy(filesizes, 0, b1, 8, filesizes.length);
			System.arraycopy(blockFlags, 0, b1, 12, blockFlags.length);
			System.arraycopy(blocks, 0, b1, 16, blocks.length);
			System.arraycopy(buf, 0, b1, 20, buf.length);
			
			
			saveFileStatus(UploadConstants.UPLOAD_STATUS_TO_UPLOAD,null, 0);
			notifyFileStatusChange(UploadConstants.BROADCAST_BEGIN_UPLOAD,"开始上传");
			
			String token = UploadRequest.uploadBlock(b1);
			//校验上传结果
			
			if( checkUploadResult(token)){
				
				saveFileStatus(UploadConstants.UPLOAD_STATUS_COMPLETE, null, file.fileSize);
				notifyFileStatusChange(UploadConstants.BROADCAST_UPLOAD_COMPLETE,"上传完成");
			}else{
				
				saveFileStatus(UploadConstants.UPLOAD_STATUS_EXCEPTION, "上传失败", 0);
				notifyFileStatusChange(UploadConstants.BROADCAST_UPLOAD_ERROR,"上传失败");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			saveFileStatus(UploadConstants.UPLOAD_STATUS_EXCEPTION, e.getMessage(), 0);
			notifyFileStatusChange(UploadConstants.BROADCAST_UPLOAD_ERROR,e.getMessage());
		}
		
		
		
	}

}
