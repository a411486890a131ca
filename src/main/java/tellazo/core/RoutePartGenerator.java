/*
 * Cuts routes into parts wherever they join, split, cross or pass within ROUTE_MERGE_DISTANCE of
 * another segment's end. splitRoutes merges shared stretches with mergeCommonParts and then runs
 * getIntersections. That method is a left-to-right sweep that holds events in a priority queue and
 * the segments under the sweep line in a TreeSet. splitRoutes then cuts each part at the sorted
 * cuts and merges again. Arc comparisons read curSweepX, so it must be set before every lookup,
 * insertion or removal.
 */
package tellazo.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.TreeSet;

import tellazo.dto.Coordinate;
import tellazo.dto.Route;
import tellazo.dto.RoutePart;
import tellazo.dto.Segment;
import tellazo.dto.Vector;
import tellazo.util.Log;

class RoutePartGenerator {
	/**
	 * Compared squared against distances to the point nearestSegmentNormalPoint returns, so 8.0
	 * acts as 64.0.
	 */
	private static final double ROUTE_MERGE_DISTANCE = 8.0;
	
	/**
	 * The order of activeArcs depends on this value, so each event sets it just before or just
	 * after its own x first.
	 */
	private double curSweepX;
	
	// Returns for each input route a sorted list of cut locations. These are expressed as an
	//	index in the input routes and the length from the previous vertex. Also the
	//  location where to cut the route is given as a coordinate.
	ArrayList<ArrayList<Intersection>> getIntersections(List<RoutePart> routes) {
		Log.println("\n\ngetting intersections for: " + routes.toString());
		// Initialize the results arraylist.
		ArrayList<ArrayList<Intersection>> inters = new ArrayList<>();
		
		// Initialize the priority queue and statusline tree to keep track of necessary information.
		PriorityQueue<EventPoint> pq = new PriorityQueue<>();
		TreeSet<Arc> activeArcs = new TreeSet<>();
		
		for (int i=0; i<routes.size(); i++) {
			RoutePart r = routes.get(i);
			inters.add(new ArrayList<Intersection>());
			for (int j=0; j<r.vertexCount()-1; j++) {
				Coordinate c1 = r.get(j);
				Coordinate c2 = r.get(j+1);
				Arc a = new Arc(c1, c2, i, j);
				pq.add(new EventPoint(EventPoint.START_POINT, a));
			}
		}
		
		EventPoint e;
		// Heights taken a step left of an event order arcs as they were before it, and a step
		// right as they are after it, which keeps arcs that meet at the event point apart.
		final double LOC_EPS = 1e-5;
		while ((e = pq.poll()) != null) {
			curSweepX = e.refX - LOC_EPS;
			if (e.type == EventPoint.START_POINT) {
				// A vertical segment has zero width for getHeight, so it never enters activeArcs;
				// instead it is cut against each active arc whose height lies strictly between its
				// end y values.
				if (e.arc.start.x == e.arc.end.x) {
					// Case with vertical line segments.
					Coordinate c1 = e.arc.start;
					Coordinate c2 = e.arc.end;
					double minY = Math.min(c1.y, c2.y);
					double maxY = Math.max(c1.y, c2.y);
					Arc downLimit = new Arc(c1, c1, 0, 0) {
						@Override
						double getHeight(double x) {return minY;}
					};
					Arc upLimit = new Arc(c2, c2, 0, 0) {
						@Override
						double getHeight(double x) {return maxY;}
					};
					curSweepX = c1.x;
                    for (Arc a : activeArcs.subSet(downLimit, false, upLimit, false)) {
						Coordinate c = new Coordinate(c1.x, a.getHeight(curSweepX));
						createIntersection(inters, e.arc, c);
						createIntersection(inters, a, c);
					}
				} else {
					// Only arcs adjacent in the tree are tested; passing the lower one first keeps
					// COLLISION events ordered lower, then upper.
					curSweepX = e.refX + LOC_EPS;
					Arc lower = activeArcs.lower(e.arc);
					addIntersection(pq, lower, e.arc);
					Arc higher = activeArcs.higher(e.arc);
					addIntersection(pq, e.arc, higher);
					
					curSweepX = e.refX + LOC_EPS;
					pq.add(new EventPoint(EventPoint.END_POINT, e.arc));
					activeArcs.add(e.arc);
				}
			} else if (e.type == EventPoint.END_POINT) {
				Arc lower = activeArcs.lower(e.arc);
				Arc higher = activeArcs.higher(e.arc);
				activeArcs.remove(e.arc);
				// The arcs on either side are neighbours now and may cross further on.
				addIntersection(pq, lower, higher);
			} else if (e.type == EventPoint.COLLISION_POINT) {
				// Both arcs get the same Coordinate object as their cut, so the pieces cut there
				// share that vertex and mergeCommonParts, which compares by identity, sees them
				// meet.
				createIntersection(inters, e.arc, e.loc);
				createIntersection(inters, e.arc2, e.loc);
				
				// Removal uses the order before the crossing. Past it arc2 is the lower one, so
				// its lower neighbour and arc's upper neighbour are tested before both are
				// reinserted in swapped order.
				activeArcs.remove(e.arc);
				activeArcs.remove(e.arc2);
				curSweepX = e.refX + LOC_EPS;
				Arc lower = activeArcs.lower(e.arc2);
				addIntersection(pq, lower, e.arc2);
				Arc higher = activeArcs.higher(e.arc);
				addIntersection(pq, e.arc, higher);
				
				activeArcs.add(e.arc);
				activeArcs.add(e.arc2);
			} else if (e.type == EventPoint.MERGE_POINT) {
				createIntersection(inters, e.arc, e.loc);
			}
		}
		// Ordering by index and then distance puts each route's cuts in travel order for
		// splitRoutes.
		for (int i=0; i<inters.size(); i++) {
			Collections.sort(inters.get(i));
		}
		return inters;
	}
	
	/**
	 * Null means there is no neighbour on that side. Crossings at or left of the sweep were
	 * already handled, so only later ones are queued.
	 */
	private void addIntersection(PriorityQueue<EventPoint> pq, Arc a, Arc b) {
		if (a != null && b != null) {
			Coordinate c = a.intersection(b);
			if (c != null && c.x > curSweepX) {
				pq.add(new EventPoint(c, a, b));
			}
			addMergePoint(pq, a, b);
			addMergePoint(pq, b, a);
		}
	}
	
	// Adds merge events on a for the end points of b that lie within merge distance of a.
	private static void addMergePoint(PriorityQueue<EventPoint> pq, Arc a, Arc b) {
		// Arcs sharing an end point object, such as consecutive segments of one route, are
		// skipped.
		if (a.start == b.start || a.start == b.end || a.end == b.start || a.end == b.end)
			return;
		Coordinate closest = b.start.nearestSegmentNormalPoint(a);
		if (closest != null) {
			if (b.start.distanceSqr(closest) < ROUTE_MERGE_DISTANCE*ROUTE_MERGE_DISTANCE) {
				pq.add(new EventPoint(b.start, a));
			}
		}
		if ((closest = b.end.nearestSegmentNormalPoint(a)) != null) {
			if (b.end.distanceSqr(closest) < ROUTE_MERGE_DISTANCE*ROUTE_MERGE_DISTANCE) {
				pq.add(new EventPoint(b.end, a));
			}
		}
	}
	
	/**
	 * Distance is measured from the segment's first vertex in route order, which a swapped arc
	 * stores in end: for a segment from (10,0) to (0,0) cut at (3,0) it is 7.
	 */
	private static void createIntersection(ArrayList<ArrayList<Intersection>> inters,
										   Arc a, Coordinate c) {
		int num = a.routeNum;
		int place = a.routePosition;
		Coordinate start = a.reverseOrder ? a.end : a.start;
		double dist = start.distance(c);
		inters.get(num).add(new Intersection(place, dist, c));
	}

    /**
     * Not static, as its order reads curSweepX. The end with the smaller x becomes start;
     * reverseOrder records a swap, which equal x also causes.
     */
    private class Arc extends Segment implements Comparable<Arc> {
        int routeNum, routePosition;
        boolean reverseOrder;

        Arc(Coordinate a, Coordinate b, int rnum, int rpos) {
            super(a, b);
            if (a.x < b.x) {
                reverseOrder = false;
            } else {
                start = b;
                end = a;
                reverseOrder = true;
            }
            routeNum = rnum;
            routePosition = rpos;
        }

        @Override
        public int compareTo(Arc a) {
            if (this == a) {
                return 0;
            } else if (start == a.start) {
                Vector v1 = direction();
                Vector v2 = start.vectorTo(a.end);
                return java.lang.Double.compare(0, v1.cross(v2));
            } else {
                return java.lang.Double.compare(getHeight(curSweepX), a.getHeight(curSweepX));
            }
        }

        /**
         * Linear interpolation: for (0,0)-(10,20) at x 2.5 the weight is 0.25 and the height 5.
         */
        double getHeight(double x) {
            double xw = (x - start.x) / (end.x - start.x);
            return start.y + xw * (end.y - start.y);
        }

        @Override
        public String toString() {
            return "(Arc: " + start + " - " + end + " ; " + routeNum + "," + routePosition + ")";
        }
    }
	
	private static class EventPoint implements Comparable<EventPoint> {
        /**
         * At equal x higher types run first: merges, collisions, ends, then starts, so arcs ending
         * at a point leave the tree before arcs starting there enter it.
         */
        @Override
        public int compareTo(EventPoint e) {
            if (refX == e.refX) {
                return e.type - type;
            } else {
                return Double.compare(refX, e.refX);
            }
        }
		
		static final int START_POINT=0, END_POINT=1, COLLISION_POINT=2, MERGE_POINT=3;
		int type;
		double refX;
		Arc arc, arc2;
		Coordinate loc;
		
		EventPoint(int t, Arc a) {
			arc = a;
			type = t;
			if (t == START_POINT) {
				// Start point
				refX = a.start.x;
			} else if (t == END_POINT) {
				refX = a.end.x;
			} else {
				throw new IllegalArgumentException("Illegal event type.");
			}
		}

		EventPoint(Coordinate l, Arc a1, Arc a2) {
			loc = l;
			type = COLLISION_POINT;
			refX = l.x;
			arc = a1;
			arc2 = a2;
		}
		
		EventPoint(Coordinate l, Arc a) {
			loc = l;
			type = MERGE_POINT;
			refX = l.x;
			arc = a;
		}
	}
	
        /**
         * A cut: the index of the vertex before it, the distance from that vertex and the cut
         * coordinate.
         */
        static class Intersection implements Comparable<Intersection> {
                int prevIdx;
                double distFromPrev;
                Coordinate loc;

                Intersection(int num, double dist, Coordinate l) {
                        prevIdx = num;
                        distFromPrev = dist;
                        loc = l;
                }

                @Override
                public int compareTo(Intersection i) {
                        if (prevIdx != i.prevIdx)
                                return prevIdx - i.prevIdx;
                        return Double.compare(distFromPrev, i.distFromPrev);
                }

                @Override
                public String toString() {
                        return "(Intersection: " + prevIdx + " ; " + distFromPrev + ")";
                }
        }

	/**
	 * Each part is cut into pieces between consecutive cuts; for cuts on segments 2 and 5 the
	 * pieces hold vertices 1 to 2, 3 to 5, and 6 to the one before last, between their ends.
	 */
	public ArrayList<RoutePart> splitRoutes(List<Route> routes) {
		List<RoutePart> rparts = splitToCommonParts(routes);
		ArrayList<ArrayList<Intersection>> inters = getIntersections(rparts);
		Log.println("intersections: " + inters.toString());
		ArrayList<RoutePart> parts = new ArrayList<>();
		for (int i=0; i<rparts.size(); i++) {
			ArrayList<Intersection> cur = inters.get(i);
			RoutePart r = rparts.get(i);
			if (cur.isEmpty()) {
				parts.add(r);
			} else {
				Intersection curI = cur.get(0);
				Coordinate prevLoc = curI.loc;
				RoutePart rp = new RoutePart(r.getRoutes(), r.get(0), prevLoc, r.getVertices().subList(1, curI.prevIdx+1));
				if (rp.vertexCount()>= 2)
					parts.add(rp);
				Intersection prevI;
				for (int j=1; j<cur.size(); j++) {
					curI = cur.get(j);
					prevI = cur.get(j-1);
					Coordinate nextLoc = curI.loc;
					// From only one original route we could create multiple parts.
					List<Coordinate> range =
							r.getVertices().subList(prevI.prevIdx+1, curI.prevIdx+1);
					rp = new RoutePart(r.getRoutes(), prevLoc, nextLoc, range);
					if (rp.vertexCount() >= 2)
						parts.add(rp);
					prevLoc = nextLoc;
				}
				rp = new RoutePart(
						r.getRoutes(), prevLoc, r.get(r.vertexCount()-1), r.getVertices().subList(
								curI.prevIdx+1, r.vertexCount()-1));
				if (rp.vertexCount() >= 2)
					parts.add(rp);
			}
		}
		parts = mergeCommonParts(parts);
		Log.println("Returning parts: " + parts.toString());
		return parts;
	}
	
	public static ArrayList<RoutePart> splitToCommonParts(List<Route> routes) {
		ArrayList<RoutePart> parts = new ArrayList<>(routes.size());
		for (Route r : routes) {
			parts.add(new RoutePart(r));
		}
		return mergeCommonParts(parts);
	}
	
	/**
	 * Compares coordinates by identity. Records up to three neighbours per vertex, maps each
	 * undirected segment to its parts, then cuts every part at branch vertices, part ends and its
	 * last vertex. The first part reaching a stretch emits it with all users' routes and removes
	 * its segments, so others skip it: if A and B share P-Q-R and split at R, P..R is emitted
	 * once.
	 */
	private static ArrayList<RoutePart> mergeCommonParts(List<RoutePart> routes) {
		// Determine map intersections and when routes merge and split.
		// Keeps track of possible routing directions for each coordinate on any of the routes.
		HashMap<Coordinate, Coordinate[]> edges = new HashMap<>();
		HashSet<Coordinate> endPoints = new HashSet<>();
		for (RoutePart r : routes) {
			endPoints.add(r.get(0));
			endPoints.add(r.get(r.vertexCount()-1));
			for (int i=0; i<r.vertexCount()-1; i++) {
				Coordinate c = r.get(i);
				Coordinate next = r.get(i+1);
				addToEdgeUsage(edges, c, next);
				addToEdgeUsage(edges, next, c);
			}
		}
		// Collect the route parts per road segment.
		HashMap<Segment, ArrayList<RoutePart>> users = new HashMap<>();
		for (RoutePart r : routes) {
			for (int i=0; i<r.vertexCount()-1; i++) {
				Coordinate c = r.get(i);
				Coordinate c2 = r.get(i+1);
				Segment s = new Segment(c, c2);
				ArrayList<RoutePart> lst = users.get(s);
				if (lst == null) {
					users.put(s, lst = new ArrayList<>());
				}
				lst.add(r);
			}
		}
		
		ArrayList<RoutePart> res = new ArrayList<>();
		for (RoutePart r : routes) {
			int partStart = 0;
			for (int i=1; i<r.vertexCount(); i++) {
				Coordinate c = r.get(i);
                if (edges.get(c)[2] != null || endPoints.contains(c)
                        || i >= r.vertexCount()-1) {
					Segment e = new Segment(r.get(partStart), r.get(partStart+1));
					ArrayList<RoutePart> rs = users.get(e);
					if (rs == null) {
						// This route is already accounted for.
					} else {
						for (int j=partStart; j<i; j++) {
							// A segment may be gone only when the route doubles back at vertex j,
							// which makes it the segment just removed.
							assert j > 0 && r.get(j-1) == r.get(j+1)
									|| users.containsKey(new Segment(r.get(j), r.get(j+1))) : "Reusing segment "
                                    + j + " : " + r;
							users.remove(new Segment(r.get(j), r.get(j+1)));
						}
						List<Route> rs2 = new ArrayList<>();
						for (RoutePart rp : rs) {
							for (Route rt : rp.getRoutes()) {
								rs2.add(rt);
							}
						}
						RoutePart part = new RoutePart(rs2, r.getCoords().subList(partStart, i+1));
						// Need to have at least 2 coordinates.
						if (part.vertexCount() >= 2)
							res.add(part);
					}
					partStart = i;
				}
			}	
		}
		assert users.isEmpty();
		return res;
	}
	
	/**
	 * Keeps up to three distinct neighbours by identity, enough to spot a branch: adding a, b, a,
	 * d leaves a, b, d.
	 */
	private static void addToEdgeUsage(HashMap<Coordinate, Coordinate[]> edges,
			Coordinate c, Coordinate to) {
		Coordinate[] arr = edges.get(c);
		if (arr == null) {
			arr = new Coordinate[3];
			edges.put(c, arr);
		}
		if (arr[2] != null)
			return;  // Coordinate used for 3 or more times already.
		int len = arr[0] == null ? 0 : (arr[1] == null ? 1 : 2);
		if (arr[0] == to || arr[1] == to)
			return;  // Already in.
		arr[len] = to;
	}
}
