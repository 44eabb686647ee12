/*
 * Starts SketchActivity with native graphics rendering and drives its SketchView with synthetic
 * touch events. Each test checks rendered pixel colours, the top layer's children and getMaxUndo
 * for the pen, eraser, bucket, two-finger zoom and fling, the magnifier glass and page resizing.
 * The helpers such as start, stroke, touch, select and colorAt come from Sketches. Bucket fills
 * run as AsyncTasks, so the bucket tests replace the AsyncTask executor to run each fill at once
 * or to hold it back.
 */
package com.talnodor.sketch.view;

import static com.talnodor.sketch.Sketches.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.talnodor.sketch.R;
import com.talnodor.sketch.activity.SketchActivity;
import com.talnodor.sketch.graphic.LineActivePicture;
import com.talnodor.sketch.graphic.PathActivePicture;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchViewTest {
    /**
     * Pointer index 1 is shifted into the pointer-index bits of the action code, which is how
     * MotionEvent marks the second finger going down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN
            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP
            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private SketchActivity activity;
    private SketchView view;

    @Before
    public void setUp() throws Exception {
        // Each test first sets up a single external storage and starts the activity with a plain
        // main intent.
        useOneExternalStorage();
        activity = start(new Intent(Intent.ACTION_MAIN));
        view = sketchView(activity);
    }

    private RectF page() {
        RectF page = new RectF();
        view.getRootActivePicture().computeBounds(page);
        return page;
    }

    /**
     * MSCALE_X of the root matrix gives the zoom factor only while that matrix has no rotation or
     * skew.
     */
    private float zoom() {
        float[] values = new float[9];
        view.getRootActivePicture().getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void penStrokeAddsAPathOnTheTopLayerAndATapLeavesADot() {
        select(activity, "Pen");
        // The three points draw a near-horizontal line around y 50 to 52. The pixel at (90, 51) on
        // the line must be dark, and the one 19 pixels below it must stay white.
        stroke(view, 40, 50, 90, 52, 140, 50);
        assertTrue(layer(view).get(0) instanceof PathActivePicture);
        assertTrue(isDark(colorAt(view, 90, 51)));
        assertEquals(Color.WHITE, colorAt(view, 90, 70));

        // A single point is a tap, which still leaves a dark dot as the second child. Each stroke
        // so far adds one undo step, giving 2.
        stroke(view, 200, 200);
        assertEquals(2, layer(view).getChildren().size());
        assertTrue(isDark(colorAt(view, 200, 200)));
        assertEquals(2, view.getMaxUndo());

        // A stroke that the system cancels after it has travelled stays, and is undoable.
        touch(view, MotionEvent.ACTION_DOWN, 40, 100);
        touch(view, MotionEvent.ACTION_MOVE, 140, 100);
        touch(view, MotionEvent.ACTION_CANCEL, 140, 100);
        stroke(view, 200, 250);
        // The cancelled stroke and the later tap each add one step, taking the count from 2 to 4.
        assertEquals(4, view.getMaxUndo());
    }

    @Test
    public void glassShowsUnderAFingerThatPausesWhileDrawing() {
        select(activity, "Pen");
        touch(view, MotionEvent.ACTION_DOWN, 40, 150);
        touch(view, MotionEvent.ACTION_MOVE, 80, 150);
        assertFalse(view.isGlassShowing());
        // The finger stays still after its move for 500 ms of main-looper time, which must bring
        // up the glass. Lifting the finger must hide it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.isGlassShowing());
        touch(view, MotionEvent.ACTION_UP, 80, 150);
        assertFalse(view.isGlassShowing());
    }

    @Test
    public void eraserClearsWhatLiesUnderItsStroke() {
        select(activity, "Pen");
        stroke(view, 40, 100, 200, 100);
        select(activity, "Eraser");
        // The vertical eraser stroke crosses the pen line at x 120, so that spot turns white while
        // the line at x 60 stays dark. The eraser stroke counts as its own undo step.
        stroke(view, 120, 60, 120, 140);

        assertEquals(Color.WHITE, colorAt(view, 120, 100));
        assertTrue(isDark(colorAt(view, 60, 100)));
        assertEquals(2, view.getMaxUndo());
    }

    /**
     * Each AsyncTask command runs on the calling thread as soon as it is handed over, so a fill
     * has finished by the time stroke returns.
     */
    private void runFillsInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @Test
    public void bucketFillsTheRegionUnderTheLiftedFingerWithItsColour() {
        runFillsInline();
        select(activity, "Pen");
        // The full-height pen line at x 100 splits the view into two regions. A tap at (50, 200)
        // must fill the left region, corner (2, 2) included, but not the region right of the line.
        stroke(view, 100, 0, 100, view.getHeight() - 1);
        select(activity, "Bucket").setColor(Color.RED);
        stroke(view, 50, 200);

        assertTrue(layer(view).get(1) instanceof LineActivePicture);
        assertEquals(Color.RED, colorAt(view, 50, 200));
        assertEquals(Color.RED, colorAt(view, 2, 2));
        assertEquals(Color.WHITE, colorAt(view, 200, 200));
        // The line and the fill each count as one undo step, and the progress dialog must be
        // dismissed once the fill completes.
        assertEquals(2, view.getMaxUndo());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheBucketsProgressDialogAddsNothing() {
        // Commands are held in fills and not run, so the progress dialog is still showing when the
        // test cancels it.
        final List<Runnable> fills = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                fills.add(command);
            }
        });
        select(activity, "Bucket").setColor(Color.RED);
        stroke(view, 50, 200);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        progress.cancel();
        // The first idle lets the main looper handle the cancel before the held fill runs. The
        // second idle delivers the fill's result, which must add no picture and no undo step.
        idle();
        fills.get(0).run();
        idle();

        assertTrue(layer(view).getChildren().isEmpty());
        assertEquals(0, view.getMaxUndo());
        assertEquals(Color.WHITE, colorAt(view, 50, 200));
    }

    @Test
    public void twoFingersZoomWithAToastThenFlingAfterRelease() {
        touch(view, MotionEvent.ACTION_DOWN, 110, 150);
        touch(view, SECOND_DOWN, 110, 150, 210, 150);
        touch(view, MotionEvent.ACTION_MOVE, 80, 150, 240, 150);
        // The fingers start 100 apart and end 200 apart around the same centre at x 160, which
        // gives a zoom of 2, shown as a "200%" toast. Lifting both fingers leaves the zoom as it
        // is.
        touch(view, MotionEvent.ACTION_MOVE, 60, 150, 260, 150);
        assertEquals(2, zoom(), 0.001);
        assertEquals("200%", ShadowToast.getTextOfLatestToast());
        touch(view, SECOND_UP, 60, 150, 260, 150);
        touch(view, MotionEvent.ACTION_UP, 60, 150);
        assertEquals(2, zoom(), 0.001);

        touch(view, MotionEvent.ACTION_DOWN, 60, 150);
        touch(view, SECOND_DOWN, 60, 150, 260, 150);
        // Both fingers move 20 to the right and stay 200 apart, so this pans without zooming.
        // After release, a second of looper time must carry the page left edge more than 10
        // further, while the zoom, the layer and the undo count stay unchanged.
        touch(view, MotionEvent.ACTION_MOVE, 70, 150, 270, 150);
        touch(view, MotionEvent.ACTION_MOVE, 80, 150, 280, 150);
        touch(view, SECOND_UP, 80, 150, 280, 150);
        touch(view, MotionEvent.ACTION_UP, 80, 150);
        float released = page().left;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page().left > released + 10);
        assertEquals(2, zoom(), 0.001);
        assertTrue(layer(view).getChildren().isEmpty());
        assertEquals(0, view.getMaxUndo());
    }

    @Test
    public void aTwoFingerGestureAfterOneWhileDrawingTurnsAboutItsOwnFingersCentre() {
        select(activity, "Pen");
        touch(view, MotionEvent.ACTION_DOWN, 40, 150);
        touch(view, MotionEvent.ACTION_MOVE, 140, 150);
        // A second finger joins and leaves while the pen is drawing, and then the first finger
        // lifts. This leaves the view ready for the next gesture.
        touch(view, SECOND_DOWN, 140, 150, 200, 100);
        touch(view, MotionEvent.ACTION_MOVE, 140, 150, 210, 110);
        touch(view, SECOND_UP, 140, 150, 210, 110);
        touch(view, MotionEvent.ACTION_UP, 140, 150);

        RectF before = page();
        touch(view, MotionEvent.ACTION_DOWN, 100, 150);
        touch(view, SECOND_DOWN, 100, 150, 200, 150);
        // The fingers turn from a horizontal pair to a vertical pair around the same centre (150,
        // 150) and stay 100 apart. The page is expected not to change, so the movement must be
        // taken about these fingers' own centre.
        touch(view, MotionEvent.ACTION_MOVE, 150, 100, 150, 200);
        assertEquals(before, page());
    }

    @Test
    public void draggingOutsideThePageResizesItAndIsUndoable() throws Exception {
        // Opens a 100 by 80 green PNG through a view intent so that the page has the image's size.
        File image = png(new File(useOneExternalStorage(), "small.png"), 100, 80, Color.GREEN);
        activity = start(intent(Intent.ACTION_VIEW, image, "image/png"));
        view = sketchView(activity);
        RectF before = page();

        // A touch 20 left of the page and a drag to 50 left push the left edge out by 30. During
        // the drag a toast shows the new size, 130 by 80.
        touch(view, MotionEvent.ACTION_DOWN, before.left - 20, before.centerY());
        touch(view, MotionEvent.ACTION_MOVE, before.left - 50, before.centerY());
        assertEquals("130x80", ShadowToast.getTextOfLatestToast());
        touch(view, MotionEvent.ACTION_UP, before.left - 50, before.centerY());
        assertEquals(new RectF(before.left - 30, before.top, before.right, before.bottom), page());
        // The new strip is white, and the undo menu item restores the bounds from before the drag.
        assertEquals(Color.WHITE, colorAt(view, before.left - 10, before.centerY()));

        shadowOf(activity).clickMenuItem(R.id.undo);
        assertEquals(before, page());
    }

    @Test
    public void bucketFillsTheRightRegionOfAPageGrownToTheLeft() throws Exception {
        runFillsInline();
        File image = png(new File(useOneExternalStorage(), "small.png"), 100, 80, Color.GREEN);
        activity = start(intent(Intent.ACTION_VIEW, image, "image/png"));
        view = sketchView(activity);
        RectF before = page();
        // This drag outside the page grows it 30 to the left, as in the test above.
        stroke(view, before.left - 20, before.centerY(), before.left - 50, before.centerY());

        select(activity, "Bucket").setColor(Color.RED);
        // The fill must cover the whole green image from its left to its right edge, but not the
        // white strip added to the left of it.
        stroke(view, before.centerX(), before.centerY());
        assertEquals(Color.RED, colorAt(view, before.left + 5, before.centerY()));
        assertEquals(Color.RED, colorAt(view, before.right - 5, before.centerY()));
        assertEquals(Color.WHITE, colorAt(view, before.left - 10, before.centerY()));
    }
}
