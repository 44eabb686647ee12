package group.pals.android.lib.ui.filechooser.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import group.pals.android.lib.ui.filechooser.io.IFile;
import group.pals.android.lib.ui.filechooser.services.IFileProvider;

import java.util.List;

/**
 * Utility class
 */
public class Utils {
	/**
	 * Checks a filename for valid.
	 * 
	 * @param name
	 * @return true if valid, otherwise false
	 */
	public static boolean isFilenameValid(final String name) {
		// Surrounding spaces are allowed because the name is trimmed first. A blank name trims to
		// "" and fails, since the pattern needs at least one character. Backslash, slash, ?, %, *,
		// :, |, double quote, < and > are rejected anywhere.
		return name != null && name.trim().matches("[^\\\\/?%*:|\"<>]+");
	}

	/**
	 * Creates a thread that deletes a {@link IFile}
	 * 
	 * @param file
	 * @param recursive
	 * @return newly created thread
	 */
	public static Thread createDeleteFileThread(final IFile file,
			final IFileProvider fileProvider, final boolean recursive) {
		// The thread is returned unstarted, so the caller starts it and may interrupt it.
		// Interruption is checked before each entry, so a partial delete can remain. Errors while
		// listing or deleting are swallowed.
		return new Thread() {

			@Override
			public void run() {
				deleteFile(file);
			}

			private void deleteFile(final IFile file) {
				if (isInterrupted())
					return;

				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					if (!recursive) {
						file.delete();
					} else
						try {
							final List<IFile> allFiles = fileProvider
									.listAllFiles(file);
							if (allFiles != null) {
								for (final IFile f : allFiles) {
									if (isInterrupted())
										return;

									if (f.isFile())
										f.delete();
									else if (f.isDirectory())
										if (recursive)
											deleteFile(f);
										else
											f.delete();
								}
								// The directory is deleted only after its children have been
								// handled. When listing returns null, it is still deleted.
								file.delete();
							} else
								file.delete();
						} catch (final Throwable th) {
						}
				}
			}
		};
	}

	/**
	 * Checks provided permissions
	 * 
	 * @param permissions
	 * @return true if having permissions, otherwise false
	 */
	public static boolean havePermissions(final Context context,
			final String... permissions) {
		// An empty permission list grants everything and returns true.
		for (final String perm : permissions)
			if (context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		return true;
	}
}
