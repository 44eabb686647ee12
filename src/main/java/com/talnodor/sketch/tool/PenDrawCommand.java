/*
 * Undoable record of one pen or eraser stroke. The constructor adds the stroke picture to the
 * layer at once so it shows while drawing. moveTo and quadTo extend its path in layer-local
 * coordinates, and finish, cancel, undo and redo remove or reinsert that same picture at the
 * recorded position.
 */
package com.talnodor.sketch.tool;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;

import com.talnodor.sketch.command.Command;
import com.talnodor.sketch.graphic.ActivePicture;
import com.talnodor.sketch.graphic.GroupOfActivePicture;
import com.talnodor.sketch.graphic.PathActivePicture;

import my.talnodor.common.graphics.Paints;

class PenDrawCommand extends Command {
    private GroupOfActivePicture parent;
    private int pos;
    boolean isEraser;
    private ActivePicture draw;
    private Path path;
    /**
     * Stays true until the first quadTo; finish then drops the picture and marks the command not
     * revertible.
     */
    private boolean isEmpty = true;

    private Path erasingPath;
    private ActivePicture erasingActivePicture;
    private float eraserR;

    public PenDrawCommand(Context context, GroupOfActivePicture parent, Pen pen) {
        super(parent);
        this.parent = parent;
        path = new Path();
        isEraser = pen instanceof Eraser;
        draw = new PathActivePicture(context, parent, pen.getPaint(), path, isEraser);
        pos = parent.append(draw, false);

        // An eraser also shows an outline circle with a radius of half the stroke width at the
        // current point; finish removes it.
        if (isEraser) {
            erasingPath = new Path();
            erasingActivePicture = new PathActivePicture(
                    context, parent, Paints.getPathPaint(), erasingPath, false
            );
            eraserR = pen.getPaint().getStrokeWidth() / 2f;
            parent.append(erasingActivePicture, false);
        }
    }

    @Override
    public void onGoing() {

    }

    @Override
    public void finish() {
        setCanRevert(!isEmpty);

        if (isEmpty) {
            parent.remove(draw);
        }

        if (isEraser) {
            parent.remove(erasingActivePicture);
        }

        parent.invalidateBounds();
    }

    @Override
    public void undo() {
        parent.remove(draw);

        parent.invalidateBounds();
    }

    @Override
    public void redo() {
        parent.insert(draw, pos);

        parent.invalidateBounds();
    }

    public void moveTo(float x, float y) {
        // Touch points arrive in view coordinates and are mapped through the layer's transform
        // before joining the path.
        final PointF point = parent.getLocalPoint(new PointF(x, y));
        path.moveTo(point.x, point.y);

        refreshErasing(point.x, point.y);
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        final PointF p = parent.getLocalPoint(new PointF(x2, y2));
        final PointF cp = parent.getLocalPoint(new PointF(x1, y1));

        path.quadTo(cp.x, cp.y, p.x, p.y);
        isEmpty = false;

        refreshErasing(p.x, p.y);
    }

    private void refreshErasing(float x, float y) {
        if (isEraser) {
            erasingPath.reset();
            // The path is reset for each point, so only one circle is drawn, at the latest point.
            erasingPath.addCircle(x, y, eraserR, Path.Direction.CCW);
        }
    }

    @Override
    public void cancel() {
        setCanRevert(false);

        parent.remove(draw);

        parent.remove(erasingActivePicture);
    }
}
