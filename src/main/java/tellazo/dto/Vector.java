package tellazo.dto;

/**
 * A 2-D vector; the arithmetic returns new instances.
 */
public class Vector {
	public double x;
	public double y;

	public Vector(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double length() {
		return Math.sqrt(x * x + y * y);
	}

	public Vector normalize() {
		return mult(1 / length());
	}

	public Vector mult(double f) {
		return new Vector(x * f, y * f);
	}

	public Vector neg() {
		return new Vector(-x, -y);
	}

	public double dot(Vector v) {
		return x * v.x + y * v.y;
	}

	/**
	 * The 2-D cross product; positive when v lies to the left of this.
	 */
	public double cross(Vector v) {
		return cross(v.x, v.y);
	}

	public double cross(double x, double y) {
		return this.x * y - this.y * x;
	}
}
