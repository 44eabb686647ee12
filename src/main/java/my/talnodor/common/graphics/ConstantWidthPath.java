/*
 * Adapts android.graphics.Path to GeneralPath: width arguments are dropped, so strokes take the
 * paint's width, and offset, rewind and computeBounds come straight from Path.
 */
package my.talnodor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ConstantWidthPath extends Path implements GeneralPath {
	@Override
	public void moveTo(float x, float y, float widthPercent) {
		moveTo(x, y);
	}
	
	@Override
	public void quadTo(float x1, float y1, float x2, float y2, float widthPercent) {
		quadTo(x1, y1, x2, y2);
	}

	@Override
	public void lineTo(float x, float y, float widthPercent) {
		lineTo(x, y);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawPath(this, paint);
	}

	@Override
	public void popStroke() {
		throw new UnsupportedOperationException();
	}
}
