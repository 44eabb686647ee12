/*
 * Holds a selection criterion, either a point or a region; each constructor sets one and leaves
 * the other null.
 */
package com.talnodor.sketch.view;

import android.graphics.Point;
import android.graphics.Region;

public class SelectCondition {
	public Point point;
	public Region region;

	public SelectCondition(Point point) {
		this.point = point;
	}

	public SelectCondition(Region region) {
		this.region = region;
	}
}
