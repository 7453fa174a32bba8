/*
 * Downloads a file over HTTP on a new thread into rootPath + filename, reporting through an
 * optional DownloadCallback. Construct it with url, directory and name, set the callback, then
 * call doDownload. All callbacks run on the download thread, not the caller's. The byte counters
 * are fields and downSize is never reset, so a second doDownload on one instance starts from the
 * earlier count.
 */
package com.hh.welfares.version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadingTask {
	//接口
	public interface DownloadCallback {
		void onError(int code);
		void onProgressChanged(int progress);
		void onSucceed();
	}
	
	/**
	 * Despite the name, it is used only as the connect timeout, 120 seconds.
	 */
	private static final int READ_TIME_OUT = 120 * 1000;
	
	private String mUrl = null;
	private String mRootPath = null;
	private String mFileName = null;
	
	/**
	 * totalSize is -1 when the server sends no Content-Length.
	 */
	private long totalSize = 0;
	private long downSize = 0;
	
	private DownloadCallback mCallback = null;

	public DownloadingTask(String url, String rootPath, String filename) {
		mUrl = url;
		mRootPath = rootPath;
		mFileName = filename;
	}
	
	public void setCallback(DownloadCallback callback) {
		mCallback = callback;
	}
	
	public void doDownload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(mUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(false); // a GET: output on would make Android send a POST
					conn.setUseCaches(false);
					conn.setConnectTimeout(READ_TIME_OUT);
					// Any status other than 200 goes to onError as that code. An I/O failure
					// reports 0 instead.
					if (conn.getResponseCode() == 200) {
						totalSize = conn.getContentLength();
						File rootDir = new File(mRootPath);
				        if (!rootDir.exists()) {
				        	rootDir.mkdirs();
				        }
				        // The path is plain concatenation, so rootPath must end with a separator.
				        // An existing file is deleted and recreated empty.
				        File file = new File(mRootPath + mFileName);
				        if (file.exists()) {
				        	file.delete();
				        }
				        file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						InputStream is = conn.getInputStream();
						byte[] b = new byte[1024];
						int len = is.read(b);
						while (len != -1) {
							downSize += len;
							if (mCallback != null) {
								int progress = 0;
								if (totalSize > 0) {
									// Integer percent of bytes so far, e.g. 512 of 2048 gives 25.
									// With an unknown length it stays 0.
									progress = (int) ((downSize * 100) / totalSize);
								}
								mCallback.onProgressChanged(progress);
							}
							fos.write(b, 0, len);
							len = is.read(b);
						}
						if (mCallback != null) {
							mCallback.onSucceed();
						}
						fos.flush();
					} else {
						if (mCallback != null) {
							mCallback.onError(conn.getResponseCode());
						}
					}
				} catch (MalformedURLException e) {
					// A malformed URL is only printed and fires no callback.
					e.printStackTrace();
				} catch (IOException e) {
					if (mCallback != null) {
						mCallback.onError(0);
					}
					e.printStackTrace();
				}
			}
		}, "download new version").start();
	}
}
