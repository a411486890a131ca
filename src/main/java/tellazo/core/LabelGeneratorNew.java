/*
 * Places one label per route part, aiming at the point halfway along its length. genToGrid finds
 * that point and walks forward and back along the polyline until a distance budget runs out. For
 * each segment on the way, placeLabelToSegmentSide slides a label box along both sides, and
 * moveRectangleFromSegment pushes it clear of nearby segments from other route parts. The spot
 * with the shortest walk from the target is kept, but only if its centre lies in the cropping
 * rectangle and its box overlaps no earlier label in the shared quadtree. generateLabels must run
 * first, since it sets the fields the other methods read.
 */
package tellazo.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tellazo.dto.Coordinate;
import tellazo.dto.Label;
import tellazo.dto.LabelPlace;
import tellazo.dto.LabelText;
import tellazo.dto.RoutePart;
import tellazo.dto.RoutePartSegment;
import tellazo.dto.Segment;
import tellazo.dto.Vector;
import tellazo.geom.BSPTree;
import tellazo.geom.qt.QuadTree;
import tellazo.util.Log;

class LabelGeneratorNew implements LabelGenerator {
	
	/**
	 * Set on each generateLabels call: the first caps how far along the road a label may wander
	 * from its target, the second is the gap kept between a label box and any road.
	 */
	private double MAX_DIST_FROM_OPTIM, LABEL_ROAD_REAL_DISTANCE;

	private List<Label> labels;

	private BSPTree segments;

	private ComplexityMap cm;

	private LabelGeneratorListener listener;

	public List<Label> generateLabels(Workspace workspace) {
		status("Starting label generation...");
		long startTime = System.currentTimeMillis();
		// A fresh quadtree per run means labels from an earlier run never block this one.
		Workspace.INSTANCE.setQuadTree(new QuadTree(workspace.getRoutePartBoundingBox()));
		Workspace.INSTANCE.setDebugRectangles(new LinkedList<>());
		cm = workspace.getComplexityMap();

		labels = new ArrayList<Label>();

		MAX_DIST_FROM_OPTIM = Workspace.RADIUS * Settings.INSTANCE.getValue(Settings.MAX_DIST_FACTOR);
		LABEL_ROAD_REAL_DISTANCE = Workspace.RADIUS * Settings.INSTANCE.getValue(Settings.LABEL_ROAD_DISTANCE_FACTOR);

		segments = new BSPTree();
		for(RoutePart r : workspace.getRouteParts()) {
			// An offset of half the length from vertex 0 targets the midpoint; a false result just
			// leaves the part unlabelled.
			generateLabel(r, 0, r.getLength() / 2);
		}
		status("Generation took "+(System.currentTimeMillis() - startTime)+"ms");
		return labels;
	}

	/**
	 * Returns the centre of a box with half-extents w and h placed beside c along unit normal n,
	 * with its nearest edge exactly the road gap away. For n=(0,1), w=10, h=4 the corner
	 * projections are 4, -4, -4, 4, so the centre lands 4 plus the gap above c.
	 */
	private Coordinate getRoadLabelPlace(Coordinate c, Vector n, double w, double h) {
		double[] xs = new double[] {w, w, -w, -w};
		double[] ys = new double[] {h, -h, -h, h};
		double dist = 0;
		for(int i = 0; i < 4; i++) dist = Math.max(dist, n.dot(new Vector(xs[i], ys[i])));
		dist += LABEL_ROAD_REAL_DISTANCE;
		return c.add(n.mult(dist));
	}

	/**
	 * Null means no place was found; on equal cost b wins.
	 */
	private static LabelPlace min(LabelPlace a, LabelPlace b) {
		if(a == null) return b;
		if(b == null) return a;
		return a.cost < b.cost ? a : b;
	}

	boolean generateLabel(RoutePart rp, int idx, double dist) {
		return genToGrid(rp, idx, dist, FORWARD_DIRECTION | BACK_DIRECTION);
	}

	boolean genToGrid(RoutePart rp, int idx, double sdist, int dir) {
		Log.printf("Generating to grid: %s %d %f %d\n", rp.toString(), idx, sdist, dir);
		// Normalises (idx, sdist) so that sdist is an offset from vertex idx within segment idx to
		// idx+1; a negative offset walks back. With vertices 10 and then 15 apart, idx 0 and sdist
		// 18, the second loop sees 324 > 100, moves to idx 1 with sdist 8, then stops since 64 <=
		// 225.
		while(sdist < 0) {
			sdist += rp.get(idx).distance(rp.get(idx - 1));
			idx--;
		}

		while(sdist*sdist > rp.get(idx).distanceSqr(rp.get(idx + 1))) {
			sdist -= rp.get(idx).distance(rp.get(idx + 1));
			idx++;
		}

		Coordinate optim = rp.get(idx).towards(rp.get(idx + 1), sdist);
		LabelPlace best = null;

		// The first candidate is the partial segment from the target to the next vertex at cost
		// offset 0; each later segment starts at the distance already walked.
		if((dir & FORWARD_DIRECTION) != 0) {
			best = placeLabelToSegment(new RoutePartSegment(optim, rp.get(idx + 1), rp, idx), rp, 0);
			double dist = optim.distance(rp.get(idx + 1));
			for(int i = idx + 1; i < rp.vertexCount() - 1 && dist < MAX_DIST_FROM_OPTIM; i++) {
				Segment s = new RoutePartSegment(rp.get(i), rp.get(i + 1), rp, i);
				LabelPlace p = placeLabelToSegment(s, rp, dist);
				best = min(best, p);
				dist += s.length();
			}
		}

		// Backward segments run from vertex i to i-1 but keep index i-1, the index of that edge
		// read forward, so fromSameEdge still recognises the label's own road.
		if((dir & BACK_DIRECTION) != 0) {
			best = min(best, placeLabelToSegment(new RoutePartSegment(optim, rp.get(idx), rp, idx), rp, 0));
			double dist = optim.distance(rp.get(idx));
			for(int i = idx; i > 0 && dist < MAX_DIST_FROM_OPTIM; i--) {
				Segment s = new RoutePartSegment(rp.get(i), rp.get(i - 1), rp, i - 1);
				LabelPlace p = placeLabelToSegment(s, rp, dist);
				best = min(best, p);
				dist += s.length();
			}
		}

		if(best == null) return false;

		if(Workspace.INSTANCE.getCroppingRectangle() != null && !Workspace.INSTANCE.getCroppingRectangle().contains(best.c)) {
			return false;
		}

		Label l = new Label(rp, best.c, best.labelSize);
		// An overlapping box is rejected, not moved; accepted boxes enter the quadtree so later
		// route parts avoid them.
		if(Workspace.INSTANCE.getQuadTree().contains(l.getBoundingBox())) {
			return false;
		}
		Workspace.INSTANCE.getQuadTree().insert(l.getBoundingBox());
		Workspace.INSTANCE.getDebugRectangles().add(l.getBoundingBox());

		labels.add(l);
		return true;
	}

	/**
	 * Nearby segments are fetched once, using the large text's diagonal plus the gap as the
	 * radius, so the list serves both sides and any size chosen per side.
	 */
	private LabelPlace placeLabelToSegment(Segment s, RoutePart rp, double curDist) {
		LabelText lt = rp.getLabelText(Label.LabelSize.LARGE);
		double w = lt.width, h = lt.height;
		List<Segment> segs = segments.getEdgesNear(s, LABEL_ROAD_REAL_DISTANCE + Math.hypot(w, h));
		return min(placeLabelToSegmentSide(s, 1, rp, curDist, segs), placeLabelToSegmentSide(s, -1, rp, curDist, segs));
	}

	private LabelPlace placeLabelToSegmentSide(Segment s, int side, RoutePart rp, double curDist, List<Segment> segs) {
		Label.LabelSize labelSize = cm.getLabelSize(s.start);

		LabelText lt = rp.getLabelText(labelSize);
		double w = lt.width;
		double h = lt.height;
		// Halved to half-extents; w2 and h2 add the gap, so a road counts as a hit when it comes
		// within the gap of the text.
		w *= 0.5; h *= 0.5;

		double w2 = w + LABEL_ROAD_REAL_DISTANCE;
		double h2 = h + LABEL_ROAD_REAL_DISTANCE;

		// the unit vector from s.start to s.end
		Vector dir = s.direction().normalize();

		// step along the segment between placement attempts
		Vector advance = dir.mult(15);

		// the unit normal on the chosen side of the segment
		Vector n = new Vector(dir.y, -dir.x).mult(side);
		Coordinate start = getRoadLabelPlace(s.start, n, w, h);
		Coordinate cur = start;
		LabelPlace best = null;
		// The slide stops at the segment end or where the remaining budget runs out, whichever is
		// nearer.
		double maxDist = Math.min(s.length(), MAX_DIST_FROM_OPTIM - curDist);
		while(cur.distanceSqr(start) < maxDist*maxDist) {
			Coordinate unfixed = cur;
			boolean hitSegment = false;
			for(Segment seg : segs) {
				// The label's own edge is skipped, since the box always sits beside it.
				if(fromSameEdge(s, seg)) continue;
				if(segmentHitsRect(seg, cur, w2, h2)) {
					cur = moveRectangleFromSegment(seg, cur, dir, w2, h2);
					hitSegment = true;
				}
			}
			// A pushed spot is checked again before scoring, because pushing off one segment can
			// land on another. moveRectangleFromSegment returns the same object when nothing
			// applies, so a plain step then keeps the loop moving.
			if(hitSegment) {
				if(unfixed == cur) cur = cur.add(advance);
			} else {
				double dist = cur.distance(start);
				// Cost is the walk to this segment plus the distance along it, so the free spot
				// nearest the target wins.
				double cost = curDist + dist;
				best = min(best, new LabelPlace(cur, cost, labelSize));
				cur = cur.add(advance);
			}
		}
		return best;
	}

	/**
	 * Pushes a box of half-extents w and h centred at loc forward along dir until it clears s, and
	 * returns the new centre. Corners are in cyclic order, so i and (i+1)&3 share an edge.
	 */
	static Coordinate moveRectangleFromSegment(Segment s, Coordinate loc, Vector dir, double w, double h) {
		double[] xs = new double[] {w, w, -w, -w};
		double[] ys = new double[] {h, -h, -h, h};

		// find which corner of the rectangle should be facing the direction
		int front = 0;
		double best = 0;
		for(int i = 0; i < 4; i++) {
			double c = dir.cross(xs[i], ys[i]);
			if(c > best) {
				best = c;
				front = i;
			}
		}

		// if any corner not at the front would hit the segment, push the rectangle along the direction past it
		for(int i = 0; i < 4; i++) {
			if(i == front) continue;
			Coordinate c = loc.offset(xs[i], ys[i]);
			double move = moveToSegment(s, c, dir);
			// Each push is applied before the next corner is tested; the extra 1e-7 puts the
			// corner just past the segment rather than on it.
			if(move > 0) loc = loc.add(dir.mult(move+1e-7));
		}

		// if an endpoint of s, moving against the direction, hits an edge not adjacent to the front, push the rectangle past it
		for(int i = 0; i < 4; i++) {
			// Edges meeting at the front corner are skipped; the others are tested by casting both
			// ends of s backwards onto them.
			if(i == front || (i+1&3) == front) continue;
			Coordinate c = loc.offset(xs[i], ys[i]);
			Coordinate c2 = loc.offset(xs[i+1&3], ys[i+1&3]);
			Segment seg = new Segment(c, c2);
			double move = moveToSegment(seg, s.start, dir.neg());
			move = Math.max(move, moveToSegment(seg, s.end, dir.neg()));
			if(move > 1e-5) loc = loc.add(dir.mult(move+1e-7));
		}

		return loc;
	}

	/**
	 * Returns how far c must travel, in multiples of v, to reach segment s, or 0 if it moves away
	 * from the line or crosses it outside the segment. Dividing the perpendicular distance by
	 * |d×v|/|d| turns it into travel along v.
	 */
	static double moveToSegment(Segment s, Coordinate c, Vector v) {
		assert(s.start.x != s.end.x || s.start.y != s.end.y);
		Vector d = s.direction();
		double cv = d.cross(v), cc = d.cross(s.start.vectorTo(c));
		if(cv*cc > 0) return 0; // would be wrong direction
		double dist = c.lineDistance(s) * d.length() / Math.abs(cv);

		// make sure that the segment line cross is also close enough
		Coordinate lineC = c.add(v.mult(dist));
		final double sd2 = s.lengthSqr(), distToStart = lineC.distanceSqr(s.start), distToEnd = lineC.distanceSqr(s.end);
		// On the line, lying within the segment length of both ends holds exactly between them.
		// For s from (0,0) to (10,0), (3,0) gives 9 and 49, both at most 100, while (12,0) gives
		// 144 and fails.
		return (distToStart <= sd2 && distToEnd <= sd2) ? dist : 0;
	}

	static boolean segmentHitsRect(Segment s, Coordinate loc, double w, double h) {
		double x1 = loc.x - w, y1 = loc.y - h, x2 = loc.x + w, y2 = loc.y + h;
		// Outcode is a 4-bit code telling whether a point is left of, right of, above or below the rectangle, or inside (0).
		int o1 = outcode(s.start, x1, y1, x2, y2);
		if(o1 == 0) return true;
		int o2 = outcode(s.end, x1, y1, x2, y2);
		if(o2 == 0) return true;

		// so from now on, both points are outside at least one edge of a rectangle.

		// both points outside the same edge: the segment cannot hit
		if((o1 & o2) != 0) return false;

		// if the points are on opposite sides along only one axis, the segment crosses the rectangle
		int ou = o1 | o2;
		// A missing x bit means both ends lie within the x range on opposite vertical sides; a
		// missing y bit is the mirror case.
		if((ou & 3) == 0 || (ou & 0xc) == 0) return true;

		// one side-edge and one top-bottom edge are involved: intersect the line y=ax+b, where a=dy/dx, with the vertical edges
		double d = (s.end.y - s.start.y) / (s.end.x - s.start.x);
		int ac = 0, bc = 0;
		// The line's y at each involved vertical edge is either inside the box, which is a hit, or
		// is coded 4 below or 8 above. For an uninvolved edge, the vertical code of the end within
		// the x range stands in.
		if((ou & 1) != 0) {
			double ay = s.start.y + d * (x1 - s.start.x);
			ac = (ay < y1) ? 4 : (ay > y2) ? 8 : 0;
			if(ac == 0) return true;
		} else ac |= ((o1 & 3) == 0 ? o1 : o2) & 0xc;
		if((ou & 2) != 0) {
			double by = s.start.y + d * (x2 - s.start.x);
			bc = (by < y1) ? 4 : (by > y2) ? 8 : 0;
			if(bc == 0) return true;
		} else bc |= ((o1 & 3) == 0 ? o1 : o2) & 0xc;
		// For box 0..10 by 0..10 and a segment from (-2,-3) to (3,15), the codes are 5 and 8 and
		// the slope is 3.6. At x=0, y is 4.2, which lies inside, so it returns true at the left
		// edge.
		return (ac | bc) == 12;
	}

	// LEFT  RIGHT ABOVE BELOW
	private static int outcode(Coordinate c, double x1, double y1, double x2, double y2) {
		return (c.x < x1 ? 1 : (c.x > x2 ? 2 : 0)) |
					 (c.y < y1 ? 4 : (c.y > y2 ? 8 : 0));
	}

	private static boolean fromSameEdge(Segment a, Segment b) {
		// Both must be RoutePartSegment instances, otherwise the casts throw ClassCastException.
		final RoutePartSegment x = (RoutePartSegment) a;
		final RoutePartSegment y = (RoutePartSegment) b;
		return x.fromSamePart(y.routepart, y.index);
	}

	public void setGeneratorListener(LabelGeneratorListener listener) {
		this.listener = listener;
	}

	private void status(String s) {
		if(listener != null) listener.statusChanged(s);
	}

	private final int FORWARD_DIRECTION = 0x1;
	private final int BACK_DIRECTION = 0x2;
}
