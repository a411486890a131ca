/*
 * An axis-aligned rectangle built from two corner coordinates that can be shifted and drawn with a
 * dashed outline, with its corner getters rebuilding Coordinates from the rectangle's current
 * bounds.
 */
package tellazo.dto;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import tellazo.gui.MapView;
import tellazo.interfaces.Movable;
import tellazo.interfaces.Paintable;
import tellazo.util.GeomUtil;

public class Obstacle extends Rectangle2D.Double implements Movable, Paintable {
	private static final long	serialVersionUID	= 1767973796715132805L;

	public Obstacle(Coordinate tl, Coordinate lr) {
		setRect(GeomUtil.getDrawnRectangle(tl, lr));
	}

	/**
	 * Pairs the smallest x with the largest y, so "top" means the larger y here.
	 */
	public Coordinate getTopLeft() {
		return new Coordinate(getMinX(), getMaxY());
	}

	public Coordinate getLowerRight() {
		return new Coordinate(getMaxX(), getMinY());
	}

	public boolean contains(Coordinate c) {
		return this.contains(c.x, c.y);
	}

	@Override
	public void moveBy(double dx, double dy) {
		setRect(getX() + dx, getY() + dy, getWidth(), getHeight());
	}

	@Override
	public void paint(Graphics2D g) {
		// Dashed stroke line
		float[] dash = { 10f };
		// The width is 2 divided by MapView.COORDINATE_SCALE, and the single dash entry alternates
		// equal on and off lengths of 10.
		BasicStroke stroke = new BasicStroke(2f / (float) MapView.COORDINATE_SCALE, BasicStroke.CAP_BUTT,
		    BasicStroke.JOIN_MITER, 10f, dash, 0.0f);
		g.setStroke(stroke);
		g.draw(this);
	}

}
