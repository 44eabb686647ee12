/*
 * Tests the drawing geometry helpers under Robolectric's native graphics: stacked and
 * variable-width paths, a set of positioned points, curve and polygon measures, a horizontal span,
 * rect unions, a fit helper, a canvas mapping and a flood fill. Paths and the fill are checked
 * both by their computed bounds and by the pixels they draw into bitmaps. The private paint helper
 * supplies the stroke style that the path tests share.
 */
package my.talnodor.common.graphics;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import my.talnodor.common.geom.HorizontalLine;
import my.talnodor.common.geom.Polygon;
import my.talnodor.common.geom.Positioned;
import my.talnodor.common.geom.PositionedSet;
import my.talnodor.common.geom.QuadraticBezier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeometryTest {
    /**
     * Makes a fresh stroke-only paint for each call, so a test can check afterwards that drawing
     * left the width it was given.
     */
    private static Paint paint(float width) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        return paint;
    }

    @Test
    public void stackedPathKeepsAStrokePerMoveAndPopsTheLast() {
        StackedPath path = new StackedPath(ConstantWidthPath.class);
        // The test expects this lone point, followed straight away by another moveTo, to be
        // dropped: size is 2 after three moveTo calls, and no bounds include (0,0).
        path.moveTo(0, 0, 1);
        path.moveTo(10, 10, 1);
        path.lineTo(20, 10, 1);
        path.moveTo(0, 30, 1);
        RectF bounds = new RectF();
        // Bounds are taken once after a bare moveTo and again after its lineTo. Only the second
        // result is checked: (0,10)-(20,40) covers the stroke (10,10)-(20,10) and the stroke
        // (0,30)-(5,40).
        path.computeBounds(bounds, true);
        path.lineTo(5, 40, 1);
        path.computeBounds(bounds, true);
        assertEquals(new RectF(0, 10, 20, 40), bounds);
        assertEquals(2, path.size());

        // Popping removes the newest stroke and leaves the flat line, whose bounds have zero
        // height. Drawn with width 3, it inks (15,10) and leaves (2,35) on the popped stroke
        // transparent.
        path.popStroke();
        path.computeBounds(bounds, true);
        assertEquals(new RectF(10, 10, 20, 10), bounds);
        Bitmap bitmap = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        path.draw(new Canvas(bitmap), paint(3));
        assertEquals(Color.BLACK, bitmap.getPixel(15, 10));
        assertEquals(0, bitmap.getPixel(2, 35));
    }

    @Test
    public void variableWidthPathDrawsPointsWhoseWidthFollowsTheStroke() {
        VariableWidthPath path = new VariableWidthPath();
        // The third argument grows from 0.2 to 1 along the line. With a 10-wide paint the test
        // expects nothing at (2,14), 4 below the thin start, and black at (38,14) near the wide
        // end.
        path.moveTo(0, 10, 0.2f);
        path.lineTo(40, 10, 1);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(0, bounds.left, 0);
        // The right bound may be anywhere from 38 to 40.
        assertEquals(39, bounds.right, 1);

        Bitmap bitmap = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
        Paint paint = paint(10);
        path.draw(new Canvas(bitmap), paint);
        // Drawing must leave the paint's stroke width at the 10 it was given.
        assertEquals(10, paint.getStrokeWidth(), 0);
        assertEquals(0, bitmap.getPixel(2, 14));
        assertEquals(Color.BLACK, bitmap.getPixel(38, 14));
    }

    @Test
    public void positionedSetFindsPointsInAnAreaAfterAnOffset() {
        PositionedSet<String> set = new PositionedSet<String>();
        set.add(1, 1, "a", false);
        set.add(5, 5, "b", false);
        set.add(5, 5, "c", false);
        // Offsetting by (10,0) moves every point, so the bounds become (11,1)-(15,5).
        set.offset(10, 0);
        assertEquals(new RectF(11, 1, 15, 5), set.getBounds());

        List<String> found = new ArrayList<String>();
        // The query rect (10,0)-(16,5) is expected to return only a at (11,1). b and c sit at
        // (15,5), on the rect's bottom edge, and are expected to fall outside.
        for (Positioned<String> p : set.get(new Rect(10, 0, 16, 5))) {
            found.add(p.obj + "@" + p.x);
        }
        assertEquals("[a@11.0]", found.toString());
        // Added with true, d lands at (15,5), where b and c now sit, and replaces them, so
        // iteration gives a then d.
        set.add(15, 5, "d", true);
        found.clear();
        for (Positioned<String> p : set) {
            found.add(p.obj);
        }
        assertEquals("[a, d]", found.toString());
        // toString is expected to end with both coordinates and the object wrapped in >"..."<,
        // which is null here.
        assertTrue(new Positioned<String>(1, 2).toString().endsWith("(1.0, 2.0, >\"null\"<)"));
    }

    @Test
    public void curvesPolygonsLinesAndRects() {
        // The control points (0,0), (1,0) and (4,0) lie on one line. At t = 0.5, x = 0.25·0 +
        // 2·0.25·1 + 0.25·4 = 1.5, and the length is the straight distance of 4.
        QuadraticBezier curve = new QuadraticBezier(0, 0, 1, 0, 4, 0);
        assertEquals(1.5f, curve.x(0.5f), 0);
        assertEquals(4, curve.len(), 0.0001);
        // For a unit square, len is expected to be the closed perimeter of 4 and the center
        // (0.5,0.5).
        Polygon square = new Polygon(new PointF(0, 0), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1));
        assertEquals(4, square.len(), 0.0001);
        assertEquals(new PointF(0.5f, 0.5f), square.center());

        // Read as two endpoints at y 7, the expected array shows the unions widening x from 3 to
        // the range 1..5. 5 counts as inside and 5.5 does not.
        HorizontalLine line = new HorizontalLine(3, 7);
        line.union(1);
        line.union(5);
        assertArrayEquals(new float[] { 1, 7, 5, 7 }, line.asArray(), 0);
        assertTrue(line.contains(5));
        assertFalse(line.contains(5.5f));

        // Left, top and bottom of (0,0,10,5) come from the zero-width (0,0,0,5), and the right
        // edge from the single point (10,1,10,1). So empty rects still count, while null is passed
        // over.
        assertEquals(new RectF(0, 0, 10, 5), RectFUtils.union(null, new RectF(0, 0, 0, 5),
                new RectF(3, 3, -1, -1), new RectF(10, 1, 10, 1)));
        assertTrue(RectFUtils.isNullOrRealEmpty(RectFUtils.union()));

        // Fitting 200x400 into 100x100 caps the height at 100 and shrinks the width in proportion,
        // expected as 49.
        int[] tall = { 200, 400 };
        BoundsFiter.fit(new Rect(0, 0, 100, 100), tall);
        assertArrayEquals(new int[] { 49, 100 }, tall);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // transfer is expected to set a matrix that maps (10,10)-(20,20) onto (0,0)-(100,100), a
        // scale of 10 after a shift. Mapping the two corners checks it.
        CanvasHelper.transfer(canvas, new RectF(10, 10, 20, 20), new RectF(0, 0, 100, 100));
        float[] corners = { 10, 10, 20, 20 };
        canvas.getMatrix().mapPoints(corners);
        assertArrayEquals(new float[] { 0, 0, 100, 100 }, corners, 0.001f);
    }

    @Test
    public void floodFillPaintsRunsUpToAndIncludingTheBorder() {
        // A 10x5 white bitmap with a black wall down column 4.
        Bitmap bitmap = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 5; y++) {
            bitmap.setPixel(4, y, Color.BLACK);
        }
        FloodFill fill = new FloodFill();
        // Filling from (1,2) paints columns 0 to 4 on all 5 rows, the wall included, giving bounds
        // (0,0)-(4,4). The expected 5 * 4 line values read as four for each row. Column 5, past
        // the wall, stays white.
        fill.fill(bitmap, 1, 2, Color.RED);
        assertEquals(new RectF(0, 0, 4, 4), fill.getBounds());
        assertEquals(5 * 4, fill.getLines().length);
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.RED, bitmap.getPixel(4, 4));
        assertEquals(Color.WHITE, bitmap.getPixel(5, 2));

        // A new fill from (1,2), which is already red, gives no lines. So does a start at x 10,
        // just outside the 10-wide bitmap.
        FloodFill same = new FloodFill();
        same.fill(bitmap, 1, 2, Color.RED);
        assertEquals(0, same.getLines().length);
        same.fill(bitmap, 10, 2, Color.BLUE);
        assertEquals(0, same.getLines().length);
        // After cancel, the test expects the fill from (6,2) to paint nothing, which leaves (7,2)
        // white.
        same.cancel();
        same.fill(bitmap, 6, 2, Color.BLUE);
        assertEquals(Color.WHITE, bitmap.getPixel(7, 2));
    }
}
