/*
 * Static helpers that split a MotionEvent's packed action code into its action and pointer index,
 * and collect the positions of the pointers still down after the event.
 */
package my.talnodor.common.view.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MotionEventHelper {
    
    public static int getActionMasked(MotionEvent e) {
        return e.getAction() & MotionEvent.ACTION_MASK;
    }
    
    public static int getPointerIndex(MotionEvent e) {
        // The pointer index sits in the bits above the action code, so masking and then shifting
        // recovers it.
        return (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> 
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
    
    public static int getPointerId(MotionEvent e) {
        return e.getPointerId(getPointerIndex(e));
    }
    
    public static PointF[] getPressedPointFs(MotionEvent e) {
        int action = e.getActionMasked();
        int count = e.getPointerCount();
        
        // ACTION_UP lifts the last pointer, so none remain. ACTION_POINTER_UP still reports the
        // leaving pointer, so one fewer is kept.
        if (action == MotionEvent.ACTION_UP) {
            count = 0;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            count--;
        }
        
        PointF[] pointFs = new PointF[count];
        // i indexes the result, j the event's pointers; the leaving pointer is skipped
        for (int i = 0, j = 0; i<pointFs.length; i++, j++) {
            boolean leaving = action == MotionEvent.ACTION_POINTER_UP && e.getActionIndex() == j;
            if (leaving) {
                // Cancels the loop's i++ so that this result slot is filled from the next pointer.
                i--;
            } else {
                float x = e.getX(j), y = e.getY(j);
                pointFs[i] = new PointF(x, y);
            }
        }
        
        return pointFs;
    }

}
