/*
 * A PointF that carries one public object, set by the third constructor or directly; toString
 * appends the coordinates and the object between >" and "<.
 */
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
        s += "(" + x + ", " + y + ", >\"" + obj + "\"<)";
        return s;
    }
}
