/*
 * Tracks a point under constant acceleration and updates it lazily. Every getter and setter first
 * moves the state forward from the last record time to now. It uses s = v·dt + ½·a·dt² and v +=
 * a·dt, with dt in milliseconds. Setters therefore apply the old values up to the moment of the
 * change.
 */
package my.talnodor.common.physics;

import android.graphics.PointF;
import android.os.SystemClock;

import my.talnodor.common.math.Complex;

public class Movement {
	private PointF position = new PointF();
	private Complex velocity = new Complex();
	private Complex acceleration = new Complex();
	
	
	private long timeOfRecord = SystemClock.uptimeMillis();

	public Complex getAcceleration() {
		calculateAndRefreshStatus();
		return acceleration;
	}

	public void setAcceleration(Complex acceleration) {
		calculateAndRefreshStatus();
		this.acceleration = acceleration;
	}

	public Complex getVelocity() {
		calculateAndRefreshStatus();
		return velocity;
	}

	public void setVelocity(Complex velocity) {
		calculateAndRefreshStatus();
		this.velocity = velocity;
	}

	public PointF getPosition() {
		calculateAndRefreshStatus();
		// Returns the live object, which later calls move in place through offset.
		return position;
	}

	public void setPosition(PointF position) {
		calculateAndRefreshStatus();
		this.position = position;
	}

	private void calculateAndRefreshStatus() {
		final long dt = SystemClock.uptimeMillis() - timeOfRecord;
		Complex s = velocity.times(dt).plus(acceleration.times(.5 * dt * dt));
		
		velocity = velocity.plus(acceleration.times(dt));
		// The real and imaginary parts serve as the x and y offsets.
		position.offset(s.r, s.i);
		
		timeOfRecord = SystemClock.uptimeMillis();
	}
}
