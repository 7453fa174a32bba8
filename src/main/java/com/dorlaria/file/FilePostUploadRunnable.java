/*
 * Uploads a whole file in one multipart POST, with no resume, and records each stage in the file
 * record and in a broadcast. run turns the record's metadata into form parameters and passes the
 * request to OkHttpUtils with an inner StringCallback. The callback marks the record TO_UPLOAD
 * with 0 bytes at the start, updates the byte count on each progress report, and ends in COMPLETE
 * or EXCEPTION. The record, saveFileStatus and notifyFileStatusChange are inherited, so the record
 * must be set before run is called.
 */
package com.dorlaria.file;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.callback.StringCallback;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 直接上传整个文件，不支持断点
 */
public class FilePostUploadRunnable extends AbstractUploadRunnable {
	
	/**
	 * A new callback is created on each run, so every upload has its own.
	 */
	private OkhttpStringCallback callback;

	
	public FilePostUploadRunnable() {
		
	}

	@Override
	public void run() {
		
		callback = new OkhttpStringCallback();
		HashMap<String, String> params = new HashMap<String, String>();
		
		// The workspace is always sent as 1. The optional fields below are added only when
		// non-empty, so null or blank values are left out of the form.
		params.put("workspaceId", "1");
		if(!StringUtils.isNullOrEmpty(file.sourceCode)){
			params.put("sourceCode", file.sourceCode);
		}
		if(!StringUtils.isNullOrEmpty(file.sourceId)){
			params.put("sourceId", file.sourceId);
		}
		if(!StringUtils.isNullOrEmpty(file.tagId)){
			params.put("tagId", file.tagId);
		}
		if(!StringUtils.isNullOrEmpty(file.attribute1)){
			params.put("attribute1", file.attribute1);
		}
		if(!StringUtils.isNullOrEmpty(file.attribute2)){
			params.put("attribute2", file.attribute2);
		}
		if(!StringUtils.isNullOrEmpty(file.attribute3)){
			params.put("attribute3", file.attribute3);
		}
		if(!StringUtils.isNullOrEmpty(file.attribute4)){
			params.put("attribute4", file.attribute4);
		}
		if(!StringUtils.isNullOrEmpty(file.attribute5)){
			params.put("attribute5", file.attribute5);
		}

		// Concatenating with an empty string turns the user id into text. userId and clientId are
		// put into the form whether or not they are set.
		params.put("userId", BaseApp.getCurrentUserId()+"");
		params.put("clientId", file.clientId);
		File f = new File(file.localPath);

		// The file goes under the form field fileInfo, named by the record's fileName. The URL is
		// REMOTE_HOST followed by UPLOAD_POST_ACTION.
		OkHttpUtils
		.post()
		.addFile("fileInfo", file.fileName, f)
		.url(UploadConstants.REMOTE_HOST+UploadConstants.UPLOAD_POST_ACTION)
		.params(params)
		.headers(null)
		.build()
		.execute(callback);
		
	}

	private class OkhttpStringCallback extends StringCallback
	{
		@Override
		public void onError(Call call, Exception e)
		{
			// A transport failure stores the exception's message as the error and resets the byte
			// count to 0.
			saveFileStatus(UploadConstants.UPLOAD_STATUS_EXCEPTION, e.getMessage(), 0);
			notifyFileStatusChange(UploadConstants.BROADCAST_UPLOAD_ERROR, e.getMessage());
		}

		@Override
		public void onResponse(String response)
		{
			JSONObject json;
			try {
				json = new JSONObject(response);
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				// A response without a "file" entry is the server's refusal and is reported as a
				// failed upload, like the errors caught below.
				if(json.has("file") && json.get("file")!=null){
					// The returned file object is mapped with dates in the form yyyy-MM-dd
					// HH:mm:ss. Only its webPath and fileId are copied back onto the record.
					MpPhysicalFiles f = gson.fromJson(json.getJSONObject("file").toString(), MpPhysicalFiles.class);

					//更新file的path
					file.webPath = f.webPath;
					file.fileId = f.fileId;
					// A finished upload records the full file size as the bytes sent.
					saveFileStatus(UploadConstants.UPLOAD_STATUS_COMPLETE, null, file.fileSize);
					notifyFileStatusChange(UploadConstants.BROADCAST_UPLOAD_COMPLETE, "上传成功");

				}else{
					saveFileStatus(UploadConstants.UPLOAD_STATUS_EXCEPTION, "上传失败", 0);
					notifyFileStatusChange(UploadConstants.BROADCAST_UPLOAD_ERROR, "上传失败");
				}



			}catch(Exception e){
				// Malformed JSON or a mapping error ends the same way as a refused upload.
				e.printStackTrace();
				saveFileStatus(UploadConstants.UPLOAD_STATUS_EXCEPTION, "上传失败", 0);
				notifyFileStatusChange(UploadConstants.BROADCAST_UPLOAD_ERROR, "上传失败");
			}

		}

		@Override
		public void onBefore(Request request)
		{
			// This runs before the request goes out, so the record is TO_UPLOAD with 0 bytes
			// before any progress arrives.
			saveFileStatus(UploadConstants.UPLOAD_STATUS_TO_UPLOAD, null, 0);
			notifyFileStatusChange(UploadConstants.BROADCAST_BEGIN_UPLOAD, "开始上传");
			super.onBefore(request);
		}

		@Override
		public void onAfter()
		{
			super.onAfter();
		}

		@Override
		public void inProgress(float progress)
		{
			// Progress is treated as a fraction. For 0.25 of a 1000-byte file the record stores
			// 250 bytes, and the message ends in 25.0.
			saveFileStatus(UploadConstants.UPLOAD_STATUS_TO_UPLOAD, null, (long)(progress*file.fileSize));
			notifyFileStatusChange(UploadConstants.BROADCAST_UPDATE_PROGRESS, "上传完成:"+100*progress);
			super.inProgress(progress);
		}
	}

}
