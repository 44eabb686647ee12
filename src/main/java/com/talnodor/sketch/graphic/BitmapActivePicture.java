/*
 * Leaf picture that shows an image read from a content Uri. The constructor reads the whole stream
 * into memory and hands it to a drawable that shares the global sample size, with bounds fixed at
 * the drawable's intrinsic size. Selection, partial copy, paste and handle dragging all report no
 * change. getColor and computeBounds convert between this picture's coordinates and the drawable's
 * bounds.
 */
package com.talnodor.sketch.graphic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.google.common.io.ByteStreams;
import com.talnodor.sketch.view.SelectCondition;

import java.io.IOException;
import java.io.InputStream;

import my.talnodor.common.graphics.DataSource;

public class BitmapActivePicture extends LeafActivePicture {

    private DownSamplebleBitmapDrawable drawable;

    public BitmapActivePicture(Context context, GroupOfActivePicture parent, Uri source)
            throws IOException {
        super(context, parent);

        Resources res = context.getResources();
        ContentResolver resolver = context.getContentResolver();
        InputStream is = resolver.openInputStream(source);
        byte[] bytes;
        try {
            bytes = ByteStreams.toByteArray(is);
        } finally {
            // Closing in finally frees the stream even when the read fails.
            is.close();
        }

        DataSource dataSource = new DataSource(null, bytes, null, 0);
        drawable = new DownSamplebleBitmapDrawable(res, dataSource, true);
        // These bounds stay fixed, so the on-screen size does not depend on the current sample
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public ActivePicture getPartial(int l, int t, int r, int b) {
        return null;
    }

    @Override
    public boolean paste(ActivePicture elem, Point position) {
        return false;
    }

    @Override
    public boolean changeSelected(SelectCondition condition) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int touchSpecialPoint(PointF point) {
        return SPECIAL_POINT_NOTHING;
    }

    public int getColor(PointF globalPoint) {
        // This may decode the bitmap again if an earlier downsample invalidated it.
        Bitmap bitmap = drawable.getOrCreateBitmap();
        // getLocalPoint creates the point, so scaling it in place is fine.
        PointF pointOnBitmap = getLocalPoint(globalPoint);
        // The bitmap may be downsampled, so scale from drawable bounds to bitmap pixels
        pointOnBitmap.x *= ((float) bitmap.getWidth() / drawable.getBounds().width());
        pointOnBitmap.y *= ((float) bitmap.getHeight() / drawable.getBounds().height());
        // Points outside the bitmap make getPixel throw IllegalArgumentException, which is
        // swallowed, so the result is 0. For example, with bounds 800 wide and a bitmap 200 wide,
        // local x 400 reads pixel 100.
        int color = 0;
        try {
            color = bitmap.getPixel((int) pointOnBitmap.x, (int) pointOnBitmap.y);
        } catch (IllegalArgumentException e) {}
        return color;
    }

    @Override
    public boolean dragSpecialPoint(PointF dragFrom, PointF dragTo, int specialPointId) {
        return false;
    }

    @Override
    public void computeBounds(RectF result) {
        // Only the local matrix is applied, so the result is in the parent's coordinates, not
        // global ones.
        result.set(drawable.getBounds());
        this.getMatrix().mapRect(result);
    }
}
