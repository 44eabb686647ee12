/*
 * Shrinks an object's width and height in place so they fit inside a rectangle with the aspect
 * ratio kept; an object that already fits is left unchanged.
 */
package my.talnodor.common.graphics;

import android.graphics.Rect;

public class BoundsFiter {
	public static void fit(Rect bounds, int[] objectWH) {
		boolean alreadyFit = bounds.width() >= objectWH[0] && bounds.height() >= objectWH[1];
		if (!alreadyFit) {
			// both scales are height / width
			float objectScale = ((float)objectWH[1]) / objectWH[0];
			float boundsScale = ((float)bounds.height()) / bounds.width();
			// A taller aspect than the bounds makes height the limiting side, e.g. 200x400 into
			// 100x100 takes height 100.
			boolean objectIsTall = objectScale > boundsScale;
			int objectHeightInBounds;
			int objectWidthInBounds;
			if (objectIsTall) {
				objectHeightInBounds = bounds.height();
				objectWidthInBounds = (int) (objectHeightInBounds / objectScale - 0.5);
			}
			else {
				objectWidthInBounds = bounds.width();
				objectHeightInBounds = (int) (objectWidthInBounds * objectScale - 0.5);
			}
			objectWH[0] = objectWidthInBounds;
			objectWH[1] = objectHeightInBounds;
		}
	}
}
