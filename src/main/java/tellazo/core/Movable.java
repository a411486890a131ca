/*
 * Lets callers shift an object in place by dx and dy.
 */
package tellazo.core;

/**
 * Implemented by things that can be moved by an offset.
 */
public interface Movable {
	public void moveBy(double dx, double dy);
}
