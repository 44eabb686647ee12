package my.talnodor.common.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URISyntaxException;

public class UriHelper {
	/**
	 * A file: URI gives its file, a content: URI the file that the provider's DATA column names.
	 * A URI that names no local file throws.
	 */
	public static File imageUriToFile(Context context, Uri uri) throws URISyntaxException {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst() && !cursor.isNull(0)) {
						return new File(cursor.getString(0));
					}
				} finally {
					cursor.close();
				}
			}
		}
		throw new URISyntaxException(uri.toString(), "names no local file");
	}

	/**
	 * The MediaStore images content URI of the file: the existing row's if one has its path, else
	 * the URI of a row inserted for it.
	 */
	public static Uri getImageContentUri(Context context, File file) {
		String path = file.getAbsolutePath();
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(images,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return Uri.withAppendedPath(images, String.valueOf(cursor.getLong(0)));
				}
			} finally {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		return context.getContentResolver().insert(images, values);
	}
}
