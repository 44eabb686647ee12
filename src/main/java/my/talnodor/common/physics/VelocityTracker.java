package my.talnodor.common.physics;

import android.os.SystemClock;

import my.talnodor.common.math.Complex;

public class VelocityTracker {
	private long timeOfRecord = 0;
	private Complex v = new Complex();

	public void trackOffset(float dx, float dy) {
		final long now = SystemClock.uptimeMillis();
		
		// The first call only records the time.
		if(timeOfRecord != 0) {
			// Offsets within the same millisecond count as one millisecond apart, so the velocity
			// stays finite.
			final long dt = Math.max(now - timeOfRecord, 1);
			
			// Uses this offset alone, with no smoothing: 10 px over 5 ms gives 2.
			v.r = dx / dt;
			v.i = dy / dt;
		}
		timeOfRecord = now;
	}
	
	public Complex getVelocity() { //x, y in px per ms.
		return v;
	}
}
