package tellazo.dto;

import java.awt.geom.Line2D;

public class Segment extends Line2D.Double {
	private static final long serialVersionUID = 1866911059100102240L;
	public Coordinate start;
	public Coordinate end;

	public Segment(Coordinate a, Coordinate b) {
		x1 = a.x;
		y1 = a.y;
		x2 = b.x;
		y2 = b.y;
		start = a;
		end = b;
	}

	public Coordinate getStart() {
		return start;
	}

	public Coordinate getEnd() {
		return end;
	}

	public Segment splitAt(Coordinate v) {
		Segment res = new Segment(v, end);
		end = v;
		x2 = v.x;
		y2 = v.y;
		return res;
	}

	public Vector direction() {
		return start.vectorTo(end);
	}

	/**
	 * @return get the point of intersection between two lines including their
	 *         end points are assumed lines aren't collinear (overlapping or
	 *         parallel)
	 */
	public Coordinate lineIntersection(Segment s) {
		Coordinate a1 = this.start, a2 = this.end;
		Coordinate b1 = s.start, b2 = s.end;
		double dax = a2.x - a1.x, day = a2.y - a1.y;
		double dbx = b2.x - b1.x, dby = b2.y - b1.y;
		double n = dax * dby - day * dbx;
		double p = a1.x * a2.y - a1.y * a2.x;
		double q = b1.x * b2.y - b1.y * b2.x;
		return new Coordinate(-(p * dbx - q * dax) / n, -(p * dby - q * day) / n);
	}

	/**
	 * @return the intersection between two segments if they intersect, null
	 *         otherwise.
	 */
	public Coordinate intersection(Segment s) {
		if (this.intersects(s)) {
			return this.lineIntersection(s);
		} else {
			return null;
		}
	}

	public double lengthSqr() {
		return start.distanceSqr(end);
	}

	public double length() {
		return Math.sqrt(lengthSqr());
	}

	// the supporting line of s separates the 2 points of this segment
	boolean intersectsLine(Segment s) {
		Vector v = s.direction();
		return v.cross(s.start.vectorTo(this.start)) * v.cross(s.start.vectorTo(this.end)) < 0;
	}

	// the supporting line of s and the supporting line of this, each
	// separates the 2 points of the other segment
	boolean intersects(Segment s) {
		return intersectsLine(s) && s.intersectsLine(this);
	}

	/**
	 * @return the square of the distance to the supporting line of segment s
	 */
	public double lineDistanceSqr(Segment s) {
		// if the lines intersect, the distance between the lines is 0
		if (intersectsLine(s)) { return 0.0; }
		// otherwise, the distance is min of the distances from the end points
		return Math.min(this.start.lineDistanceSqr(s), this.end.lineDistanceSqr(s));
	}

	public double distanceSqr(Segment s) {
		// if intersects, the distance between the 2 segments is 0
		if (this.intersects(s)) { return 0.0; }
		// otherwise, the distance is min of the distances from the end
		// points of 'this' to s and the end points of 's' to 'this'.
		return Math.min(Math.min(this.start.distanceSqr(s), this.end.distanceSqr(s)),
				Math.min(s.start.distanceSqr(this), s.end.distanceSqr(this)));
	}

	public boolean equals(Object o) {
		if (o instanceof Segment) {
			Segment s = (Segment) o;
			return (this.start == s.start && this.end == s.end) || (this.start == s.end && this.end == s.start);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return start.hashCode() ^ end.hashCode();
	}

	public String toString() {
		return "(Segment: " + start.toString() + " - " + end.toString() + ")";
	}
}
