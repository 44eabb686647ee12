/*
 * Turns touch events into pen strokes and drives the magnifier glass. A down starts a
 * PenDrawCommand on the top layer, moves add smoothed segments, and an up, or the first pointer
 * lifting, finishes the stroke and registers it. A cancel discards the stroke only if it travelled
 * no further than validMoveLen; otherwise the stroke stays open until the next down closes it.
 */
package com.talnodor.sketch.tool;

import android.util.FloatMath;
import android.view.MotionEvent;

import com.talnodor.sketch.R;
import com.talnodor.sketch.graphic.ActivePicture;
import com.talnodor.sketch.graphic.GroupOfActivePicture;
import com.talnodor.sketch.view.SketchView;
import com.talnodor.sketch.view.touchlistener.BaseTouchListener;

class PenTouchListener implements BaseTouchListener {

    private PenDrawCommand command;

    private Pen pen;

    private boolean moved = false;
    /**
     * Both thresholds start at -1 and are read from dimension resources on first use, because the
     * view supplies the resources.
     */
    private float moveThreashold = -1;
    private float validMoveLen = -1;
    private float oldX, oldY, oldMidX, oldMidY;

    /**
     * Distance travelled by accepted points since the down, compared with validMoveLen for cancels
     * and for reporting touch drawing.
     */
    private float totalMoveLen = 0;
    private float totalMoveLenAtLatestPostShowGlass;

    private ShowGlassRunnable pendingShowGlass;

    /**
     * Set when a second finger lifts; the next accepted move then invalidates the whole view
     * instead of a small area.
     */
    private boolean multitouched = false;

    public PenTouchListener(Pen pen) {
        this.pen = pen;
    }

    @Override
    public int onTouch(SketchView sketchView, MotionEvent event) {

        if (validMoveLen <= 0) {
            validMoveLen = sketchView.getResources().getDimension(R.dimen.validMoveLen);
        }

        float x = event.getX(0);
        float y = event.getY(0);

        boolean finishTouch = false;

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                down(sketchView, x, y);
                break;

            case MotionEvent.ACTION_UP:
                up(sketchView, x, y);
                finishTouch = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                if (totalMoveLen <= validMoveLen) {
                    cancel(sketchView);
                    finishTouch = true;
                } else {
                    immediateShowGlass(false, sketchView, 0, 0);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int pointerId = event.getPointerId(event.getActionIndex());
                // If the lifting pointer is pointer 0, the stroke ends at its position, which this
                // event still reports.
                if (pointerId == event.getPointerId(0)) {
                    up(sketchView, x, y);
                    finishTouch = true;
                } else if (event.getPointerCount() == 2) {
                    oldX = x;
                    oldY = y;
                    oldMidX = x;
                    oldMidY = y;
                    multitouched = true;
                    if (!sketchView.isGlassShowing()) {
                        postShowGlass(sketchView, x, y);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    move(sketchView, x, y);
                }
                break;

            default:
                break;
        }

        if (finishTouch) {
            immediateShowGlass(false, sketchView, 0, 0);
        }
        // Touch drawing is reported only while the gesture goes on and has travelled beyond
        // validMoveLen.
        sketchView.setIsTouchDrawing(!finishTouch && totalMoveLen > validMoveLen);

        return finishTouch ? 0 : FLAG_INTERESTING;
    }

    private void down(SketchView view, float x, float y) {
        // A stroke left open by a cancel that no lift followed ends at its last point first.
        up(view, oldX, oldY);
        // create new draw command under the top layer
        GroupOfActivePicture rootPicture = view.getRootActivePicture();
        ActivePicture container = null;
        // The loop leaves container holding the last child, the top layer.
        for (ActivePicture ap : rootPicture) {
            container = ap;
        }
        command = new PenDrawCommand(view.getContext(), (GroupOfActivePicture) container, pen);
        command.moveTo(x, y);

        // update old xy & moved
        oldX = x;
        oldY = y;
        oldMidX = x;
        oldMidY = y;
        moved = false;
        totalMoveLen = 0;
        totalMoveLenAtLatestPostShowGlass = 0;

        // The glass appears at the down point after 400 ms unless a move, a lift or a cancel
        // replaces or cancels the timer.
        postShowGlass(view, x, y);
        view.invalidate();
    }

    private void postShowGlass(SketchView view, float x, float y) {
        // Only one timer is pending at a time; the old runnable is marked canceled as well as
        // removed, so it does nothing even if it already runs.
        if (pendingShowGlass != null) {
            pendingShowGlass.cancel();
            view.removeCallbacks(pendingShowGlass);
        }
        pendingShowGlass = new ShowGlassRunnable(view, x, y);
        view.postDelayed(pendingShowGlass, 400);
    }

    private void immediateShowGlass(boolean shown, SketchView view, float x, float y) {
        if (pendingShowGlass != null) {
            pendingShowGlass.cancel();
            view.removeCallbacks(pendingShowGlass);
        }
        view.showGlass(shown, x, y);
    }

    private void up(SketchView view, float x, float y) {
        if (command != null) {
            if (!moved) {
                /* point only redraw if we offset a little */
                x += 0.01f;
            }
            command.quadTo(x, y, x, y);

            command.finish();
            if (command.canRevert()) {
                view.registerChange(command);
            }

            view.invalidate();
            command = null;
        }
    }

    private void move(SketchView view, float x, float y) {
        if (command != null) {

            if (moveThreashold <= 0) {
                moveThreashold = view.getResources().getDimension(R.dimen.moveThreashold);
            }

            float dx = x - oldX;
            float dy = y - oldY;
            float offsetLen = FloatMath.sqrt(dx * dx + dy * dy);
            // The eraser follows every move. The pen skips moves within moveThreashold of the last
            // accepted point; their travel adds to totalMoveLen once the next point is accepted.
            if (pen instanceof Eraser || offsetLen > moveThreashold) {
                totalMoveLen += offsetLen;
                float midX = (oldX + x) / 2;
                float midY = (oldY + y) / 2;

                // Smoothing uses the previous raw point as control and the midpoint as end, so old
                // (0,0) and new (10,0) add a curve ending at (5,0); the new point itself is
                // reached only by the next segment or at the lift.
                command.quadTo(oldX, oldY, midX, midY);

                // notify the view to redraw the touched area
                oldX = x;
                oldY = y;
                if (multitouched) {
                    view.invalidate();
                    multitouched = false;
                } else {
                    float r = pen.getSize();
                    // The old midpoint, the old raw point and the new midpoint span the new curve,
                    // and the pen size covers its width.
                    view.invalidateInsidePoints(r, oldMidX, oldMidY, oldX, oldY, midX, midY);
                }
                oldMidX = midX;
                oldMidY = midY;

                moved = true;

                // Once the glass is up, it tracks the finger at once. Otherwise the 400 ms timer
                // restarts after each moveThreashold of travel, so the glass appears only when the
                // finger stays nearly still for that long.
                if (view.isGlassShowing()) {
                    immediateShowGlass(true, view, x, y);
                } else if (Math.abs(totalMoveLenAtLatestPostShowGlass - totalMoveLen) > moveThreashold) {
                    postShowGlass(view, x, y);
                    totalMoveLenAtLatestPostShowGlass = totalMoveLen;
                }
            }
        }
    }

    private void cancel(SketchView sketchView) {
        if (command != null) {
            command.cancel();
            sketchView.invalidate();
            command = null;
        }
    }

    private class ShowGlassRunnable implements Runnable {
        private boolean canceled = false;
        private SketchView view;
        private float x;
        private float y;

        public ShowGlassRunnable(SketchView view, float x, float y) {
            this.view = view;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            // command is null once the stroke has ended or been canceled, so a late run shows
            // nothing.
            if (!canceled && command != null) {
                view.showGlass(true, x, y);
            }
        }

        public void cancel() {
            this.canceled = true;
        }
    }
}
