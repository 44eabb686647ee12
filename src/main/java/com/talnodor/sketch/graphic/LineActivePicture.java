/*
 * Draws a fixed array of line segments, four floats per segment, with its own default Paint that
 * callers configure through getPaint.
 */
package com.talnodor.sketch.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class LineActivePicture extends LeafActivePicture {

	private Paint paint;
	private RectF bounds;

	private float[] lines;

	public LineActivePicture(Context context, GroupOfActivePicture parent, RectF bounds,
			float[] lines) {
		super(context, parent);
		paint = new Paint();
		this.bounds = bounds;
		this.lines = lines;
	}

	/**
	 * @return Paint object applied to the line
	 */
	public Paint getPaint() {
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLines(lines, paint);
	}

	@Override
	public void computeBounds(RectF result) {
		// Bounds come from the rectangle given at construction, not from the points, then pass
		// through this picture's matrix.
		result.set(bounds);
		getMatrix().mapRect(result);
	}


}
