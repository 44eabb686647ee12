/*
 * Lets the user drag the handles of pictures in a SketchView. On touch down it finds every picture
 * in the tree whose special point lies under the finger, moves those points as the finger moves,
 * and on lift gathers their confirm commands into one undoable group. A second pointer or a cancel
 * undoes the drag instead. The map of hit pictures is the shared state: it is filled only on down
 * and emptied after up or cancel, and while it holds entries the listener claims the event and
 * asks other listeners to stop.
 */
package com.talnodor.sketch.view.touchlistener;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.talnodor.sketch.command.Command;
import com.talnodor.sketch.command.CommandGroup;
import com.talnodor.sketch.graphic.ActivePicture;
import com.talnodor.sketch.graphic.GroupOfActivePicture;
import com.talnodor.sketch.view.SketchView;

import java.util.HashMap;

public class Dragger implements BaseTouchListener {
    /**
     * Pictures hit on down, each paired with the special-point code that its touchSpecialPoint
     * returned.
     */
    HashMap<ActivePicture, Integer> specialPoints=new HashMap<ActivePicture, Integer>();
    /**
     * Finger position at down; every move drags from this fixed start, not from the previous move.
     */
    private PointF downP;
    
    @Override
    public int onTouch(SketchView view, MotionEvent event) {
        int result = 0;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                down(view, event);
                break;
            case MotionEvent.ACTION_UP:
                up(view, event);
                break;
            case MotionEvent.ACTION_MOVE:
                move(view, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                cancel(view);
                break;
            default:
                break;
        }
        // This is checked after the event is handled, so the up that ends a drag returns 0,
        // because clean() has already emptied the map.
        boolean interesting = !specialPoints.isEmpty();
        if (interesting) {
            result |= FLAG_INTERESTING | FLAG_CANCEL_OTHERS;
        }
        return result;
    }

    private void down(SketchView view, MotionEvent event) {
        downP = new PointF(event.getX(), event.getY());
        GroupOfActivePicture root = view.getRootActivePicture();
        recursiveAddSpecialPoints(downP, root);
    }

    /**
     * Tests each group itself as well as its children, so a group's own handles can be hit along
     * with those of its leaves.
     */
    private void recursiveAddSpecialPoints(PointF p, GroupOfActivePicture root) {
        addSpecialPoint(p, root);
        for (ActivePicture ap : root) {
            if (ap instanceof GroupOfActivePicture) {
                recursiveAddSpecialPoints(p, (GroupOfActivePicture) ap);
            } else {
                addSpecialPoint(p, ap);
            }
        }
    }

    private void addSpecialPoint(PointF p, ActivePicture picture) {
        int specialPoint = picture.touchSpecialPoint(p);
        if (specialPoint != ActivePicture.SPECIAL_POINT_NOTHING) {
            specialPoints.put(picture, specialPoint);
        }
    }

    private void move(SketchView view, MotionEvent event) {
        PointF p = new PointF(event.getX(), event.getY());
        boolean changed = false;
        for (ActivePicture ap : specialPoints.keySet()) {
            changed |= ap.dragSpecialPoint(downP, p,
                    specialPoints.get(ap));
        }
        if (changed) {
            view.invalidate();
        }
    }

    private void up(SketchView view, MotionEvent event) {
        CommandGroup commands = new CommandGroup();
        for (ActivePicture ap : specialPoints.keySet()) {
            Command c = ap.dragConfirm(specialPoints
                    .get(ap));
            if (c != null) {
                commands.add(c);
            }
        }
        // The group is registered for undo only when it can revert, while redrawing depends
        // separately on whether any command was produced.
        if (commands.canRevert()) {
            view.registerChange(commands);
        }

        if (!commands.isEmpty()) {
            view.invalidate();
        }

        clean();
    }

    public void cancel(SketchView view) {
        boolean changed = false;
        for (ActivePicture ap : specialPoints.keySet()) {
            changed |= ap.dragCancel(specialPoints.get(ap));
        }

        if (changed) {
            view.invalidate();
        }
        clean();
    }

    private void clean() {
        specialPoints.clear();
    }
}
