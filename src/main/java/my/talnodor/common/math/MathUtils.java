/*
 * Static helpers: one picks the value at a position in sorted order, and one steps toward a target
 * without passing it.
 */
package my.talnodor.common.math;

import java.util.Arrays;

public class MathUtils {
	/**
	 * Sorts the array it is given in place.
	 */
	public static <T> T objAtSorted(int pos, T... objs) {
		Arrays.sort(objs);
		return objs[pos];
	}
	
	public static float move(float from, float to, float distance) {
		return from <= to ? Math.min(from + distance, to) : Math.max(from - distance, to);
	}
}
