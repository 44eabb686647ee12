/*
 * String and java.io.File helpers for splitting paths, deriving sibling names and walking or
 * deleting folder trees. The name helpers split on the last File.separatorChar and the last dot,
 * and anotherFileName combines all three of them. recursiveListFiles and deleteDir recurse depth
 * first over File listings. getNoneExistFileName probes the disk until it finds a name that is not
 * taken.
 */
package my.talnodor.common.io;

import java.io.File;
import java.io.FileFilter;

import my.talnodor.common.ArrayUtils;

public class FSHelper {
	public static final int MAX_PATH_LEN = 126;
	
	public static String getFileName(String absFileName, boolean withExtension) {
		// With no separator, lastIndexOf gives -1, so the whole string is kept.
		String fileNameWithExtension = absFileName.substring(absFileName.lastIndexOf(File.separatorChar) + 1);
		
		if(!withExtension) {
			int indexOfDot = fileNameWithExtension.lastIndexOf('.');
			// Only the last dot is removed, e.g. "b.tar.gz" becomes "b.tar".
			if(indexOfDot > -1) fileNameWithExtension = fileNameWithExtension.substring(0, indexOfDot);
		}
		return fileNameWithExtension;
	}
	
	public static String getExtension(String fileName) {
		String fileNameWithoutPath = getFileName(fileName, true);
		
		// The result keeps the dot, e.g. ".gz", and is empty when the name has none.
		return fileNameWithoutPath.lastIndexOf('.') > -1 ? fileNameWithoutPath.substring(fileNameWithoutPath.lastIndexOf('.')) : "";
	}
	
	public static String getFolderPath(String absFileName) {
		// Keeps the trailing separator; it is empty when the path has no separator.
		return absFileName.substring(0, absFileName.lastIndexOf(File.separatorChar) + 1);
	}
	
	public static String anotherFileName(String fileName, String postFix) {
		// For example "/a/b.txt" with "_1" gives "/a/b_1.txt".
		return getFolderPath(fileName) + getFileName(fileName, false) + postFix + getExtension(fileName);
	}
	
	public static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        // An unreadable directory can't be emptied.
	        if (children == null) {
	            return false;
	        }
	        for (int i=0; i<children.length; i++) {
	            // Recursion stops at the first failure, and anything already deleted stays
	            // deleted.
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();
	}
	
	/**
	 * The filter also applies to subfolders, so a folder it rejects is not searched. The result
	 * holds all files found under each subfolder, in listing order, followed by the root's own
	 * files; folders themselves are not listed.
	 */
	public static File[] recursiveListFiles(File root, FileFilter recursiveFilter) {
		File[] directChildFiles;
		File[] files = new File[0];

		// skip roots whose path is too long
		if (root.getAbsolutePath().length() > MAX_PATH_LEN)
			return files;

		directChildFiles = root.listFiles(recursiveFilter);
		// A root that is no directory, or can't be read, lists nothing.
		if (directChildFiles == null)
			return files;
		int totalDirectChildFile = directChildFiles.length;
		for (File f : directChildFiles)
			if (f.isDirectory()) {
				files = ArrayUtils.addAll(files,
						recursiveListFiles(f, recursiveFilter));
				totalDirectChildFile--;
			}

		// Its size is the listing's length minus the number of folders, so it holds exactly the
		// direct files.
		File[] directChildFiles_temp = new File[totalDirectChildFile];
		int i = 0;
		for (File f : directChildFiles)
			if (!f.isDirectory())
				directChildFiles_temp[i++] = f;
		files = ArrayUtils.addAll(files, directChildFiles_temp);
		return files;
	}
	
	public static String[] getAbsoluteFileNames(File[] files) {
		String[] fileNames = new String[files.length];
		for(int i = 0; i < files.length; i++)
			fileNames[i] = files[i].getAbsolutePath();
		return fileNames;
	}
	
	public static String getLongName(File folder, String fileName) {
		File file = new File(folder, fileName);
		return file.getAbsolutePath();
	}
	
	public static String appendPathSeparatorCharIfNotAlready(String path) {
		return path.endsWith("" + File.separatorChar) ? path : path + File.separatorChar;
	}
	
	public static boolean isDirectory(String name) {
		return new File(name).isDirectory();
	}
	
	public static boolean recursiveInside(String fileName, String folderName) {
		
		// Appending a separator to both paths stops "/a/bc" from matching "/a/b", and a folder
		// counts as inside itself.
		String fileName_ = appendPathSeparatorCharIfNotAlready(fileName);
		
		String folderName_ = appendPathSeparatorCharIfNotAlready(folderName);
		
		return fileName_.startsWith(folderName_);
	}
	
	public static String getNoneExistFileName(File folder, String originalName, String extension) {
		File file = null;
		String fileName = originalName;
		// The first try is originalName plus extension, then originalName plus 1, 2 and so on,
		// e.g. "img.png", "img1.png", "img2.png".
		for(int i = 0; file == null || file.exists(); i++)
		{
			if(i != 0) //retry: append a counter
			{
				// Resets the base so each counter replaces the last one instead of piling up.
				fileName = originalName;
				fileName += i;
			}
			fileName += extension;
			file = new File(folder, fileName);
		}
		return file.getAbsolutePath();
	}
}
