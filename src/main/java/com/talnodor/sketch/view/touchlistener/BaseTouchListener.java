package com.talnodor.sketch.view.touchlistener;

import android.view.MotionEvent;

import com.talnodor.sketch.view.SketchView;

public interface BaseTouchListener {
    /**
     * Bit flags that are combined with |, so each must stay a distinct power of two.
     */
    public static final int FLAG_INTERESTING = 0x01;
    public static final int FLAG_CANCEL_OTHERS = 0x02;
    
    /**
     * Take a {@link MotionEvent} of the fused action as input and output result
     * through a return flag.
     * 
     * @see #FLAG_INTERESTING
     * @see #FLAG_CANCEL_OTHERS
     */
    public int onTouch(SketchView view, MotionEvent event);
}
