package my.talnodor.common.math;

/**
 * A complex number, also used as a 2D vector (r is x, i is y). Operations return new instances.
 */
public class Complex {
	public float r;
	public float i;

	public Complex() {
	}

	public Complex(float r, float i) {
		this.r = r;
		this.i = i;
	}

	public float abs() {
		return (float) Math.hypot(r, i);
	}

	public Complex times(double factor) {
		return new Complex((float) (r * factor), (float) (i * factor));
	}

	public Complex plus(Complex another) {
		return new Complex(r + another.r, i + another.i);
	}
}
