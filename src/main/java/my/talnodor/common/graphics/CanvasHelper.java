/*
 * Maps canvas drawing from one rectangle onto another by translating and then scaling, so content
 * drawn for the source lands in the destination.
 */
package my.talnodor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class CanvasHelper {
	/**
	 * For example, r 0,0,100,100 with 10 on each side draws at 0.8 scale, shifted by 10.
	 */
	public static void inset(Canvas canvas, Rect r, float left, float top, float right, float bottom) {
		RectF src = new RectF(r);
		RectF dest = new RectF(src);
		dest.left += left;
		dest.top += top;
		dest.right -= right;
		dest.bottom -= bottom;
		
		transfer(canvas, src, dest);
	}
	
	public static void transfer(Canvas canvas, RectF src, RectF dest) {
		// Translated first, so the translation is not scaled: src's corner lands on dest's.
		float dx = dest.left - src.left;
		float dy = dest.top - src.top;
		canvas.translate(dx, dy);
		
		// An empty source has no usable ratio, so only the translation applies.
		if (!src.isEmpty()) {
			float sx = dest.width() / src.width();
			float sy = dest.height() / src.height();
			canvas.scale(sx, sy, src.left, src.top);
		}
	}
}
