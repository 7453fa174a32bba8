/*
 * Reads a whole local file on a background thread, decodes it as UTF-8 text and reports the result
 * on the default EventBus. loadShopData sets fileName and eventType on a new reader and starts it.
 * run then loads the bytes and posts either a completion event carrying the text or an error
 * event. Both events carry eventType in what, so subscribers can tell concurrent loads apart.
 */
package com.hh.welfares.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class ShopDataReader extends Thread {

	/**本地存贮文件名*/
	public String fileName;
	/**读文件事件类型*/
	public int eventType;
	
	public void run() {
		try {
			String encoding = "UTF-8";
			File file = new File(fileName);
			// A missing file ends the thread with no event at all, so listeners get neither
			// completion nor error.
			if (!file.exists())
				return;

			Long filelength = file.length();// 获取文件长度
			// The buffer is sized from the length read before the stream opens, narrowed to int.
			byte[] filecontent = new byte[filelength.intValue()];
			try {
				FileInputStream in = new FileInputStream(file);
				in.read(filecontent);
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Open or read failures post an error event with the same what tag a success would
				// carry, then stop.
				ShopDataLoadErrorEvent evt = new ShopDataLoadErrorEvent();
				evt.what = eventType;
				EventBus.getDefault().post(evt);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				ShopDataLoadErrorEvent evt = new ShopDataLoadErrorEvent();
				evt.what = eventType;
				EventBus.getDefault().post(evt);
				return;
			}
			try {
				String tk = new String(filecontent, encoding);
				ShopDataLoadCompleteEvent evt = new ShopDataLoadCompleteEvent();
				evt.what = this.eventType;
				evt.payload = tk;
				EventBus.getDefault().post(evt);
			} catch (UnsupportedEncodingException e) {
				// A decoding failure is only printed and posts no event.
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.run();
	}
	
	/**
	 * 加载本地数据
	 * @param fileName
	 */
	public static void loadShopData(String fileName,int eventType){
			ShopDataReader dp= new ShopDataReader();
			// Both fields must be set before start(), since run reads them on the new thread.
			dp.eventType= eventType;
			dp.fileName= fileName;
			dp.start();
	}

}
