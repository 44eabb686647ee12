/*
 * Supplies target files under a fixed folder on external storage: an untitled file for saving, and
 * a timestamped file in a hidden share subfolder. Both folders are created once when the class
 * loads, and each method returns null if the main folder does not exist at call time.
 */
package com.talnodor.sketch.io;

import android.content.res.Resources;
import android.os.Environment;

import com.talnodor.sketch.R;

import java.io.File;

import my.talnodor.common.io.FSHelper;

public class FileHelper {

    private static final File DEFAULT_DIR = new File(Environment.getExternalStorageDirectory(), "handraw");
    private static final File DEFAULT_SHARE_DIR = new File(DEFAULT_DIR, ".share");

    static {
        DEFAULT_DIR.mkdirs();
        DEFAULT_SHARE_DIR.mkdirs();
    }

    public static File getUntitledFile(Resources res, String ext) {
        File result = null;
        if (DEFAULT_DIR.exists()) {
            String prefix = res.getString(R.string.untitled);
            result = new File(FSHelper.getNoneExistFileName(DEFAULT_DIR, prefix, ext));
        }
        return result;
    }

    public static File getFileForShare(Resources res, String ext) {
        File result = null;
        if (DEFAULT_DIR.exists()) {
            // The name is the app name followed by the current time in milliseconds, and ext is
            // appended directly, so it must carry its own dot, as in ".png".
            String filename = res.getString(R.string.app_name) + System.currentTimeMillis();
            result = new File(DEFAULT_SHARE_DIR, filename + ext);
        }
        return result;
    }
}
