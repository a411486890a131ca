/*
 * Workspace is the single shared store for the map's routes, labels and obstacles, plus the data
 * derived from the routes. Route parts, the segment BSP tree and the complexity map are built
 * lazily and set back to null when a route is added, so the next getter rebuilds them. Hit tests
 * chain from a BSP query to the nearest segment, then to its route part, then to that part's first
 * route. Label generation first refreshes each route part's text bounds from fontMetrics, then
 * hands the whole workspace to the pluggable LabelGenerator. Cropping filters the labels and
 * rewrites each route's edges into the pieces inside a rectangle.
 */
package tellazo.core;

import java.awt.FontMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import tellazo.dto.Coordinate;
import tellazo.dto.Label;
import tellazo.dto.Obstacle;
import tellazo.dto.Route;
import tellazo.dto.RoutePart;
import tellazo.dto.RoutePartSegment;
import tellazo.dto.Segment;
import tellazo.geom.BSPTree;
import tellazo.geom.qt.QuadTree;
import tellazo.util.GeomUtil;

/**
 * With a single constant, INSTANCE is the one workspace every caller shares, so all state below is
 * global to the program.
 */
public enum Workspace {
	INSTANCE;

	public static final double GRID_SIZE_RATIO = 2.5;
	public static final String GRID_SIZE_ESTIMATE_LABEL_TEXT = "XXX";

	public static final double RADIUS = 30;

	private List<Route> routes = new ArrayList<Route>();

	private QuadTree quadTree;

	public List<Rectangle2D> getDebugRectangles() {
		return debugRectangles;
	}

	public void setDebugRectangles(List<Rectangle2D> debugRectangles) {
		this.debugRectangles = debugRectangles;
	}

	private List<Rectangle2D> debugRectangles;

	/**
	 * Orders vertices by x and then by y, so that subSet in getVertexAt can pick out a band of x
	 * values; duplicate coordinates are stored once.
	 */
	private TreeSet<Coordinate> vertexSet = new TreeSet<Coordinate>(
			new Comparator<Coordinate>() {
				public int compare(Coordinate a, Coordinate b) {
					int res = Double.compare(a.x, b.x);
					if (res == 0)
						return Double.compare(a.y, b.y);
					return res;
				}
			});

	private List<Label> labels = new ArrayList<Label>();
	private List<Obstacle> obstacles = new ArrayList<Obstacle>();
	/**
	 * A null value means the split is stale; getRouteParts rebuilds it on demand.
	 */
	private List<RoutePart> routeParts = null;

	private BSPTree segments;
	private ComplexityMap cmap;
	private LabelGenerator labelgenerator;

	/**
	 * Indexed by LabelSize value (0 to 3); setFontMetrics replaces the whole array.
	 */
	public FontMetrics fontMetrics[] = { null };

	public static int UTM_ZONE = 35;
	public static boolean SHOW_COLORS = true;

	private Rectangle2D croppingRectangle;

	Workspace() {
		labelgenerator = new LabelGeneratorImpl();
	}

	public List<Route> getRoutes() {
		return routes;
	}

	public Rectangle2D getCroppingRectangle() {
		return croppingRectangle;
	}

	public void setCroppingRectangle(Rectangle2D croppingRectangle) {
		this.croppingRectangle = croppingRectangle;
	}

	public List<Label> getLabels() {
		return labels;
	}

	public List<Obstacle> getObstacles() {
		return obstacles;
	}

	public List<RoutePart> getRouteParts() {
		if (routeParts == null) {
			routeParts = new RoutePartGenerator().splitRoutes(routes);
		}
		return routeParts;
	}

	/**
	 * Unions every part's box into one box that starts as the first part's box; with no parts the
	 * result is a zero-size rectangle at the origin.
	 */
	public Rectangle2D getRoutePartBoundingBox() {
		Rectangle2D box = null;
		for (RoutePart part : getRouteParts()) {
			Rectangle2D bb = part.getBoundingBox();
			if (box == null)
				box = bb;
			else if (!box.contains(bb))
				box.add(bb);
		}
		return box == null ? new Rectangle2D.Double() : box;
	}

	public Rectangle2D getRouteBoundingBox() {
		Rectangle2D box = null;
		for (Route r : getRoutes()) {
			Rectangle2D bb = r.getBoundingBox();
			if (box == null)
				box = bb;
			else if (!box.contains(bb))
				box.add(bb);
		}
		return box == null ? new Rectangle2D.Double() : box;
	}

	public BSPTree getSegments() {
		if (segments == null) {
			generateMetadata();
		}
		return segments;
	}

	public ComplexityMap getComplexityMap() {
		if (cmap == null) {
			generateMetadata();
		}
		return cmap;
	}

	public Grid getGrid() {
		return new Grid(new Coordinate(0, 0), RADIUS);
	}

	public int getZone() {
		return UTM_ZONE;
	}

	/**
	 * Rebuilds both segment indexes from the same list, so the BSP tree and the complexity map
	 * always agree. Each RoutePartSegment keeps its route part and vertex index, which
	 * getSegmentAt relies on.
	 */
	public void generateMetadata() {
		List<Segment> segmentlist = new ArrayList<Segment>();
		for (RoutePart r : new RoutePartGenerator().splitToCommonParts(routes)) {
			int vertexCount = r.vertexCount();
			for (int i = 0; i < vertexCount - 1; i++) {
				Coordinate c1 = r.get(i);
				Coordinate c2 = r.get(i + 1);
				// Zero-length segments are skipped; lineDistanceSqr divides by segment length
				// squared, so they would give NaN in getSegmentAt.
				if (c1.distanceSqr(c2) != 0)
					segmentlist.add(new RoutePartSegment(c1, c2, r, i));
			}
		}
		cmap = new ComplexityMap(segmentlist);
		segments = new BSPTree(segmentlist);
	}

	/**
	 * Text bounds must be updated before the generator runs, because placement reads the label
	 * sizes computed from the current fonts.
	 */
	public void generateLabels() {
		for (RoutePart r : getRouteParts())
			r.updateLabelTextBounds(fontMetrics);

		labels = labelgenerator.generateLabels(this);
	}

	public void setLabelGenerator(LabelGenerator gen) {
		labelgenerator = gen;
	}

	public void setLabelGeneratorListener(LabelGeneratorListener l) {
		labelgenerator.setGeneratorListener(l);
	}

	public void setFontMetrics(FontMetrics[] metrics) {
		if (metrics == null || metrics.length != 4)
			System.err
					.println("There should be 4 different fonts, unable to continue.");
		fontMetrics = metrics;
	}

	/**
	 * Ends by calling generateMetadata so that segments and cmap hold empty structures rather than
	 * null.
	 */
	public void clear() {
		setCroppingRectangle(null);
		setQuadTree(null);
		routes.clear();
		labels.clear();
		obstacles.clear();
		vertexSet.clear();
		routeParts = null;
		generateMetadata();
	}

	/**
	 * Returns the stored vertex nearest to c if it lies within maxDist; otherwise returns c
	 * itself, never null. Example: c=(10,5), maxDist=2 scans x from 8 up to 12 (upper bound
	 * exclusive); a vertex at (9,6) has squared distance 2 ≤ 4 and is returned.
	 */
	public Coordinate getVertexAt(Coordinate c, double maxDist) {
		Coordinate nearest = null;
		double bestDist2 = Double.POSITIVE_INFINITY;

		// candidates are the vertices whose x lies within maxDist of c
		for (Coordinate i : vertexSet.subSet(new Coordinate(c.x - maxDist, 0),
				new Coordinate(c.x + maxDist, 0))) {
			double dist2 = i.distanceSqr(c);
			if (dist2 < bestDist2) {
				bestDist2 = dist2;
				nearest = i;
			}
		}

		return (bestDist2 <= maxDist * maxDist) ? nearest : c;
	}

	/**
	 * Every vertex is also added to vertexSet for snapping, and all three caches are dropped so
	 * the next getter rebuilds them with this route.
	 */
	public void addRoute(Route r) {
		routes.add(r);
		for (int i = 0, count = r.vertexCount(); i < count; i++) {
			Coordinate c = r.getVertex(i);
			vertexSet.add(c);
		}
		routeParts = null;
		cmap = null;
		segments = null;
	}

	/**
	 * Candidates come from the BSP tree; among them the one with the smallest perpendicular
	 * distance to its infinite line wins. The cast holds because generateMetadata inserts only
	 * RoutePartSegment objects.
	 */
	public RoutePartSegment getSegmentAt(Coordinate c, double maxDist) {
		List<Segment> segs = getSegments().getEdgesNear(c, maxDist);
		Segment nearest = null;
		double bestDist2 = Double.POSITIVE_INFINITY;
		for (Segment s : segs) {
			double dist2 = c.lineDistanceSqr(s);
			if (dist2 < bestDist2) {
				bestDist2 = dist2;
				nearest = s;
			}
		}
		if (nearest == null)
			return null;
		RoutePartSegment seg = (RoutePartSegment) nearest;
		// The result is rebuilt from the route part's current vertices at the stored index, not
		// the indexed copy.
		return new RoutePartSegment(seg.routepart.get(seg.index),
				seg.routepart.get(seg.index + 1), seg.routepart, seg.index);
	}

	public Route getRouteAt(Coordinate c, double maxDist) {
		RoutePart s = getRoutePartAt(c, maxDist);
		if (s == null)
			return null;
		// A part can be shared by several routes; only the first one in its list is returned.
		return s.getRoutes().get(0);
	}

	public RoutePart getRoutePartAt(Coordinate c, double maxDist) {
		RoutePartSegment s = getSegmentAt(c, maxDist);
		if (s == null)
			return null;
		return s.routepart;
	}

	public QuadTree getQuadTree() {
		return quadTree;
	}

	public void setQuadTree(QuadTree quadTree) {
		this.quadTree = quadTree;
	}

	public void addObstacle(Obstacle o) {
		System.out.println("Adding a new obstacle.");
		obstacles.add(o);
	}

	public Obstacle getObstacleAt(Coordinate c) {
		for (Obstacle o : obstacles)
			if (o.contains(c))
				return o;
		return null;
	}

	/**
	 * Hit test on an axis-aligned box centred on the label, edges inclusive. Example: position
	 * (100,50), width 40, height 10 matches x 80..120 and y 45..55. The first matching label in
	 * list order wins.
	 */
	public Label getLabelAt(Coordinate c) {
		for (Label l : labels) {
			Coordinate p = l.getPosition();
			double w = l.text.width, h = l.text.height;
			if (c.x >= p.x - w / 2 && c.x <= p.x + w / 2 && c.y >= p.y - h / 2
					&& c.y <= p.y + h / 2)
				return l;
		}
		return null;
	}

	public void removeRoute(int i) {
		removeRoute(routes.get(i));
	}

	/**
	 * The route's name is also removed from every label text, and the snapping vertices are those
	 * of the remaining routes. Then segments and the complexity map are rebuilt at once.
	 */
	public void removeRoute(Route r) {
		routes.remove(r);
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).text.removeRoute(r);
		}
		vertexSet.clear();
		for (Route route : routes)
			vertexSet.addAll(route.getVertices());
		routeParts = null;
		generateMetadata();
	}

	public void removeObstacle(Obstacle o) {
		obstacles.remove(o);
	}

	/**
	 * Inserts c after the first vertex of every edge equal to s, in every route. c is then a
	 * vertex to snap to, and the caches are dropped as in addRoute.
	 */
	public void splitSegment(Segment s, Coordinate c) {
		for (Route r : routes) {
			List<Coordinate> verts = r.getVertices();
			for (int i = 0; i < verts.size() - 1; i++) {
				Coordinate c1 = verts.get(i);
				Coordinate c2 = verts.get(i + 1);
				Segment s2 = new Segment(c1, c2);
				if (s.equals(s2)) {
					verts.add(i + 1, c);
					vertexSet.add(c);
					// The extra step moves past the inserted vertex, so the new halves are not
					// compared against s again.
					i++;
				}
			}
		}
		routeParts = null;
		cmap = null;
		segments = null;
	}

	// keeps the labels inside rect and cuts every route into the pieces lying inside it
	public void crop(Rectangle2D rect) {
		// A null rectangle leaves labels, routes and the cropping rectangle unchanged.
		if (rect == null) {
			return;
		}
		setCroppingRectangle(rect);
		if (labels != null) {
			List<Label> newLabels = new ArrayList<Label>();
			for (Label label : labels) {
				if (rect.contains(label.getPosition().x,
						label.getPosition().y)) {
					newLabels.add(label);
				}
			}
			labels = newLabels;
		}
		if (routes != null) {
			for (Route route : routes) {
				List<List<Point2D>> vertices = new ArrayList<List<Point2D>>();
				List<Point2D> verticeList = new ArrayList<Point2D>();

				// Assumes each route has at least one vertex. The current piece is started only if
				// the first vertex is inside.
				Coordinate start = route.getVertex(0);
				if (rect.contains(start))
					verticeList.add(start);
				for (Coordinate end : route.getVertices().subList(1,
						route.vertexCount())) {
					List<Point2D> intersectionPoints = GeomUtil
							.getIntersectionPoints(
									new Line2D.Double(start, end), rect);
					// The number of boundary crossings of edge start→end decides how the current
					// piece grows or closes.
					switch (intersectionPoints.size()) {
					case 0:
						// No crossing: the edge lies wholly inside or wholly outside, so its end
						// is kept only in the inside case.
						if (rect.contains(start) && rect.contains(end))
							verticeList.add(end);
						break;
					// One crossing: if start was inside, the edge leaves the rectangle, so the
					// crossing point closes the piece. Otherwise it enters, so the crossing point
					// and end open the next one.
					case 1:
						verticeList.add(intersectionPoints.get(0));
						if (rect.contains(start)) {
							vertices.add(verticeList);
							verticeList = new ArrayList<Point2D>();
						} else
							verticeList.add(end);
						break;
					// Two crossings: the edge passes through, so the two crossing points are added
					// as a piece of their own.
					case 2:
						System.out.println("Fully in and out");
						verticeList.addAll(intersectionPoints);
						vertices.add(verticeList);
						verticeList = new ArrayList<Point2D>();
						break;
					}
					start = end;
				}
				// A route ending inside must close its open piece here, since no crossing did.
				if (rect.contains(start)) {
					vertices.add(verticeList);
				}
				route.setEdges(vertices);
			}
		}
	}
}
