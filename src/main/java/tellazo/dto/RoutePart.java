/*
 * Holds one polyline of vertices together with every route that follows it, dropping consecutive
 * repeated vertices on construction. It derives segments, total length and a bounding box from the
 * vertices, and keeps one label text per font size, so updateLabelTextBounds must run before
 * getLabelText.
 */
package tellazo.dto;

import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains a list of routes that have exactly the same path.
 */
public class RoutePart implements Iterable<Coordinate> {
	private ArrayList<Coordinate> vertices = new ArrayList<Coordinate>();// of Coor
	private LabelText[] labelTexts; // The rendering of the names
	private ArrayList<Route> routes = new ArrayList<Route>(); // of Route

	public RoutePart(Route r) {
		getVertices().addAll(r.getVertices());
		this.routes.add(r);
		filterDuplicate();
	}

	public RoutePart(List<Route> rs, Coordinate start, Coordinate end, List<Coordinate> vs) {
		getVertices().add(start);
		getVertices().addAll(vs);
		getVertices().add(end);
		this.routes.addAll(rs);
		filterDuplicate();
	}

	public RoutePart(List<Route> routes, List<Coordinate> vs) {
		this.routes.addAll(routes);
		getVertices().addAll(vs);
		filterDuplicate();
	}

	/**
	 * Compacts in place, with t as the slot for the next kept vertex. The comparison is by
	 * reference, so only the same Coordinate object repeated back to back is dropped. Example: [A,
	 * A, B, A] writes B to slot 1 and A to slot 2, t ends at 3, and the result is [A, B, A].
	 */
	private void filterDuplicate() {
		if (getVertices().isEmpty()) { return; }
		// Filter duplicated vertices
		int t = 1; // the position for a non-duplicate vertex
		for (int i = 1; i < getVertices().size(); i++) {
			Coordinate c = getVertices().get(i - 1), c2 = getVertices().get(i);
			if (c != c2) {
				// Not duplicate vertices
				getVertices().set(t++, c2);
			}
		}
		// delete duplicate items
		getVertices().subList(t, getVertices().size()).clear();
	}

	public double getLabelBoxLength() {
		return 0;
	}
	
	/**
	 * Joins the names with single spaces, and no routes gives an empty string.
	 */
	public String routeTexts() {
		int m = routes.size();
		if (m == 0) { return ""; }
		String ret = routes.get(0).name;
		for (int i = 1; i < m; i++) {
			ret += " " + routes.get(i).name;
		}
		return ret;
	}

	public LabelText getLabelText(Label.LabelSize labelSize) {
		return labelTexts[labelSize.getValue()];
	}

	public void updateLabelTextBounds(FontMetrics[] fms) {
		labelTexts = new LabelText[fms.length];
		for (int i = 0; i < fms.length; i++) {
			labelTexts[i] = new LabelText(this, fms[i]);
		}
	}

	public ArrayList<Route> getRoutes() {
		return routes;
	}

	public int vertexCount() {
		return getVertices().size();
	}

	public Coordinate get(int i) {
		return getVertices().get(i);
	}

	public List<Coordinate> getCoords() {
		return getVertices();
	}

	public String toString() {
		return "(RoutePart: " + getVertices() + " ; " + routeTexts() + ")";
	}

	@Override
	public Iterator<Coordinate> iterator() {
		return getVertices().iterator();
	}

	/**
	 * Zero-length steps are skipped, so each segment's index is the position of its first vertex
	 * and indices can jump. Example: [A, A', B], with A and A' equal in value, yields one segment
	 * with index 1.
	 */
	public List<RoutePartSegment> getSegmentList() {
		List<RoutePartSegment> segmentList = new ArrayList<RoutePartSegment>();
		for (int i = 0; i < getVertices().size() - 1; i++) {
			Coordinate c1 = getVertices().get(i), c2 = getVertices().get(i + 1);
			if (c1.distanceSqr(c2) != 0) {
				segmentList.add(new RoutePartSegment(c1, c2, this, i));
			}
		}
		return segmentList;
	}

	public double getLength() {
		double length = 0.0;
		for (int i = 0; i < getVertices().size()-1; i++) {
			length += getVertices().get(i).distance(getVertices().get(i+1)); 
		}
		return length;
	}

	public void setVertices(ArrayList<Coordinate> vertices) {
	  this.vertices = vertices;
  }

	public ArrayList<Coordinate> getVertices() {
	  return vertices;
  }
	
	/**
	 * Returns null when there are no vertices; otherwise it starts a zero-size box at the first
	 * vertex and grows it to include each later one.
	 */
	public Rectangle2D getBoundingBox() {
		Rectangle2D.Double boundingBox = null;
		for (final Coordinate coordinate : vertices) {
	      if (boundingBox == null)
	    	  boundingBox = new Rectangle2D.Double(coordinate.x, coordinate.y, 0, 0);
	      else if(!boundingBox.contains(coordinate))
	    	  boundingBox.add(coordinate);
      }
		return boundingBox;
	}
}
