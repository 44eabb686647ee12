package my.talnodor.common.io;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyFile {
	/**
	 * Writes the bitmap compressed in the given format and quality to the file. A file that can't
	 * be opened or written gives false.
	 */
	public static boolean save(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
