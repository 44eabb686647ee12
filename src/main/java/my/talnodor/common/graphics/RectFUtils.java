/*
 * Rect helpers where a rect counts as empty only when null or inverted, so zero-width rects still
 * join unions.
 */
package my.talnodor.common.graphics;

import android.graphics.RectF;

public class RectFUtils {
	/**
	 * no side effect to <code>srcs[i]</code>
	 */
	public static RectF union(RectF... srcs) {
		// The inverted start is returned as-is when no input counts.
		RectF result = new RectF(0, 0, -1, -1);
		boolean firstRound = true;
		for (RectF src : srcs) {
			if (!isNullOrRealEmpty(src)) {
				if (firstRound) {
					result.set(src);
					firstRound = false;
				}
				else {
					result.union(src.left, src.top);
					result.union(src.right, src.bottom);
				}
			}
		}

		return result;
	}
	
	public static boolean isNullOrRealEmpty(RectF rectF) {
		return rectF == null || rectF.left > rectF.right || rectF.top > rectF.bottom;
	}
}
