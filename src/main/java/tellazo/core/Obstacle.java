/*
 * Wraps an axis-aligned rectangle built from two corner coordinates, which can test whether it
 * holds a point and can be shifted in place.
 */
package tellazo.core;

import java.awt.geom.Rectangle2D;

import tellazo.util.GeomUtil;

/**
 * An obstacle is a rectangular area in the world.
 */
public class Obstacle implements Movable {
	private Rectangle2D rect;

	public Obstacle(Coordinate tl, Coordinate lr) {
		rect = GeomUtil.getDrawnRectangle(tl, lr);
		assert rect != null;
	}

	public Coordinate getTopLeft() {
		// Top left pairs the minimum x with the maximum y, so y grows upwards.
		return new Coordinate(rect.getMinX(), rect.getMaxY());
	}

	public Coordinate getLowerRight() {
		return new Coordinate(rect.getMaxX(), rect.getMinY());
	}

	public boolean contains(Coordinate c) {
		return rect.contains(c.x, c.y);
	}

	@Override public void moveBy(double dx, double dy) {
		// Shifts the rectangle in place and keeps its size.
		rect.setRect(rect.getX() + dx, rect.getY() + dy, rect.getWidth(), rect.getHeight());
	}
}
