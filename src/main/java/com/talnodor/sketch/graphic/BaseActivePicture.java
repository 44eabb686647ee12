/*
 * Base node of the picture tree, holding a local matrix, a parent, an optional background and an
 * optional frame drawable. Transforms post-concatenate onto the local matrix, which getTotalMatrix
 * chains with the parent's total matrix for global coordinates. Drawing paints the background and
 * frame over the computed bounds, then the content under the local matrix. save renders to a
 * bitmap and retries at a coarser global sample size on memory errors. Container, selection and
 * bounds methods throw here, so subclasses override the ones they support.
 */
package com.talnodor.sketch.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

import com.talnodor.sketch.R;
import com.talnodor.sketch.command.Command;
import com.talnodor.sketch.view.SelectCondition;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import my.talnodor.common.graphics.CanvasHelper;
import my.talnodor.common.io.MyFile;

public class BaseActivePicture implements ActivePicture {
    /**
     * Static, so it is read from resources by the first instance constructed and shared by all the
     * others.
     */
    private static int boundWidth = -1;

    protected final Context context;
    protected GroupOfActivePicture parent;
    protected final Matrix matrix = new Matrix();
    private Drawable bg;
    private final Rect tmpBounds = new Rect();
    private final RectF tmpBoundsF = new RectF();
    private Drawable boundsDrawable = null;

    public BaseActivePicture(Context context, GroupOfActivePicture parent) {
        this.context = context;
        this.parent = parent;
        if (boundWidth < 0) {
            boundWidth = context.getResources().getDimensionPixelSize(R.dimen.boundWidth);
        }
    }

    /**
     * Postconcat the current matrix
     */
    @Override
    public boolean zoom(float factor) {
        // Post-scaling also scales any existing translation; a picture panned to 100 and zoomed by
        // 2 ends at 200.
        this.matrix.postScale(factor, factor);
        return true;
    }

    @Override
    public boolean pan(float x, float y) {
        this.matrix.postTranslate(x, y);
        return true;
    }

    @Override
    public boolean rotate(Point basePoint, int rotation) {
        matrix.postRotate(rotation, basePoint.x, basePoint.y);
        return true;
    }

    @Override
    public boolean hFlip() {
        matrix.postScale(-1, 1);
        return true;
    }

    @Override
    public boolean vFlip() {
        matrix.postScale(1, -1);
        return true;
    }

    public void draw(Canvas canvas) {
        this.drawBG(canvas);
        this.drawContent(canvas);
    }

    public void drawBG(Canvas canvas) {
        // draw background
        boolean ready = bg != null || boundsDrawable != null;
        // computeBounds throws in this class, so a subclass given a background or frame must
        // override it. Bounds are truncated to whole pixels.
        if (ready) {
            computeBounds(tmpBoundsF);
            tmpBounds.set((int) tmpBoundsF.left, (int) tmpBoundsF.top, (int) tmpBoundsF.right,
                    (int) tmpBoundsF.bottom);
        }
        if (bg != null) {
            bg.setBounds(tmpBounds);
            bg.draw(canvas);
        }
        if (boundsDrawable != null) {
            // The negative inset grows the rectangle outward after the background has used it. For
            // example, left 10 and right 110 with a width of 4 become 6 and 114.
            tmpBounds.inset(-boundWidth, -boundWidth);
            boundsDrawable.setBounds(tmpBounds);
            boundsDrawable.draw(canvas);
        }
    }

    public void drawContent(Canvas canvas) {
        // save and restore keep this matrix from leaking into whatever is drawn on the canvas
        // next.
        canvas.save();
        canvas.concat(matrix);
        this.onDraw(canvas);
        canvas.restore();
    }

    protected void onDraw(Canvas canvas) {
    }

    @Override
    public void setParent(GroupOfActivePicture parent) {
        this.parent = parent;
    }

    public GroupOfActivePicture getParent() {
        return this.parent;
    }

    public void setMatrix(Matrix matrix) {
        // The values are copied, so the caller's matrix can be reused afterwards.
        this.matrix.set(matrix);
    }

    public Matrix getMatrix() {
        // This is the live matrix; changing it moves the picture.
        return matrix;
    }

    public Matrix getTotalMatrix() {
        // Without a parent this returns the live local matrix itself, not a copy. With a parent it
        // is a new matrix: the parent's total with the local matrix post-concatenated.
        Matrix total = matrix;
        if (parent != null) {
            total = new Matrix(parent.getTotalMatrix());
            total.postConcat(matrix);
        }
        return total;
    }

    public PointF getLocalPoint(PointF globalPoint) {
        Matrix total = this.getTotalMatrix();
        Matrix reverse = new Matrix();
        // The inverse maps global points back through every level of the tree.
        total.invert(reverse);
        float[] localp = new float[2];
        float[] globalp = new float[2];
        globalp[0] = globalPoint.x;
        globalp[1] = globalPoint.y;
        reverse.mapPoints(localp, globalp);
        return new PointF(localp[0], localp[1]);
    }

    @Override
    public int[] save(File file, Bitmap.CompressFormat format) throws IOException,
            OutOfMemoryError, IllegalArgumentException {
        // Holds left, top and the sample size that was finally used.
        int[] ret = new int[3];

        RectF bounds = new RectF();
        this.computeBounds(bounds);

        if (bounds.isEmpty()) {
            throw new IllegalArgumentException("The bounds is empty");
        }

        Bitmap bitmap = null;

        // The global sample size is saved here and restored in finally, so every drawable returns
        // to its earlier resolution even when export fails.
        int sampleSizeBackup = DownSamplebleBitmapDrawable.getSampleSize();
        boolean success;
        try {
            bitmap = this.export(bounds, sampleSizeBackup);
            ret[2] = DownSamplebleBitmapDrawable.getSampleSize();
            success = MyFile.save(file, bitmap, format,
                    100);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            DownSamplebleBitmapDrawable.setSampleSize(sampleSizeBackup);
        }

        if (!success) {
            throw new IOException("Save bitmap failed.");
        }

        // The offset is in output pixels. For example, left 300 and top 120 at sample size 4 give
        // 75 and 30.
        ret[0] = ((int)bounds.left) / ret[2];
        ret[1] = ((int)bounds.top) / ret[2];
        return ret;
    }

    /**
     * Export this whole ActivePicture to a Bitmap, which should have the same
     * visual effect as this.draw(canvas) on any canvas.
     */
    public Bitmap export(RectF bounds, int downSampleSize) {
        // The output is the bounds divided by the sample size; 2000 by 1000 at size 2 gives 1000
        // by 500.
        RectF outputBounds = new RectF(0, 0, bounds.width() / downSampleSize, bounds.height() / downSampleSize);
        boolean boundsEmpty = (int) outputBounds.right <= (int) outputBounds.left
                || (int) outputBounds.bottom <= (int) outputBounds.top;
        // This stops the recursion below once the size reaches 1024 or the output rounds down to
        // nothing.
        if (downSampleSize >= 1024 || boundsEmpty) {
            // The maximum sample size is 1024, beyond this there's simply no
            // bitmap to be created.
            throw new OutOfMemoryError("Tried downsample the bitmaps, but still failed");
        }

        Bitmap bitmap;
        try {
            bitmap = this.export(bounds, outputBounds);
        } catch (OutOfMemoryError e) {
            // downSample doubles the global sample size and invalidates the bitmaps of every
            // drawable, so the retry decodes smaller and draws into a smaller output.
            DownSamplebleBitmapDrawable.downSample();
            bitmap = this.export(bounds, DownSamplebleBitmapDrawable.getSampleSize());
        }
        return bitmap;
    }

    public Bitmap export(RectF bounds, RectF outputBounds) throws OutOfMemoryError {
        Bitmap bitmap = Bitmap.createBitmap((int) outputBounds.width(),
                (int) outputBounds.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Sets the canvas up through CanvasHelper.transfer from the source bounds to the output
        // rectangle.
        CanvasHelper.transfer(canvas, bounds, outputBounds);

        Drawable backBoundsDrawable = boundsDrawable;
        // The frame is left out of the exported image and restored in finally, even if draw
        // throws.
        boundsDrawable = null;
        try {
            this.draw(canvas);
        } finally {
            boundsDrawable = backBoundsDrawable;
        }

        return bitmap;
    }

    @Override
    public void setBackGround(Drawable bg) {
        this.bg = bg;
    }

    public void showBounds(boolean show) {
        if (show) {
            // The drawable is loaded from resources on every call that shows the frame.
            boundsDrawable = context.getResources().getDrawable(R.drawable.bg_canvas);
        } else {
            boundsDrawable = null;
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        Shape colorShape = new RectShape();
        ShapeDrawable shape = new ShapeDrawable(colorShape);
        shape.getPaint().setColor(color);
        // Replaces any earlier background; its bounds are set when it is drawn.
        bg = shape;
    }

    @Override
    public ActivePicture getPartial(int l, int t, int r, int b) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean paste(ActivePicture elem, Point position) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /* Methods for the container ActivePicture */

    @Override
    public int append(ActivePicture picture) {
        // Only container subclasses override the child-management methods, so calling them on this
        // class throws.
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public void insert(ActivePicture picture, int position) {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public void replace(int beg, int end, ActivePicture... pictures) {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public int remove(ActivePicture picture) {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public boolean isLeaf() {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public boolean isSelected() {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public Collection<ActivePicture> getSelectedLeaves() {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public boolean changeSelected(SelectCondition condition) {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public int touchSpecialPoint(PointF point) {
        // No handle is ever hit at this level.
        return SPECIAL_POINT_NOTHING;
    }

    @Override
    public void computeBounds(RectF result) {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public boolean dragSpecialPoint(PointF dragFrom, PointF dragTo, int specialPointId) {
        throw new UnsupportedOperationException("Not applicable");
    }

    @Override
    public RectF getEraserBounds() {
        // Subclass should implement this function if necessary
        return null;
    }

    @Override
    public Command dragConfirm(int specialPointId) {
        // Subclass should implement this function if necessary
        return null;
    }

    @Override
    public boolean dragCancel(int specialPointId) {
        // Subclass should implement this function if necessary
        return false;
    }
}
