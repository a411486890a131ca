package tellazo.dto;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import tellazo.gui.MapView;

/**
 * A named transit route: a polyline of vertices in UTM metres with a colour. After a crop its
 * edges hold the pieces that lie inside the cropping rectangle.
 */
public class Route {
	public final String name;
	public boolean visible = true;
	private Color color = Color.getHSBColor((float) Math.random(), 1f, 0.8f);
	private ArrayList<Coordinate> vertices = new ArrayList<Coordinate>();
	private List<List<Point2D>> edges;

	public Route(String name) {
		this.name = name;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * @param rgb the colour as hex RRGGBB, as in GTFS route_color
	 * @throws NumberFormatException if rgb is not a hex number
	 */
	public void setColor(String rgb) {
		color = new Color(Integer.parseInt(rgb, 16));
	}

	public String getColorAsText() {
		return String.format("%06X", color.getRGB() & 0xFFFFFF);
	}

	public void addVertex(Coordinate c) {
		vertices.add(c);
	}

	public Coordinate getVertex(int i) {
		return vertices.get(i);
	}

	public int vertexCount() {
		return vertices.size();
	}

	public List<Coordinate> getVertices() {
		return vertices;
	}

	public double length() {
		double length = 0.0;
		for (int i = 0; i < vertices.size() - 1; i++) {
			length += vertices.get(i).distance(vertices.get(i + 1));
		}
		return length;
	}

	public Rectangle2D getBoundingBox() {
		Rectangle2D.Double boundingBox = null;
		for (final Coordinate coordinate : vertices) {
			if (boundingBox == null)
				boundingBox = new Rectangle2D.Double(coordinate.x, coordinate.y, 0, 0);
			else if (!boundingBox.contains(coordinate))
				boundingBox.add(coordinate);
		}
		return boundingBox;
	}

	public void setEdges(List<List<Point2D>> edges) {
		this.edges = edges;
	}

	public List<List<Point2D>> getEdges() {
		return edges;
	}

	/**
	 * Draws the cropped edges where a crop has set them, else the whole polyline, in the current
	 * colour of g.
	 */
	public void paint(Graphics2D g) {
		g.setStroke(new BasicStroke(MapView.ROUTE_WIDTH / (float) MapView.COORDINATE_SCALE));
		if (edges == null) {
			paintLine(g, vertices);
			return;
		}
		for (List<Point2D> edge : edges)
			paintLine(g, edge);
	}

	private static void paintLine(Graphics2D g, List<? extends Point2D> points) {
		for (int i = 0; i < points.size() - 1; i++)
			g.draw(new Line2D.Double(points.get(i), points.get(i + 1)));
	}
}
