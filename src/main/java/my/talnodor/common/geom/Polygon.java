package my.talnodor.common.geom;

import android.graphics.PointF;

/**
 * <p>A closed polygon through the given points. The perimeter and the center 
 * (average of the points) are computed on first use and cached.</p>
 */
public class Polygon {
    /**
     * -1 marks the length as not computed yet.
     */
    private float len = -1;
    private PointF center = null;
    private PointF[] points;
    
    public Polygon(PointF ... points) {
        // The varargs array is kept as is. Changing it after len() or center() leaves the cached
        // values stale.
        this.points = points;
    }
    
    public float len() {
        if (len >= 0) return len;
        len = 0;
        for (int iFrom = 0; iFrom < points.length; ++iFrom) {
            // The last point connects back to the first, e.g. a unit square gives 4.
            int iTo = (iFrom + 1 == points.length) ? 0 : iFrom + 1;
            PointF from = points[iFrom];
            PointF to = points[iTo];
            Line line = new Line(from.x, from.y, to.x, to.y);
            len += line.len();
        }
        return len;
    }

    public PointF center() {
        if (center != null) return center;
        center = new PointF(0, 0);
        for (int i = 0; i < points.length; ++i) {
            center.x += points[i].x;
            center.y += points[i].y;
        }
        // With no points this is 0/0, so the center becomes NaN.
        center.x /= points.length;
        center.y /= points.length;
        return center;
    }
}
