/*
 * Stores a stroke as a dense set of points, each with its own pen width, rather than as a path
 * outline. quadTo and lineTo sample the curve from the last end point and add points to pointSet.
 * moveTo only moves that end point and sets its width. draw then paints every stored point inside
 * the clip as a dot. Each stored width is a fraction that draw multiplies by the paint's stroke
 * width. The end point and width carry over from one segment call to the next.
 */
package my.talnodor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import my.talnodor.common.geom.Positioned;
import my.talnodor.common.geom.PositionedSet;
import my.talnodor.common.geom.PositionedSet.ReplaceStrategy;
import my.talnodor.common.geom.QuadraticBezier;

/**
 * A GeneralPath with variablewidth
 * 
 * Implementation: 
 * Records certain points in an curve and decide each pen width.
 */
public class VariableWidthPath implements GeneralPath {
	private static final int POINTSPACING = 1; //every how much pixel has a point recorded.
	
	/**
	 * Passed to pointSet.add and answers true only when the new width is larger, so overlapping
	 * segments keep the wider pen.
	 */
	private static final ReplaceStrategy<Float> REPLACE_IF_BIGGER = new ReplaceStrategy<Float>() {
		@Override
		public boolean shouldReplace(Float oldObj, Float newObj) {
			return newObj > oldObj;
		}
	};

	private final PositionedSet<Float> pointSet = new PositionedSet<Float>();
	/* Variables during drawing */
	float endX, endY, endWidth;

	private Rect drawBound = new Rect();
	
	@Override
	public void draw(Canvas canvas, Paint paint) {
		float fullPenWidth = paint.getStrokeWidth();
		
		// A negative inset grows the clip by about half the pen so dots centred just outside still
		// draw their visible edge, e.g. pen 10 gives -(0.5+5), cast to -5.
		int boundsInset = (int)-(.5 + fullPenWidth/2);

		drawBound = canvas.getClipBounds();
		drawBound.inset(boundsInset, boundsInset); //draw slightly larger

		for(Positioned<Float> pointInfo : pointSet.get(drawBound)) {
			paint.setStrokeWidth(pointInfo.obj * fullPenWidth);
			canvas.drawPoint(pointInfo.x, pointInfo.y, paint);
		}
		
		// Restores the caller's stroke width, which the loop overwrote.
		paint.setStrokeWidth(fullPenWidth);
	}
	
	@Override
	public void rewind() {
		pointSet.reset();
	}
	
	@Override
	public void offset(float dx, float dy) {
		pointSet.offset(dx, dy);
		this.endX += dx;
		this.endY += dy;
	}
	
	@Override
	public void moveTo(float x, float y, float width) {
		endX = x;
		endY = y;
		endWidth = width;
	}

	@Override
	public void lineTo(float toX, float toY, float widePercent) {
		// A quadratic whose control point equals its end point traces a straight line.
		quadTo(toX, toY, toX, toY, widePercent); //when smooth motion is not available...
	}
	
	@Override
	public void quadTo(float controlX, float controlY, float toX, float toY,
			float width) {
		float widthFrom = endWidth;
		float widthTo = width;
		
		float startX = endX, startY = endY;
		QuadraticBezier bezier = new QuadraticBezier(startX, startY, controlX, controlY, toX, toY);
		
		// About one point per pixel of curve length, never fewer than one; e.g. length 4 gives 4
		// steps, dt 0.25, and samples at t = 0, 0.25, 0.5, 0.75 and 1.
		float numOfPoints = Math.max(1, (float) bezier.len() / POINTSPACING);
		float dt = 1 / numOfPoints;
		// Width changes linearly with t, so after the last step in the example above w reaches
		// widthTo.
		float dw = (widthTo - widthFrom) / numOfPoints;
		
		/* fill the pointSet  */
		float w = widthFrom;
		for(float t = 0; t <= 1; t += dt) {
			float x = bezier.x(t), y = bezier.y(t);

			pointSet.add(x, y, w, VariableWidthPath.REPLACE_IF_BIGGER);
			
			w += dw;
		}

		endX = toX;
		endY = toY;
		endWidth = width;
	}
	
	@Override
	public void computeBounds(RectF bounds, boolean exact) {
		bounds.set(pointSet.getBounds());
	}

/********************************************************************** Stroke stack support */   
	
	@Override
	public void popStroke() {
		throw new UnsupportedOperationException();
	}
}
