/*
 * Holds a polyline of shared Coordinate objects, the routes drawn along it, and one LabelText per
 * font size built by updateLabelTextBounds. Every constructor copies its inputs into new lists and
 * then drops consecutive repeats of the same Coordinate object. LabelGeneratorNew reads the
 * vertices by index and gets text sizes through getLabelText.
 */
package tellazo.core;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A part of one or more routes, drawn as a line that may need a label.
 */
public class RoutePart implements Iterable<Coordinate> {
	ArrayList<Coordinate> vertices;

	private LabelText[] labelTexts;
	private ArrayList<Route> routes;

	RoutePart(Route r) {
		vertices = new ArrayList<Coordinate>();
		vertices.addAll(r.getVertices());
		routes = new ArrayList<Route>();
		routes.add(r);
		filterDuplicate();
	}

	/**
	 * Vertex order is start, then the inner vertices, then end.
	 */
	RoutePart(List<Route> routes, Coordinate start, Coordinate end, List<Coordinate> vs) {
		vertices = new ArrayList<Coordinate>();
		vertices.add(start);
		vertices.addAll(vs);
		vertices.add(end);
		this.routes = new ArrayList<Route>();
		this.routes.addAll(routes);
		filterDuplicate();
	}

	RoutePart(List<Route> routes, List<Coordinate> vs) {
		vertices = new ArrayList<Coordinate>();
		this.routes = new ArrayList<Route>();
		this.routes.addAll(routes);
		vertices.addAll(vs);
		filterDuplicate();
	}

	// removes consecutive references to the same coordinate
	private void filterDuplicate() {
		if (vertices.isEmpty()) return;
		int t = 1;
		for(int i = 1; i < vertices.size(); i++) {
			Coordinate c = vertices.get(i - 1), c2 = vertices.get(i);
			if (c != c2) vertices.set(t++, c2);
		}
		vertices.subList(t, vertices.size()).clear();
	}

	public String routeTexts() {
		int m = routes.size();
		if(m == 0) return "";
		String ret = routes.get(0).name;
		for(int i = 1; i < m; i++) ret += " " + routes.get(i).name;
		return ret;
	}

	// precondition: updateLabelTextBounds has been called.
	public LabelText getLabelText(Label.LabelSize labelSize) {
		// labelSize.getValue() indexes the array built from the FontMetrics array, so sizes must
		// follow its order.
		return labelTexts[labelSize.getValue()];
	}

	public void updateLabelTextBounds(FontMetrics[] fms) {
		this.labelTexts = new LabelText[fms.length];
		for(int i = 0; i < fms.length; ++i)
			labelTexts[i] = new LabelText(this, fms[i]);
	}

	/**
	 * Returns the internal list, not a copy.
	 */
	public ArrayList<Route> getRoutes() { return routes; }
	public int vertexCount() { return vertices.size(); }
	public Coordinate get(int i) { return vertices.get(i); }
	List<Coordinate> getCoords() { return vertices; }

	@Override public String toString() {
		return "(RoutePart: "+vertices+" ; "+routeTexts()+")";
	}
	
	@Override public Iterator<Coordinate> iterator() {
		return vertices.iterator();
	}
}
