/*
 * Saves a bitmap as a PNG in a folder under external storage, naming it with the current
 * timestamp. It then shows a toast. The toast says whether the compression succeeded, and whether
 * status marked the map as fully rendered (no grid) or not yet rendered (grid visible).
 */
package com.brivoro.unirun.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenShotGAODE {
	public static void shot(Bitmap bitmap, int status, Context context) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		// A null bitmap returns before any file is opened and shows no toast.
		if (bitmap == null) {
			return;
		}
		FileOutputStream fos = null;
		// The folder is not created here. If it is missing, the FileOutputStream constructor
		// throws FileNotFoundException, which is caught, and no toast is shown.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lwj/" + sf.format(new Date())
				+ ".png";
		try {
			fos = new FileOutputStream(dir);
			// PNG is lossless, so the quality value of 100 has no effect. The returned flag
			// reports whether the data was written.
			boolean savedBitmap = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			StringBuffer buffer = new StringBuffer();
			if (savedBitmap) {
				buffer.append("截屏成功 ");
			} else {
				buffer.append("截屏失败 ");
			}
			// Any nonzero status is reported as a fully rendered map. Zero is reported as not yet
			// rendered.
			if (status != 0) {
				buffer.append("地图渲染完成，截屏无网格");
			} else {
				buffer.append("地图未渲染完成，截屏有网格");
			}
			Toast.makeText(context, buffer.toString(), Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

}
