package tellazo.geom;

import java.util.ArrayList;
import java.util.List;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.RoutePart;
import tellazo.dto.Segment;
import tellazo.dto.Vector;

/**
 * A BSPTree of road edges, created to facilitate rapid retrieval of
 * the edges nearest to a point or a segment.
 */
public class BSPTree {

	private BSPNode root;

	public BSPTree() {
		List<Segment> segmentlist = new ArrayList<Segment>();
		for (RoutePart r : Workspace.INSTANCE.getRouteParts()) {
			segmentlist.addAll(r.getSegmentList());
		}
		root = makeNode(segmentlist);
	}

	public BSPTree(List<Segment> segments) {
		root = makeNode(segments);
	}

	/**
	 * gets all lines within r of c, as identified by a perpendicular
	 * line at least once in the tree.
	 */
	public List<Segment> getEdgesNear(Coordinate c, double r) {
		ArrayList<Segment> lst = new ArrayList<Segment>();
		if (root != null) {
			root.getEdgesNear(c, r * r, lst);
		}
		return lst;
	}

	/**
	 * gets all road edges within d of a segment, as identified by a
	 * perpendicular line at least once in the tree.
	 */
	public List<Segment> getEdgesNear(Segment s, double d) {
		ArrayList<Segment> lst = new ArrayList<Segment>();
		if (root != null) {
			root.getEdgesNear(s, d * d, lst);
		}
		return lst;
	}

	/** this algorithm is hacky and inefficient, but it should work */
	private BSPNode makeNode(List<Segment> segs) {
		if (segs.size() == 1) {
			return new BSPNode(segs.get(0), null, null);
		} else if (segs.isEmpty()) {
			return null;
		}
		double midX = 0, midY = 0;
		for (Segment s : segs) {
			midX += s.start.x + s.end.x;
			midY += s.start.y + s.end.y;
		}
		int n = segs.size();
		Coordinate mid = new Coordinate(midX / (2 * n), midY / (2 * n));
		// find the closest hyperplane to the midpoint
		Segment closest = null;
		double bestDist2 = Double.POSITIVE_INFINITY;
		for (Segment s : segs) {
			double dist2 = mid.lineDistanceSqr(s);
			if (dist2 < bestDist2) {
				bestDist2 = dist2;
				closest = s;
			}
		}
		ArrayList<Segment> left = new ArrayList<Segment>();
		ArrayList<Segment> right = new ArrayList<Segment>();
		Vector dir = closest.direction();
		for (Segment s : segs) {
			if (s == closest) {
				continue;
			}
			Vector v1 = closest.start.vectorTo(s.start);
			Vector v2 = closest.start.vectorTo(s.end);
			// if an end point is on the line, deal with it explicitly
			final double DISTANCE_EPS_2 = 1e-5;
			if (s.start.lineDistanceSqr(closest) < DISTANCE_EPS_2) {
				((dir.cross(v2) > 0) ? left : right).add(s);
			} else if (s.end.lineDistanceSqr(closest) < DISTANCE_EPS_2) {
				((dir.cross(v1) > 0) ? left : right).add(s);
			}
			// otherwise, split the line if necessary
			else if (dir.cross(v1) > 0) { // s.start is on the right
				if (dir.cross(v2) > 0) { // s.end is on the right
					left.add(s);
				} else { // s.end is on the left
					Coordinate mustContain = closest.lineIntersection(s);
					Segment s2 = s.splitAt(mustContain);
					left.add(s);
					right.add(s2);
				}
			} else { // s.start is on the left
				if (dir.cross(v2) > 0) { // s.end is on the right
					Coordinate mustContain = closest.lineIntersection(s);
					Segment s2 = s.splitAt(mustContain);
					right.add(s);
					left.add(s2);
				} else { // s.end is on the left
					right.add(s);
				}
			}
		}
		return new BSPNode(closest, makeNode(left), makeNode(right));
	}

	private class BSPNode {
		BSPNode left;
		BSPNode right;
		Segment line;

		BSPNode(Segment line, BSPNode left, BSPNode right) {
			this.line = line;
			this.left = left;
			this.right = right;
		}

		void getEdgesNear(Coordinate c, double r2, List<Segment> lst) {
			if (c.lineDistanceSqr(line) < r2) {
				if (c.distanceSqr(line) < r2) {
					lst.add(line);
				}
				if (left != null) {
					left.getEdgesNear(c, r2, lst);
				}
				if (right != null) {
					right.getEdgesNear(c, r2, lst);
				}
			} else if (line.direction().cross(line.start.vectorTo(c)) > 0) {
				// C is on the right
				if (left != null) {
					left.getEdgesNear(c, r2, lst);
				}
			} else {
				// C is on the left
				if (right != null) {
					right.getEdgesNear(c, r2, lst);
				}
			}
		}

		void getEdgesNear(Segment s, double d2, List<Segment> lst) {
			if (s.lineDistanceSqr(line) < d2) {
				if (s.distanceSqr(line) < d2) {
					lst.add(line);
				}
				if (left != null) {
					left.getEdgesNear(s, d2, lst);
				}
				if (right != null) {
					right.getEdgesNear(s, d2, lst);
				}
			} else if (line.direction().cross(line.start.vectorTo(s.start)) > 0) {
				// s.start is on the right
				if (left != null) {
					left.getEdgesNear(s, d2, lst);
				}
			} else {
				// s.start is on the left
				if (right != null) {
					right.getEdgesNear(s, d2, lst);
				}
			}
		}
	}
}
