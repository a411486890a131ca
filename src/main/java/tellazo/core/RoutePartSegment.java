/*
 * A Segment that remembers the route part and index it came from; splitting hands both to the new
 * tail piece, and fromSamePart matches the part by identity and the index by value.
 */
package tellazo.core;

import tellazo.dto.Coordinate;
import tellazo.dto.RoutePart;

// This class represents a segment on a route part.
public class RoutePartSegment extends Segment {
	
	public final RoutePart routepart; // Containing route part.
	public final int index;

	RoutePartSegment(Coordinate a, Coordinate b, RoutePart r, int i) {
		super(a, b);
		assert r != null;
		routepart = r;
		index = i;
	}
	
	@Override
	Segment splitAt(Coordinate v) {
		Segment res = new RoutePartSegment(v, end, routepart, index);
		end = v;
		return res;
	}
	
	public boolean fromSamePart(RoutePart r, int i) {
		return r == routepart && i == index;
	}

	@Override
	public String toString() {
		return "(Segment (" + routepart.routeTexts() + "): " + start.toString() + " - "
				+ end.toString() + ")";
	}

}
