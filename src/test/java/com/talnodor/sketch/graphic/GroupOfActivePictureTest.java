/*
 * Checks picture geometry: the root page's pan and zoom kept inside a visibility limit, and
 * dragging a corner or edge of the page with undo and cancel. It also checks that a group's bounds
 * are the union of its children's bounds mapped through the group's matrix. The page helper builds
 * a root with one empty layer and then sets its bounds, and computeBounds is read back after each
 * step.
 */
package com.talnodor.sketch.graphic;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talnodor.sketch.command.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupOfActivePictureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The child layer is appended before setBounds, so the bounds apply to a root that already
     * holds its layer.
     */
    private RootActivePicture page(RectF bounds) {
        RootActivePicture root = new RootActivePicture(context, null);
        root.append(new GroupOfActivePicture(context, root));
        root.setBounds(bounds);
        return root;
    }

    private static RectF bounds(ActivePicture picture) {
        RectF bounds = new RectF();
        picture.computeBounds(bounds);
        return bounds;
    }

    @Test
    public void panAndZoomInAreHeldToTheVisibilityLimit() {
        RootActivePicture root = page(new RectF(0, 0, 100, 100));
        root.setVisibilityLimit(new RectF(40, 40, 280, 380));

        // A pan of 1000 would move the page to 1000..1100, far right of the limit's right edge at
        // 280. It is refused and the bounds stay put, while 150 gives 150..250, which the limit
        // allows.
        assertFalse(root.pan(1000, 0));
        assertEquals(new RectF(0, 0, 100, 100), bounds(root));
        assertTrue(root.pan(150, 0));
        assertEquals(new RectF(150, 0, 250, 100), bounds(root));

        // About the origin, 4 times would leave the page right of the limit.
        assertFalse(root.zoom(4));
        assertEquals(new RectF(150, 0, 250, 100), bounds(root));
        // Zooming by 0.5 about the origin halves every coordinate: left 150 becomes 75, right 250
        // becomes 125 and bottom 100 becomes 50.
        assertTrue(root.zoom(0.5f));
        assertEquals(new RectF(75, 0, 125, 50), bounds(root));
    }

    @Test
    public void draggingAPageCornerClampsToOneUnitAndIsUndoneOrCancelled() {
        RootActivePicture root = page(new RectF(0, 0, 100, 100));
        // A touch inside the page hits no special point and gives -1. Just outside the top left
        // corner, the root reports the index 5.
        assertEquals(-1, root.touchSpecialPoint(new PointF(50, 50)));
        int leftTop = root.touchSpecialPoint(new PointF(-5, -5));
        assertEquals(5, leftTop);

        // Moving by (200, 25) would put left at 200, past right at 100, so left is held one unit
        // short of right at 99, while top moves freely to 25.
        assertTrue(root.dragSpecialPoint(new PointF(-5, -5), new PointF(195, 20), leftTop));
        assertEquals(new RectF(99, 25, 100, 100), bounds(root));
        Command command = root.dragConfirm(leftTop);
        assertTrue(command.canRevert());
        command.undo();
        assertEquals(new RectF(0, 0, 100, 100), bounds(root));
        command.redo();
        assertEquals(new RectF(99, 25, 100, 100), bounds(root));

        // On the page, now one unit wide, the bottom edge gives the index 8. A drag of 20 down
        // moves bottom from 100 to 120, and cancelling restores the bounds from before that drag.
        int bottom = root.touchSpecialPoint(new PointF(99.5f, 150));
        assertEquals(8, bottom);
        root.dragSpecialPoint(new PointF(99.5f, 150), new PointF(99.5f, 170), bottom);
        assertEquals(120, bounds(root).bottom, 0);
        assertTrue(root.dragCancel(bottom));
        assertEquals(new RectF(99, 25, 100, 100), bounds(root));
    }

    @Test
    public void groupBoundsAreTheUnionOfItsChildrenUnderItsMatrix() {
        GroupOfActivePicture group = new GroupOfActivePicture(context, null);
        // A group with no children has empty bounds.
        assertTrue(bounds(group).isEmpty());
        // Both lines have zero height, so the union runs from the first line's start (0, 0) to the
        // second's end (30, 5).
        group.append(new LineActivePicture(context, group, new RectF(0, 0, 10, 0), new float[0]));
        group.append(new LineActivePicture(context, group, new RectF(20, 5, 30, 5), new float[0]));
        assertEquals(new RectF(0, 0, 30, 5), bounds(group));
        // Zooming by 2 doubles the bounds to 60 by 10. getLocalPoint applies the inverse, taking
        // (60, 10) back to (30, 5) in child coordinates.
        group.zoom(2);
        assertEquals(new RectF(0, 0, 60, 10), bounds(group));
        assertEquals(new PointF(30, 5), group.getLocalPoint(new PointF(60, 10)));
    }
}
