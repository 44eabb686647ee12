/*
 * Draws one Path with a supplied Paint, either as ordinary ink or as an eraser stroke. An eraser
 * reports inverted bounds so group bounds ignore it, and reports its area through getEraserBounds
 * instead, which the root uses to open a layer for it. Partial copy, paste, handle dragging and
 * selection changes all throw.
 */
package com.talnodor.sketch.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talnodor.sketch.view.SelectCondition;

public class PathActivePicture extends LeafActivePicture {

    private Paint paint;
    private Path path;
    /**
     * Fixed at construction, so a stroke cannot switch between ink and eraser.
     */
    private final boolean isEraser;

    public PathActivePicture(Context context, GroupOfActivePicture parent, Paint paint, Path path, boolean isEraser) {
        super(context, parent);
        this.paint = paint;
        this.path = path;
        this.isEraser = isEraser;
    }

    public ActivePicture getPartial(int left, int top, int width, int height) {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean paste(ActivePicture pastePicture, Point pastePoint) {
        throw new UnsupportedOperationException("not implemented");
    }

    public int touchSpecialPoint(PointF screenPoint) {
        return SPECIAL_POINT_NOTHING;
    }

    @Override
    public void computeBounds(RectF result) {
        if (isEraser) {
            // erasers report inverted (empty) bounds
            result.set(0, 0, -1, -1);
        } else {
            path.computeBounds(result, true);
            // The negative inset grows the rect by half the stroke width per side; e.g. path
            // bounds (0, 0, 100, 50) with stroke 10 become (-5, -5, 105, 55).
            float strokeWidthDiv2 = -paint.getStrokeWidth()/2.0f;
            result.inset(strokeWidthDiv2, strokeWidthDiv2);
            getMatrix().mapRect(result);
        }
    }

    /**
     * Reused by every getEraserBounds call, so the returned rect is overwritten by the next call.
     */
    private RectF rect = new RectF();

    @Override
    public RectF getEraserBounds() {
        if (isEraser) {
            path.computeBounds(rect, true);
            float strokeWidthDiv2 = -paint.getStrokeWidth()/2.0f;
            rect.inset(strokeWidthDiv2, strokeWidthDiv2);
            getMatrix().mapRect(rect);
            return rect;
        }
        // Ink strokes report no eraser area, so the root draws them without a layer.
        return null;
    }

    @Override
    public boolean dragSpecialPoint(PointF originScreenPoint, PointF destScreenPoint,
                                    int specialPointId) {
        throw new UnsupportedOperationException("not implemented");
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean changeSelected(SelectCondition condition) {
        throw new UnsupportedOperationException("not implemented");
    }
}
