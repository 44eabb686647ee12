package com.talnodor.sketch.view;

import android.view.MotionEvent;
import android.view.View;

import com.talnodor.sketch.view.touchlistener.BaseTouchListener;

import java.util.Arrays;
import java.util.List;

/**
 * Passes each event to listeners still interested in the gesture. A returned FLAG_INTERESTING keeps
 * a listener interested; FLAG_CANCEL_OTHERS makes it take over by cancelling the others.
 */
public class TouchEventDispatcher implements View.OnTouchListener {

    List<BaseTouchListener> listeners;
    boolean[] interested;
    
    public TouchEventDispatcher(List<BaseTouchListener> listeners) {
        this.listeners = listeners;
        interested = new boolean[listeners.size()];
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN starts a gesture, so every listener is asked again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAllInterested();
        }
        SketchView sketchView = (SketchView) view;
        //the return value is 'or' of all of the interested flags.
        boolean result = false;
        for (int i = 0; i < interested.length; i++) {
            if (interested[i]) {
                BaseTouchListener listener = listeners.get(i);
                int flag = listener.onTouch(sketchView, event);
                // a cancel event never triggers another reshuffle
                if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    flag &= ~BaseTouchListener.FLAG_CANCEL_OTHERS;
                boolean interesting = (flag & BaseTouchListener.FLAG_INTERESTING) != 0;
                if (!interesting) {
                    interested[i] = false;
                } else {
                    result = true;
                }
                boolean reshuffle = (flag & BaseTouchListener.FLAG_CANCEL_OTHERS) != 0;
                if (reshuffle) {
                    int oldAction = event.getAction();
                    // The others get a CANCEL through a nested call while this listener is masked
                    // out. The loop then stops, so listeners after it miss this event. The action
                    // is restored because the caller still holds the event.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    interested[i] = false;
                    onTouch(sketchView, event);
                    interested[i] = true;
                    event.setAction(oldAction);
                    break;
                }
            }
        }
        
        return result;
    }

    private void setAllInterested() {
        Arrays.fill(interested, true);
    }

}
