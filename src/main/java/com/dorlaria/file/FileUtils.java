/*
 * Static helpers that give the external storage root and write a string to a file, creating
 * directories as needed.
 */
package com.dorlaria.file;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 外部存储根目录，末尾不带"/"
	 */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 把字符串以UTF-8写入path目录下的fileName文件，已有文件被覆盖
	 */
	public static void writeString2File(String path, String fileName, String content) throws IOException {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		// Throws FileNotFoundException if the directory could not be made; an existing file is
		// emptied here, before any write.
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
