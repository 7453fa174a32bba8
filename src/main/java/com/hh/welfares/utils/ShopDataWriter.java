/*
 * Writes token to fileName under the app file root on its own thread; set both fields before
 * start().
 */
package com.hh.welfares.utils;

import com.dorlaria.file.FilePathConstants;

public class ShopDataWriter extends Thread {

	public String fileName;
	public String token;

	public void run() {

		try {

			com.dorlaria.file.FileUtils.writeString2File(FilePathConstants.APP_FILE_ROOT_PATH,
                    fileName, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.run();
	}
}
