package my.talnodor.common.geom;

/**
 * <p>A quadratic bezier curve given by its start, control and end points. 
 * x(t) and y(t) evaluate the curve in polynomial form.</p>
 */

public class QuadraticBezier {
    private final float startX;
    private final float startY;
    private final float controlX;
    private final float controlY;
    private final float endX;
    private final float endY;

    private final float ax;
    private final float bx;
    private final float cx;

    private final float ay;
    private final float by;
    private final float cy;

    public QuadraticBezier(float startX, float startY, 
            float controlX, float controlY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.controlX = controlX;
        this.controlY = controlY;
        this.endX = endX;
        this.endY = endY;

        // This is the Bernstein form (1-t)²S + 2t(1-t)C + t²E, regrouped as a·t² + b·t + c. For
        // example, start 0, control 1 and end 4 give a=2, b=2, c=0.
        ax = endX + startX - 2 * controlX;
        bx = 2 * (controlX - startX);
        cx = startX;
        ay = endY + startY - 2 * controlY;
        by = 2 * (controlY - startY);
        cy = startY;
    }

    /**
     * Length of the control polygon, an upper bound of the curve length.
     */
    public double len() {
        return new Line(startX, startY, controlX, controlY).len() + 
        new Line(controlX, controlY, endX, endY).len();
    }

    public float x(float t) {
        // Horner evaluation, where t=0 gives the start and t=1 gives the end. With the example
        // above, x(0.5) = (2·0.5+2)·0.5 = 1.5.
        return (ax * t + bx) * t + cx;
    }

    public float y(float t) {
        return (ay * t + by) * t + cy;
    }
}
