/*
 * Stand-in for group.pals' android-filechooser library, which no registry serves: only the
 * members that Utils calls.
 */
package group.pals.android.lib.ui.filechooser.io;

public interface IFile {
	boolean isFile();

	boolean isDirectory();

	boolean delete();
}
