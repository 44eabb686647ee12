/*
 * Picks an output format from a file's extension and rewrites an image file at reduced resolution.
 */
package my.talnodor.common.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import my.talnodor.common.io.FSHelper;
import my.talnodor.common.io.MyFile;

public class PictureFileUtil {
    public static Bitmap.CompressFormat getCompressFormat(File f) {
        String ext = FSHelper.getExtension(f.getName()).toLowerCase();
        // The extension is compared with its dot after lowercasing, so .JPG and .jpeg give JPEG;
        // any other extension gives PNG.
        return  ext.equals(".jpg") || ext.equals(".jpeg") ? Bitmap.CompressFormat.JPEG :
            Bitmap.CompressFormat.PNG;
    }
    
    public static void downSample(File file, int sampleSize) throws OutOfMemoryError {
        // A sample size of 1 or less leaves the file untouched; otherwise the smaller decoded
        // bitmap overwrites the same file at quality 100.
        if (sampleSize > 1) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            // A file that doesn't decode is left as it is.
            if (bitmap != null) {
                MyFile.save(file, bitmap, getCompressFormat(file), 100);
                bitmap.recycle();
            }
        }
    }
}
