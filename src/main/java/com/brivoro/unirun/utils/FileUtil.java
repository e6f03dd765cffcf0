/*
 * Builds file paths for screenshots and reads one fixed text file. The storage root is the
 * external storage directory when it is mounted, or the app's internal files directory otherwise.
 * getScreenShotsName calls getScreenShots, which calls getAppPath, so asking for a name also
 * creates the screenshot folder.
 */
package com.brivoro.unirun.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
	public static final String SCREENSHOT_NAME = "Screenshot";

	public static final String SCREENCAPTURE_PATH = "unirun" + File.separator +"Screenshots"+ File.separator;

	public static String getAppPath(Context context) {
	        String path;
		File applicationDirectory;
		String state = Environment.getExternalStorageState();
		// Any state other than mounted, such as read-only or removed, falls back to internal
		// storage.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
            applicationDirectory = Environment.getExternalStorageDirectory();
		    path = applicationDirectory.toString();
		} else {
			path = context.getFilesDir().toString();
		}
		return path;
	}

	public static String getScreenShots(Context context) {
		StringBuffer buffer = new StringBuffer(getAppPath(context));
		buffer.append(File.separator);
		buffer.append(SCREENCAPTURE_PATH);
		File file = new File(buffer.toString());
		// The result of mkdirs() is ignored, so the returned path may point to a folder that does
		// not exist.
		if (!file.exists()) {
			file.mkdirs();
		}

		return buffer.toString();
	}

	public static String getScreenShotsName(Context context) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd-hh-mm-ss");
		String date = sdf.format(new Date());
		StringBuffer buffer = new StringBuffer(getScreenShots(context));
		buffer.append(SCREENSHOT_NAME);
		buffer.append("_");
		buffer.append(date);
		buffer.append(".png");

		return buffer.toString();
	}

	public static String loadFromSDFile() {
		String result;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/documents/guangan.txt");
			// A missing file has length 0. In that case the FileInputStream constructor throws,
			// and the method returns null.
			byte[] b = new byte[(int) file.length()];
			FileInputStream fin = new FileInputStream(file);
			fin.read(b);
			fin.close();
			result = new String(b, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}


}
