/*
 * Bitmap drawable that decodes its image lazily on draw and survives OutOfMemoryError: subclasses
 * supply decode and handleOOM, and a failed decode frees memory through handleOOM and retries. The
 * intrinsic size comes from a bounds-only decode at construction, scaled between densities. Bounds
 * changes shrink the drawn size to fit and mark gravity for the next draw. recycle drops the
 * bitmap so the next draw decodes it again; recycleLock keeps draw and recycle apart.
 */
package my.talnodor.common.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;

import my.talnodor.common.Recycleble;

public abstract class OOMLessBitmapDrawable extends Drawable implements Recycleble {

	/**
	 * Static, so it applies to every instance.
	 */
	private static boolean shouldThrowOnOOM = false;
	private int intrinsicWidth, intrinsicHeight;
	private Bitmap bitmap;
	private final DataSource source;

	private int bitmapWidth, bitmapHeight;
    private int gravity;
    private boolean applyGravity;
    private int srcDensity = DisplayMetrics.DENSITY_DEFAULT;
    /**
     * Field initialisers run before the constructor, so this starts at DENSITY_DEFAULT and changes
     * only when shouldUseTargetDensity is true.
     */
    private int targetDensity = srcDensity;
    private Object recycleLock = new Object();

	private final Paint paint = Paints.getBitmapPaint();
	private final Rect dstRect = new Rect();

	protected OOMLessBitmapDrawable(Resources res, DataSource source, boolean shouldUseTargetDensity) {
		this.srcDensity = res.getDisplayMetrics().densityDpi;
		// With the flag set both densities equal the display's and sizes stay unscaled; otherwise
		// they scale from display density to DENSITY_DEFAULT, e.g. 300 px at 480 dpi gives
		// (300*160+240)/480 = 100.
		if (shouldUseTargetDensity) {
		    this.targetDensity = res.getDisplayMetrics().densityDpi;
		}
		
		this.source = source;
		computeBitmapSize();
	}

	private void computeBitmapSize() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		source.decode(opts);
		intrinsicWidth = scaleFromDensity(opts.outWidth, srcDensity, targetDensity);
        intrinsicHeight = scaleFromDensity(opts.outHeight, srcDensity, targetDensity);

		bitmapWidth = intrinsicWidth;
		bitmapHeight = intrinsicHeight;
	}

	private void fitBitmapInBounds() {
	    int[] wh = {bitmapWidth, bitmapHeight};
		BoundsFiter.fit(getBounds(), wh);
		bitmapWidth = wh[0];
		bitmapHeight = wh[1];
	}

    public static int scaleFromDensity(int size, int sdensity, int tdensity) {
        // A zero source density would divide by zero, so it means no scaling.
        if (sdensity == 0 || sdensity == tdensity) {
            return size;
        }
        
        // Scale by tdensity / sdensity, rounding to nearest.
        return ((size * tdensity) + (sdensity >> 1)) / sdensity;
    }

	@Override
	public void draw(Canvas canvas) {
	    synchronized (recycleLock) {
	        getOrCreateBitmap();
	        // dstRect is recomputed only after setGravity or a bounds change, and stays empty
	        // until one of those happens.
	        if (applyGravity) {
	            Gravity.apply(gravity, bitmapWidth, bitmapHeight, getBounds(), dstRect); 
	            applyGravity = false;
	        }
	        
	        // A decode that returned null, or a failure that was only logged, ends in the subclass
	        // fallback.
	        if (bitmap != null && !bitmap.isRecycled()) {
	            canvas.drawBitmap(bitmap, null, dstRect, paint);
	        }
	        else {
	            drawWhenGiveup(canvas);
	        }
	    }
	}
	
	public Bitmap getOrCreateBitmap() {
	    if (bitmap == null || bitmap.isRecycled()) {
            initBitmap();
        }
	    
	    return bitmap;
	}
	
	/**
	 * Hook for subclasses; draws nothing by default.
	 */
	protected void drawWhenGiveup(Canvas canvas) {
    }

    private void initBitmap() {
        boolean decodeSuccess = tryDecode();
        boolean canTryAgain = true;

        // Every handleOOM call is followed by a decode, so a false return still gets one last
        // attempt.
        while (!decodeSuccess && canTryAgain) {
            canTryAgain = handleOOM();
            decodeSuccess = tryDecode();
        }

        // bitmap is still null or recycled here, so draw falls back to drawWhenGiveup.
        if (!decodeSuccess) {
        	if (shouldThrowOnOOM) {
        		throw new OutOfMemoryError();
        	}
            Log.e("OOMLessBitmapDrawable", "initBitmap(): decode failed due to unsolvable OutOfMemoryError");
        }
    }

    private boolean tryDecode() {
        boolean decodeSuccess;
        try {
            bitmap = decode(source);
            decodeSuccess = true;
        }
        catch (OutOfMemoryError e) {
            decodeSuccess = false;
        }
        return decodeSuccess;
    }
    
    public void setGravity(int gravity) {
        this.gravity = gravity;
        applyGravity = true;
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Fits the drawn size into the new bounds keeping its aspect; gravity then positions it on
        // the next draw.
        fitBitmapInBounds();
        applyGravity = true;
    }

    public void invalidateBitmap() {
        recycle();
    }

    @Override
    public boolean recycle() {
        synchronized (recycleLock) {
            boolean result = false;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                result = true;
            }

            return result;
        }
    }

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
		throw new InternalError(getClass().getName() + ".setAlpha(int alpha){} not implemented");
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		throw new InternalError(getClass().getName() + ".setColorFilter(ColorFilter cf){} not implemented");
	}

	protected abstract Bitmap decode(DataSource source);

	protected abstract boolean handleOOM();

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	/**
	 * default value is <code>false</code>
	 */
	public static void shouldThrowOnOOM(boolean b) {
		shouldThrowOnOOM = b;
	}
}
