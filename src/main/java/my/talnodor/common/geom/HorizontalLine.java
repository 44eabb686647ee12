/*
 * Horizontal segment kept as the array {left, y, right, y}, a start and an end point; the array is
 * stored and handed out by asArray without copying, so writes through it change the line.
 */
package my.talnodor.common.geom;

public class HorizontalLine {
    private float[] line = null;

    public HorizontalLine(float[] line) {
        this.line = line;
    }

    public HorizontalLine(float x, float y) {
        line = new float[] { x, y, x, y };
    }

    public HorizontalLine(float left, float right, float y) {
        line = new float[] { left, y, right, y };
    }

    /**
     * Extends the segment to reach x, assuming left <= right: with left 2 and right 5, union(1)
     * sets left to 1, union(7) sets right to 7, and union(3) changes nothing.
     */
    public void union(float x) {
        if (Float.compare(x, getLeft()) < 0) {
            setLeft(x);
        } else if (Float.compare(x, getRight()) > 0) {
            setRight(x);
        }
    }

    public void setLeft(float left) {
        line[0] = left;
    }

    public float getLeft() {
        return line[0];
    }

    public void setRight(float right) {
        line[2] = right;
    }

    public float getRight() {
        return line[2];
    }

    public void setY(float y) {
        line[1] = line[3] = y;
    }

    public float getY() {
        return line[1];
    }

    public boolean contains(float x) {
        return Float.compare(x, getLeft()) >= 0 &&
                Float.compare(x, getRight()) <= 0;
    }

    public float[] asArray() {
        return line;
    }
}
