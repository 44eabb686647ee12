/*
 * Tests touch and motion helpers under Robolectric: pressed-pointer lists taken from MotionEvents,
 * a tracker that counts pointers beyond the first, and velocity and movement that depend on
 * elapsed time, which the test moves forward with ShadowSystemClock. Events come from a local
 * helper that packs the pointer index into the action.
 */
package my.talnodor.common.view.touch;

import static org.junit.Assert.*;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.talnodor.sketch.Sketches;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import my.talnodor.common.math.Complex;
import my.talnodor.common.physics.Movement;
import my.talnodor.common.physics.VelocityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TouchMotionTest {
    /** An event of pointers with ids 0, 1, ... at x = 10, 20, ... */
    private static MotionEvent event(int action, int index, int count) {
        // Only x is set, so every y stays 0. The index is shifted into the pointer-index bits of
        // the action, which POINTER_DOWN and POINTER_UP need.
        float[] xy = new float[2 * count];
        for (int i = 0; i < count; i++) {
            xy[2 * i] = 10 * (i + 1);
        }
        return Sketches.event(action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy);
    }

    @Test
    public void pressedPointsLeaveOutTheLiftingPointer() {
        // Pointer 1 of three (x 10, 20, 30) is lifting, so 10 and 30 remain. A move keeps all
        // three, and a final UP leaves none.
        PointF[] left = MotionEventHelper.getPressedPointFs(event(MotionEvent.ACTION_POINTER_UP, 1, 3));
        assertEquals(2, left.length);
        assertEquals(10, left[0].x, 0);
        assertEquals(30, left[1].x, 0);
        assertEquals(3, MotionEventHelper.getPressedPointFs(event(MotionEvent.ACTION_MOVE, 0, 3)).length);
        assertEquals(0, MotionEventHelper.getPressedPointFs(event(MotionEvent.ACTION_UP, 0, 1)).length);
        // The id is expected to follow the pointer index packed into the action, 2 here.
        assertEquals(2, MotionEventHelper.getPointerId(event(MotionEvent.ACTION_POINTER_DOWN, 2, 3)));
    }

    @Test
    public void trackerCountsPointersBesideThePrimaryOne() {
        final List<Integer> counts = new ArrayList<Integer>();
        MultiTouchTracker tracker = new MultiTouchTracker(new MultiTouchTracker.NonPrimaryTouchListener() {
            @Override
            public void onNonPrimaryTouchChanged(MotionEvent e, int nonPrimaryCount) {
                counts.add(nonPrimaryCount);
            }
        });
        // The listener is expected to hear 1, 2, 1, 0 over these six events. Lifting index 0, the
        // first pointer, still lowers the count.
        tracker.track(event(MotionEvent.ACTION_DOWN, 0, 1));
        tracker.track(event(MotionEvent.ACTION_POINTER_DOWN, 1, 2));
        tracker.track(event(MotionEvent.ACTION_POINTER_DOWN, 2, 3));
        tracker.track(event(MotionEvent.ACTION_POINTER_UP, 0, 3));
        tracker.track(event(MotionEvent.ACTION_POINTER_UP, 1, 2));
        // haveMultitouched stays true after the extra pointers are gone and while the last pointer
        // is still down.
        assertTrue(tracker.haveMultitouched());
        tracker.track(event(MotionEvent.ACTION_UP, 0, 1));
        assertEquals("[1, 2, 1, 0]", counts.toString());
    }

    @Test
    public void velocityAndMovementFollowTheElapsedTime() {
        VelocityTracker velocity = new VelocityTracker();
        // The first offset only starts the timing. After 5 ms the offset (10,-5) gives 10 / 5 = 2
        // and -5 / 5 = -1. A further (3,0), with no time passing, is expected to give 3.
        velocity.trackOffset(100, 100);
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        velocity.trackOffset(10, -5);
        assertEquals(2, velocity.getVelocity().r, 0);
        assertEquals(-1, velocity.getVelocity().i, 0);
        velocity.trackOffset(3, 0);
        assertEquals(3, velocity.getVelocity().r, 0);

        // Starting at velocity 1 with acceleration -0.01, after 10 ms x = 1·10 - 0.5·0.01·100 =
        // 9.5 and the velocity is 1 - 0.01·10 = 0.9, while y stays 0.
        Movement movement = new Movement();
        movement.setVelocity(new Complex(1, 0));
        movement.setAcceleration(new Complex(-0.01f, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        assertEquals(9.5, movement.getPosition().x, 0.0001);
        assertEquals(0.9, movement.getVelocity().r, 0.0001);
        assertEquals(0, movement.getPosition().y, 0);
    }
}
