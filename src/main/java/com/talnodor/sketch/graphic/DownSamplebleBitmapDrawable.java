package com.talnodor.sketch.graphic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import my.talnodor.common.Worker;
import my.talnodor.common.Workers;
import my.talnodor.common.graphics.DataSource;
import my.talnodor.common.graphics.OOMLessBitmapDrawable;

/**
 * <p>A bitmap drawable that decodes with one global sample size shared by all
 * instances. Changing the sample size invalidates the bitmaps of every instance.
 */
public class DownSamplebleBitmapDrawable extends OOMLessBitmapDrawable {
    /**
     * A global options with only one sample size.
     */
    private static BitmapFactory.Options globalOpts = new BitmapFactory.Options();
    /**
     * Every instance registers here, so one work call invalidates all their bitmaps and the next
     * decode uses the current sample size.
     */
    private static Workers globalDownSampler = new Workers();
    private Worker thisDownSampler = new Worker() {
        @Override
        public boolean work() {
            DownSamplebleBitmapDrawable.this.invalidateBitmap();
            return true;
        }
    };

    public DownSamplebleBitmapDrawable(Resources res, DataSource source, boolean setTargetDensity) {
        super(res, source, setTargetDensity);
        globalDownSampler.track(thisDownSampler);
    }

    public static void resetGlobalSampleSize() {
        setSampleSize(1);
    }

    public static int getSampleSize() {
        return globalOpts.inSampleSize;
    }

    public static void setSampleSize(int ss) {
        // Invalidates only on a real change, avoiding needless decoding.
        if (globalOpts.inSampleSize != ss) {
            globalOpts.inSampleSize = ss;
            globalDownSampler.work(new Object());
        }
    }

    @Override
    protected Bitmap decode(DataSource source) {
        return source.decode(globalOpts);
    }

    @Override
    protected boolean handleOOM() {
        // Returns whether a retry is worth it: raising 512 to 1024 returns false.
        downSample();
        return globalOpts.inSampleSize < 1024;
    }

    public static void downSample() {
        // Doubling halves each dimension, a quarter of the memory, for every instance at once. The
        // options' default of 0 decodes as 1, so it doubles to 2.
        globalOpts.inSampleSize = Math.max(globalOpts.inSampleSize, 1) * 2;
        globalDownSampler.work(new Object());
    }

    public static void recycleAll() {
        // Invalidates all bitmaps without changing the sample size.
        globalDownSampler.work(new Object());
    }
}
