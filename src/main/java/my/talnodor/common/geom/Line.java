package my.talnodor.common.geom;

/**
 * A line segment from (x0, y0) to (x1, y1).
 */
public class Line {
    private final float x0;
    private final float y0;
    private final float x1;
    private final float y1;

    public Line(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    /**
     * The distance between the ends.
     */
    public float len() {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }
}
