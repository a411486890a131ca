/*
 * Coordinate is a Point2D.Double with arithmetic that returns new instances, distances to points,
 * infinite lines and bounded segments, and conversion between WGS84 latitude/longitude and UTM
 * metres. The distance methods report squared values first; the plain versions take the square
 * root. The UTM methods are static and share the SA, SB and K0 constants.
 */
package tellazo.dto;

import java.awt.geom.Point2D;

public class Coordinate extends Point2D.Double {

	private static final long serialVersionUID = 588118240697060176L;

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Coordinate offset(double dx, double dy) {
		return new Coordinate(x + dx, y + dy);
	}

	public Coordinate add(Vector v) {
		return new Coordinate(x + v.x, y + v.y);
	}

	public Coordinate towards(Coordinate c, double dist) {
		// Equal points return this, which avoids normalizing a zero-length vector.
		if (c.x == x && c.y == y)
			return this;
		Vector v = vectorTo(c).normalize().mult(dist);
		return offset(v.x, v.y);
	}

	public double distanceSqr(Coordinate c) {
		double dx = x - c.x;
		double dy = y - c.y;
		return dx * dx + dy * dy;
	}

	public double distance(Coordinate c) {
		return Math.sqrt(distanceSqr(c));
	}

	public Vector vectorTo(Coordinate c) {
		return new Vector(c.x - x, c.y - y);
	}

	/**
	 * Squared perpendicular distance to the infinite line through s: cross product squared over
	 * length squared. It is undefined when s has zero length.
	 */
	public double lineDistanceSqr(Segment s) {
		Vector fromstart = s.start.vectorTo(this);
		double c = s.direction().cross(fromstart);
		return c * c / s.lengthSqr();
	}

	public double lineDistance(Segment s) {
		return Math.sqrt(lineDistanceSqr(s));
	}

	public double distanceSqr(Segment s) {
		return segmentDistanceSqr(s.start, s.end);
	}

	public double distance(Segment s) {
		return Math.sqrt(distanceSqr(s));
	}

	/**
	 * Projects onto s and returns the foot of the perpendicular only when it falls between the
	 * endpoints (0 ≤ u ≤ 1); otherwise returns null.
	 */
	public Coordinate nearestSegmentNormalPoint(Segment s) {
		Coordinate start = s.getStart();
		Coordinate end = s.getEnd();

		double dx = end.x - start.x;
		double dy = end.y - start.y;

		double u = ((x - start.x) * dx + (y - start.y) * dy) / (dx * dx + dy
				* dy);
		if (u < 0 || u > 1)
			return null;
		return new Coordinate(start.x + u * dx, start.y + u * dy);
	}

	/**
	 * Example: segment (0,0)→(10,0) and point (3,4) give u=0.3, foot (3,0), result 16. The point
	 * (-2,1) gives u=-0.2, so the nearer endpoint wins: min(5, 145)=5.
	 */
	public double segmentDistanceSqr(Coordinate start, Coordinate end) {
		double dx = end.x - start.x;
		double dy = end.y - start.y;

		double u = ((x - start.x) * dx + (y - start.y) * dy) / (dx * dx + dy
				* dy);
		// Written as a negation so that a NaN u, from start equal to end, also falls back to the
		// endpoint distance.
		if (!(u >= 0 && u <= 1))
			return Math.min(distanceSqr(start), distanceSqr(end));

		return distanceSqr(new Coordinate(start.x + u * dx, start.y + u * dy));
	}

	public double segmentDistance(Coordinate start, Coordinate end) {
		return Math.sqrt(segmentDistanceSqr(start, end));
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}

	// WGS84 / UTM conversion
	private static final double SA = 6378137.0, SB = 6356752.314;
	private static final double K0 = 0.9996;

	/**
	 * Example: lon 24 gives 24/6+31=35, truncated to zone 35.
	 */
	public static int utmZone(double lon) {
		return (int) (lon / 6 + 31);
	}

	public static Coordinate fromWGS(double lat, double lon) {
		// Operations needed to compute the UTM coordinates

		int zone = (int) (lon / 6 + 31);
		lat = Math.toRadians(lat);
		lon = Math.toRadians(lon);
		double e = Math.pow((Math.pow(Math.pow(SA, 2) - Math.pow(SB, 2), 0.5) / SB), 2);
		// Central meridian of the zone in degrees; zone 35 gives 35*6-183=27.
		double s = zone * 6 - 183;
		double ds = lon - Math.toRadians(s);
		double a = Math.cos(lat) * Math.sin(ds);
		double epsilon = 0.5 * Math.log((1 + a) / (1 - a));
		double ta = e / 2.0 * Math.pow(epsilon, 2.0) * Math.pow(Math.cos(lat), 2.0);
		double c = Math.pow(SA, 2) / SB;
		double v = (c / Math.pow(1 + e * Math.pow(Math.cos(lat), 2), 0.5)) * K0;
		double a1 = Math.sin(2 * lat);
		double a2 = a1 * Math.pow(Math.cos(lat), 2);
		double j2 = lat + (a1 / 2.0);
		double j4 = (3 * j2 + a2) / 4.0;
		double j6 = (5 * j4 + a2 * Math.pow(Math.cos(lat), 2)) / 3.0;
		double alpha = (3 / 4.0) * e;
		double beta = (5 / 3.0) * Math.pow(alpha, 2);
		double gamma = (35 / 27.0) * Math.pow(alpha, 3);
		double bm = K0 * c * (lat - alpha * j2 + beta * j4 - gamma * j6);
		double nu = Math.atan(Math.tan(lat) / Math.cos(ds)) - lat;

		// Compute final coordinates
		double x = epsilon * v * (1 + ta / 3.0) + 500000.0;
		double y = nu * v * (1 + ta) + bm;

		if (y < 0)
			y += 10000000.0;
		return new Coordinate(x, y);
	}

	public static double[] toWGS(Coordinate crd, int zone, boolean north) {
		return toWGS(crd.x, crd.y, zone, north);
	}

	/**
	 * Returns {latitude, longitude} in degrees. For the southern hemisphere, north=false removes
	 * the 10000000 northing offset before inverting.
	 */
	public static double[] toWGS(double coordX, double coordY, int zone, boolean north) {
		double latlon[] = new double[2];

		double e = Math.pow((Math.pow(Math.pow(SA, 2) - Math.pow(SB, 2), 0.5) / SB), 2);
		double c = Math.pow(SA, 2) / SB;

		Coordinate crd = new Coordinate(coordX - 500_000.0, north ? coordY
				: coordY - 10_000_000.0);
		double phi = crd.y / (6366197.724 * K0);
		double v = c / Math.pow(1 + e * Math.pow(Math.cos(phi), 2), 0.5) * K0;
		double a = crd.x / v;
		double a1 = Math.sin(2 * phi);
		double a2 = a1 * Math.pow(Math.cos(phi), 2);
		double j2 = phi + a1 / 2;
		double j4 = (3 * j2 + a2) / 4;
		double j6 = (5 * j4 + a2 * Math.pow(Math.cos(phi), 2)) / 3;
		double alpha = (3 / 4.0) * e;
		double beta = (5 / 3.0) * Math.pow(alpha, 2);
		double gamma = (35 / 27.0) * Math.pow(alpha, 3);

		double epsi = e * Math.pow(a, 2) / 2 * Math.pow(Math.cos(phi), 2);
		double bm = K0 * c * (phi - alpha * j2 + beta * j4 - gamma * j6);
		double nab = (crd.y - bm) / v * (1 - epsi) + phi;

		double eeps = Math.exp(a * (1 - epsi / 3));
		double delta = Math.atan((eeps - 1 / eeps) / 2 / Math.cos(nab));
		double tao = Math.atan(Math.cos(delta) * Math.tan(nab)) - phi;

		// Adds back the zone's central meridian, using the same formula as fromWGS.
		latlon[1] = Math.toDegrees(delta) + (zone * 6 - 183);
		latlon[0] = Math.toDegrees(phi + (1 + e * Math.pow(Math.cos(phi), 2) - 3 / 2.0 * e
				* Math.sin(phi) * Math.cos(phi) * tao)
				* tao);
		return latlon;
	}
}
