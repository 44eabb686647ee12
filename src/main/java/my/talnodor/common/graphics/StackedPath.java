/*
 * Keeps a drawing as a stack of sub-paths, one per stroke, so the last stroke can be popped.
 * moveTo starts a stroke, reusing the top path while it holds only a moveTo; lineTo and quadTo
 * extend the top path, and topPathIsEmpty tracks that state. Drawing and bounds walk all
 * sub-paths.
 */
package my.talnodor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Stack;

/**
 * supports {@link #moveTo}, {@link #quadTo}, {@link #lineTo}, {@link #computeBounds} and {@link #draw}
 */
public class StackedPath extends Stack<GeneralPath> implements GeneralPath {
    private static final long serialVersionUID = 5263384231133910218L;
    /**
     * Instantiated through newInstance for each stroke, so it needs an accessible no-argument
     * constructor; any failure becomes a RuntimeException.
     */
    private final Class<? extends GeneralPath> pathClass;
    private boolean topPathIsEmpty = true;

    private final RectF computeBounds = new RectF();
    private final RectF dirty = new RectF();

    public StackedPath(Class<? extends GeneralPath> pathClass) {
        this.pathClass = pathClass;
        // Leaves one empty path on top so lineTo and quadTo have a target at once.
        moveTo(0, 0, 0);
    }

    @Override
    public void moveTo(float x, float y, float stroke) {
        if (topPathIsEmpty == false || isEmpty()) {
            try {
                GeneralPath path = pathClass.newInstance();
                push(path);
            }
            catch (Throwable e) {
                throw new RuntimeException("error in creating the path object: " + e);
            }
        }

        topPathIsEmpty = true;
        peek().rewind();
        peek().moveTo(x, y, stroke);
    }
    
    @Override
    public void rewind() {
        // After this, lineTo or quadTo before the next moveTo fails, because peek throws
        // EmptyStackException on an empty stack.
        clear();
    }

    @Override
    public void offset(float dx, float dy) {
        for (GeneralPath p : this) {
            p.offset(dx, dy);
        }
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2, float stroke) {
        peek().quadTo(x1, y1, x2, y2, stroke);
        topPathIsEmpty = false;
    }

    @Override
    public void lineTo(float x, float y, float stroke) {
        peek().lineTo(x, y, stroke);
        topPathIsEmpty = false;
    }

    @Override
    public void computeBounds(RectF bounds, boolean exact) {
        boolean firstRound = true;
        for (GeneralPath p : this) {
            // An empty top path is skipped so its lone moveTo point does not widen the bounds; it
            // stays, as the start of the next stroke.
            if (topPathIsEmpty && p == lastElement()) {
                continue;
            }
            p.computeBounds(computeBounds, exact);
            if (firstRound) {
                bounds.set(computeBounds);
                firstRound = false;
            }
            else {
                bounds.union(computeBounds.left, computeBounds.top);
                bounds.union(computeBounds.right, computeBounds.bottom);
            }
        }

        if (firstRound == true) {
            bounds.setEmpty();
        }
    }

    private void popEmptyPath() {
        if (!isEmpty() && topPathIsEmpty) {
            pop();
            topPathIsEmpty = false;
        }
    }

    @Override
    public void draw(Canvas cv, Paint paint) {
        dirty.set(cv.getClipBounds());
        // Widens the clip by half the stroke width rounded up, e.g. width 5 grows each side by 3,
        // so strokes whose path lies just outside the clip but whose ink reaches into it still
        // draw.
        float inset = (float) -Math.ceil(paint.getStrokeWidth() / 2.0f);
        dirty.inset(inset, inset);

        for (GeneralPath p : this) {
            boolean shouldDraw;
            p.computeBounds(computeBounds, true);
            shouldDraw = computeBounds.intersect(dirty);
            if (shouldDraw) {
                p.draw(cv, paint);
            }
        }
    }

    @Override
    public void popStroke() {
        // The empty top path is dropped first so the pop removes a real stroke; the next moveTo
        // then pushes a fresh path.
        popEmptyPath();
        if (!isEmpty()) {
            pop();
        }
        if (isEmpty()) {
            topPathIsEmpty = true;
        }
    }
}
