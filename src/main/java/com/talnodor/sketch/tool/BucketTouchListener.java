/*
 * Flood-fills with the bucket's colour when a finger lifts. The touch handler renders the page,
 * untransformed, into a cache bitmap; a background task then fills from the touched pixel and
 * turns the region into a line picture added to the top layer as a command. prepareForColorLookup
 * must run before the task starts, and clean, run when it ends, releases the cache and restores
 * the global sample size.
 */
package com.talnodor.sketch.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.talnodor.sketch.R;
import com.talnodor.sketch.command.Command;
import com.talnodor.sketch.command.ReplaceCommand;
import com.talnodor.sketch.graphic.ActivePicture;
import com.talnodor.sketch.graphic.DownSamplebleBitmapDrawable;
import com.talnodor.sketch.graphic.GroupOfActivePicture;
import com.talnodor.sketch.graphic.LineActivePicture;
import com.talnodor.sketch.view.SketchView;
import com.talnodor.sketch.view.touchlistener.BaseTouchListener;

import my.talnodor.common.graphics.FloodFill;

public class BucketTouchListener implements BaseTouchListener {

    private Bucket bucket;

    /**
     * Page bounds in untransformed root coordinates; the cache bitmap's top left corner sits at
     * bounds.left, bounds.top.
     */
    private RectF bounds = new RectF();
    private Bitmap cache;
    /**
     * The global sample size in force before export, restored by clean, and the one read after
     * export, which maps page offsets to cache pixels.
     */
    private int oldSampleSize;
    private int currentSampleSize;

    public BucketTouchListener(Bucket bucket) {
        this.bucket = bucket;
    }

    @Override
    public int onTouch(SketchView view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GroupOfActivePicture root = view.getRootActivePicture();

            // Assumes the root's last child is a group; the fill lands in that group.
            GroupOfActivePicture topLayer = (GroupOfActivePicture) root.get(root.getChildren().size() - 1);

            prepareForColorLookup(view, root);

            PointF globalPoint = new PointF(event.getX(), event.getY());
            PointF pointInRoot = root.getLocalPoint(globalPoint);

            // Subtracting bounds.left and bounds.top turns the root-local point into an offset
            // from the cache's corner.
            new LinePictureCreater(
                    view.getContext(), view, topLayer,
                    pointInRoot.x - bounds.left, pointInRoot.y - bounds.top
            ).execute();
        }
        return event.getAction() == MotionEvent.ACTION_CANCEL ? 0 : FLAG_INTERESTING;
    }

    private Command insertActivePicture(GroupOfActivePicture topLayer, ActivePicture newPicture) {
        // pos equals the child count, so both ends of the replaced range lie past the last child;
        // the caller registers the command only if it can be reverted.
        int pos = topLayer.getChildren().size();
        Command insert = new ReplaceCommand(topLayer, pos, pos, newPicture);
        insert.finish();
        return insert;
    }

    private ActivePicture createActivePicture(
            Context context,
            GroupOfActivePicture parent, float originalX, float originalY,
            FloodFill fill
    ) {
        // Runs on the background thread. Page offsets are divided by the sample size to reach
        // cache pixels: with size 2, an offset of (300, 120) becomes pixel (150, 60).
        float x = originalX / currentSampleSize;
        float y = originalY / currentSampleSize;

        LineActivePicture newPicture;

        int bucketColor = bucket.getColor();
        fill.fill(cache, (int) x, (int) y, bucketColor);

        // This local bounds comes from the fill, in cache pixels; the field of the same name is
        // reached as this.bounds below.
        RectF bounds = fill.getBounds();
        if (fill.isCanceled() || bounds.isEmpty()) {
            newPicture = null;
        } else {
            float[] lines = fill.getLines();

            newPicture = new LineActivePicture(context, parent, bounds, lines);
            Paint paint = newPicture.getPaint();
            paint.setStrokeWidth(1f);
            // One row per line: anti-aliased (a new Paint's default since API 28), each
            // line would blend half into the row above and below.
            paint.setAntiAlias(false);
            paint.setColor(bucketColor);
            // Zooming by the sample size scales the cache-pixel lines back to page units, undoing
            // the division above.
            newPicture.zoom(currentSampleSize);
            // The cache starts at the page's top left corner.
            newPicture.pan(this.bounds.left, this.bounds.top);

            // The dialog can cancel the fill from the UI thread at any time, so cancellation is
            // checked again after the picture is built.
            if (fill.isCanceled()) {
                newPicture = null;
            }
        }
        return newPicture;
    }

    private void clean() {
        // Runs on the UI thread once the task ends, whether or not a picture was made; the cache
        // is unusable afterwards.
        cache.recycle();
        cache = null;
        DownSamplebleBitmapDrawable.setSampleSize(oldSampleSize);
    }

    private void prepareForColorLookup(SketchView view, GroupOfActivePicture root) {
        // The matrix is set to identity while measuring and exporting, so bounds and cache are in
        // page units instead of the current zoom and pan; the saved copy restores the view
        // afterwards.
        Matrix oldM = new Matrix(root.getMatrix());
        root.getMatrix().reset();
        root.invalidateBounds();
        root.computeBounds(bounds);

        oldSampleSize = DownSamplebleBitmapDrawable.getSampleSize();
        cache = root.export(bounds, 1);
        // Read after export so it holds whatever sample size is in force once the cache exists.
        currentSampleSize = DownSamplebleBitmapDrawable.getSampleSize();

        root.getMatrix().set(oldM);
        root.invalidateBounds();
    }

    class LinePictureCreater extends AsyncTask<Void, Void, ActivePicture> {

        Context context;
        SketchView view;
        GroupOfActivePicture parent;
        float x;
        float y;

        ProgressDialog dialog;

        /**
         * The dialog's cancel listener calls cancel on this object while doInBackground may still
         * be filling.
         */
        FloodFill fill = new FloodFill();

        public LinePictureCreater(Context context, SketchView view, GroupOfActivePicture parent, float x, float y) {
            this.context = context;
            this.view = view;
            this.parent = parent;
            this.x = x;
            this.y = y;
        }


        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(true);
            dialog.setMessage(context.getResources().getString(R.string.inProgress));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    fill.cancel();
                }
            });
            dialog.show();
        }

        @Override
        protected ActivePicture doInBackground(Void... params) {
            return createActivePicture(context, parent, x, y, fill);
        }


        @Override
        protected void onPostExecute(ActivePicture activePicture) {
            clean();

            if (activePicture != null) {
                Command command = insertActivePicture(parent, activePicture);
                if (command.canRevert()) {
                    view.registerChange(command);
                }
                view.invalidate();
            }

            dialog.dismiss();
        }

    }
}
