package com.selbemex.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Upload thumbnails, stored by bare file name in FileManager.getSaveFilePath().
 */
public class FileHelper {

	public static void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(FileManager.getSaveFilePath());
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The saved bitmap, or null when there is none. */
	public static Bitmap getDiskBitmap(String fileName) {
		File file = new File(FileManager.getSaveFilePath(), fileName);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
