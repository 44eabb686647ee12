/*
 * Holds one of three image sources and decodes it with BitmapFactory, preferring the byte array,
 * then the file path, then the resource id.
 */
package my.talnodor.common.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DataSource {
	private final Resources res;
	private final byte[] data;
	private final String fileName;
	private final int resourceId;
	
	public DataSource(Resources res, byte[] data, String fileName, int resourceId) {
		this.res = res;
		this.data = data;
		this.fileName = fileName;
		this.resourceId = resourceId;
	}
	
	public Bitmap decode() {
		return decode(null);
	}
	
	public Bitmap decode(BitmapFactory.Options opts) {
		return  data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, opts) :
				fileName != null ? BitmapFactory.decodeFile(fileName, opts) :
						BitmapFactory.decodeResource(res, resourceId, opts);
	}
	
	public Bitmap decode(int desiredWidth) {
	   if (desiredWidth <= 10) desiredWidth = 10;
	    BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Probes bounds only, doubling inSampleSize from 2 while the reported width exceeds the
        // target, then decodes at half the last value; e.g. reported widths 1000, 500 and 250 at
        // 2, 4 and 8 with target 300 decode at 4.
        opts.inSampleSize = 2;
        decode(opts);
        while (opts.outWidth > desiredWidth) {
            opts.inSampleSize *= 2;
            decode(opts);
        }
        opts.inSampleSize /= 2;
        opts.inJustDecodeBounds = false;
        
        return decode(opts);
	}
}
