/*
 * Follows one gesture's touch events, fed in order through track, to count the fingers other than
 * the one that started it. ACTION_DOWN records the primary pointer id and clears the multi-touch
 * flag. Extra pointer downs and ups adjust the count, and an up or cancel resets it to zero. Each
 * count change is passed to the optional listener along with the event.
 */
package my.talnodor.common.view.touch;

import android.view.MotionEvent;

public class MultiTouchTracker {
    private boolean multiTouched = false;
    private NonPrimaryTouchListener listener;
    private int nonPrimaryCount = 0;
    private int primaryPointId = 0;
    
    
    public static interface NonPrimaryTouchListener {
        public void onNonPrimaryTouchChanged(MotionEvent e, int nonPrimaryCount);
    }
    
    public MultiTouchTracker(NonPrimaryTouchListener listener) {
        this.listener = listener;
    }
    
    public void track(MotionEvent e){
        final int pointerId = MotionEventHelper.getPointerId(e);
        switch (MotionEventHelper.getActionMasked(e)) {
        case MotionEvent.ACTION_DOWN:
            multiTouched = false;
            primaryPointId = MotionEventHelper.getPointerId(e);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // When the last finger is up or the gesture is cancelled, the count drops to zero even
            // without matching pointer-up events.
            nonPrimaryCount = 0;
            notifyNonPrimaryStatusChange(e);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            multiTouched = true;
            // Pointers with the primary id are never counted, so the primary finger lifting or
            // returning leaves the count unchanged.
            if (pointerId != primaryPointId) {
                nonPrimaryCount++;
                notifyNonPrimaryStatusChange(e);
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            if (pointerId != primaryPointId) {
                nonPrimaryCount--;
                notifyNonPrimaryStatusChange(e);
            }
            break;
        default:
        }
    }
    
    private void notifyNonPrimaryStatusChange(MotionEvent e) {
        if (listener != null) {
            listener.onNonPrimaryTouchChanged(e, nonPrimaryCount);
        }
    }
    
    public int getPrimaryPointId() {
        return primaryPointId;
    }

    public boolean haveMultitouched() {
        return multiTouched;
    }
    
    public int getNonPrimaryCount() {
        return nonPrimaryCount;
    }
}
