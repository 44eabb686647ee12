package my.talnodor.common.geom;

import android.graphics.PointF;

/**
 * A {@link PointF} that carries an attached object.
 */
public class Positioned<T> extends PointF {
    public T obj;

    public Positioned() {
    }

    public Positioned(float x, float y) {
        super(x, y);
    }

    public Positioned(float x, float y, T p) {
        super(x, y);
        obj = p;
    }

    @Override
    public String toString() {
        String s = super.toString();
        // A null obj throws NullPointerException here, as with the no-argument constructor.
        s += "(" + x + ", " + y + ", >\"" + obj.toString() + "\"<)";
        return s;
    }
}
