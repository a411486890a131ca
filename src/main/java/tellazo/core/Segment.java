/*
 * A line segment between two Coordinate references, with crossing and distance tests built on
 * cross products. equals matches the same two end point objects in either direction, and hashCode
 * XORs their hashes symmetrically. This lets mergeCommonParts key undirected segments by the
 * shared vertex objects.
 */
package tellazo.core;

import tellazo.dto.Coordinate;
import tellazo.dto.Vector;

public class Segment {
	public Coordinate start, end;

	Segment(Coordinate a, Coordinate b) {
		start = a;
		end = b;
	}

	public Coordinate getStart() {
		return start;
	}

	public Coordinate getEnd() {
		return end;
	}
	
	// creates a new segment from v to end and sets the end to v.
	Segment splitAt(Coordinate v) {
		Segment res = new Segment(v, end);
		end = v;
		return res;
	}

	Vector direction() {
		return start.vectorTo(end);
	}

	// Calculate the intersection point with the line given by the given segment.
	Coordinate lineIntersection(Segment s) {
		Coordinate a1 = start;
		Coordinate a2 = end;
		Coordinate b1 = s.start;
		Coordinate b2 = s.end;
		double dax = a2.x - a1.x;
		double day = a2.y - a1.y;
		double dbx = b2.x - b1.x;
		double dby = b2.y - b1.y;
		double n = dax * dby - day * dbx;
		// If n is 0 the lines are parallel.
		double p = a1.x * a2.y - a1.y * a2.x;
		double q = b1.x * b2.y - b1.y * b2.x;
		return new Coordinate(-(p * dbx - q * dax) / n, -(p * dby - q * day) / n);
	}

	// Calculate the intersection point, if existing, with the segment given.
	Coordinate intersection(Segment s) {
		if (intersects(s))
			return lineIntersection(s);
		return null;
	}

	double length2() {
		return start.distanceSqr(end);
	}

	double length() {
		return Math.sqrt(length2());
	}

	boolean intersectsLine(Segment s) {
		Vector v = s.direction();
		// True only when this segment's ends lie strictly on opposite sides of s's line; touching
		// or collinear ends give 0, so segments meeting at a shared vertex do not intersect.
		return v.cross(s.start.vectorTo(start)) * v.cross(s.start.vectorTo(end)) < 0;
	}

	boolean intersects(Segment s) {
		return intersectsLine(s) && s.intersectsLine(this);
	}
	
	double lineDistanceSqr(Segment s) {
		if (intersectsLine(s))
			return 0;
		return Math.min(start.lineDistanceSqr(s), end.lineDistanceSqr(s));
	}
	
	double distanceSqr(Segment s) {
		if (intersects(s))
			return 0;
		return Math.min(
				Math.min(start.distanceSqr(s), end.distanceSqr(s)),
				Math.min(s.start.distanceSqr(this), s.end.distanceSqr(this)));
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Segment) {
			Segment s = (Segment) o;
			return (start == s.start && end == s.end) || (start == s.end && end == s.start);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
        return start.hashCode() ^ end.hashCode();
	}

	@Override
	public String toString() {
		return "(Segment: " + start.toString() + " - " + end.toString() + ")";
	}
}
