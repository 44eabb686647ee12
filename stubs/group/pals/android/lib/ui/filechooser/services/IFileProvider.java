/*
 * Stand-in for group.pals' android-filechooser library, which no registry serves: only the
 * member that Utils calls. Utils' callers hand an implementation in.
 */
package group.pals.android.lib.ui.filechooser.services;

import group.pals.android.lib.ui.filechooser.io.IFile;

import java.util.List;

public interface IFileProvider {
	/**
	 * The folder's entries.
	 */
	List<IFile> listAllFiles(IFile folder);
}
