/*
 * Sums up the current pointers as a center and a spread. It turns the change between two such
 * summaries into a zoom and pan for a MultitouchCommand, and tracks the center's motion for fling
 * velocity.
 */
package com.talnodor.sketch.view.touchlistener;

import android.graphics.PointF;

import com.talnodor.sketch.command.MultitouchCommand;

import my.talnodor.common.geom.Polygon;
import my.talnodor.common.math.Complex;
import my.talnodor.common.physics.VelocityTracker;

public class MultitouchParam {
    private boolean centerAtP0;
    private VelocityTracker vTracker;

    PointF center;
    float distance;

    MultitouchParam(boolean centerAtP0) {
        this.centerAtP0 = centerAtP0;
    }

    /**
     * The center is shared by reference, but update assigns a new center instead of changing this
     * PointF, so the copy keeps the old value. The velocity tracker is not copied.
     */
    MultitouchParam(MultitouchParam src) {
        center = src.center;
        distance = src.distance;
        centerAtP0 = src.centerAtP0;
    }

    void update(PointF[] pointFs) {
        Polygon poly = new Polygon(pointFs);
        // In touch-drawing mode the first pointer is the center; otherwise the polygon's center is
        // used.
        if (centerAtP0) {
            center = pointFs[0];
        } else {
            center = poly.center();
        }
        distance = poly.len();
    }

    void applyChange(MultitouchCommand command, MultitouchParam old) {
        float zoom = distance / old.distance;
        // sometimes the initial distance is 0
        if (distance * old.distance == 0) {
            zoom = 1;
        }
        // After scaling, the pan moves the old center onto the new one. For example, old center
        // (100, 50) with distance 200 and new center (110, 50) with distance 220 give zoom 1.1 and
        // pan (0, -5).
        float panX = center.x - zoom * old.center.x;
        float panY = center.y - zoom * old.center.y;

        command.setZoom(zoom);
        command.setPan(panX, panY);
        command.onGoing();
        
        if (vTracker==null){
            vTracker = new VelocityTracker();
        }
        vTracker.trackOffset(center.x-old.center.x, center.y-old.center.y);
    }

    @Override
    public boolean equals(Object another) {
        return another instanceof MultitouchParam ? ((MultitouchParam)another).center
                .equals(center.x, center.y)
                && ((MultitouchParam)another).distance == distance : false;
    }

    /**
     * units are sketch unit per millisecond
     */
    public Complex getVelocity(){
        if (vTracker==null){
            vTracker=new VelocityTracker();
        }
        return vTracker.getVelocity();
    }
}
