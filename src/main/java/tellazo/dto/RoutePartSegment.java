/*
 * A Segment that records the RoutePart and vertex index it came from, so pieces produced by
 * splitAt keep the same origin.
 */
package tellazo.dto;

public class RoutePartSegment extends Segment {
	private static final long serialVersionUID = -2675489193791799783L;
	public final RoutePart routepart;
	public final int index;

	public RoutePartSegment(Coordinate a, Coordinate b, RoutePart r, int i) {
		super(a, b);
		assert (r != null);
		routepart = r;
		index = i;
	}

	/**
	 * The tail piece from v to end carries the same part and index as this one.
	 */
	@Override
	public Segment splitAt(Coordinate v) {
		Segment res = new RoutePartSegment(v, end, routepart, index);
		end = v;
		return res;
	}

	public boolean fromSamePart(RoutePart r, int i) {
		return (r == routepart && i == index);
	}

	@Override
	public String toString() {
		return "(Segment (" + routepart.routeTexts() + "): " + start.toString() + " - " + end.toString() + ")";
	}
}
